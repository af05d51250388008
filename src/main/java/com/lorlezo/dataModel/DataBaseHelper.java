/*
 * Reads game content and scores from a SQLite file bundled in assets. createDataBase copies that
 * file to the internal databases folder on first run. openDataBase picks either that copy or a
 * downloaded copy on external storage, depending on a SharedPreferences flag. Each public query
 * method opens the database into myDataBase, runs its queries and closes it again, so calls do not
 * rely on an open handle across methods. getRandomRecord uses the open handle of its caller. Words
 * come from per-level tables and go through fixSpecialCharacters. Phrases fill a caller's Frase
 * with its parts, order, category, author and full text.
 */
package com.lorlezo.dataModel;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lorlezo.customs.CustomTextView;
import com.lorlezo.dorrevex.Defines;
import com.lorlezo.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/*
 * Manager for SQLLite Calls
 */

public class DataBaseHelper extends SQLiteOpenHelper{
	
	//The Android's default system path of your application database.
	private static final String DATABASE_PATH = "/data/data/dorrevex.screens/databases/";
    /**
     * Location used instead of the internal path when the "descargado" preference is true.
     */
    private static final String DATABASE_PATH_EXTRA = Environment.getExternalStorageDirectory()+"/egd/sounds/egdsounds_v3/";

	private static final String DATABASE_NAME = "egd.sqlite";
	private static final int DATABASE_VERSION = 1;
		
    /**
     * Gives access to the assets, preferences and database paths.
     */
    private final Context myContext;
 
    /**
     * Assigned by openDataBase and released by close. Query methods reopen it at their start.
     */
    private SQLiteDatabase myDataBase;
	
    /**
     * SharedPreferences file holding the "descargado" flag read by openDataBase.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
	
	private static final String RANKING_DB_NAME_COLUMN = "name";
	private static final String RANKING_DB_SCORE_COLUMN = "score";
	
	private static final String FRASE_DB_TABLE_FRASE_ID_COLUMN = "id_frase";
	private static final String FRASE_DB_TABLE_ITEM_COLUMN = "item";
	/**
	 * A comma-separated list. getFraseFromDatabase splits it into Frase's order array.
	 */
	private static final String FRASE_DB_TABLE_ORDER_COLUMN = "positions";
	private static final String FRASE_DB_TABLE_CATEGORY_COLUMN = "categoria";
	private static final String FRASE_DB_TABLE_AUTHOR_COLUMN = "autor";
	private static final String FRASE_DB_TABLE_FULL_FRASE_COLUMN = "frase";
	
	/**
	 * Prefix of the per-level word tables. The level number is appended, so level 3 reads table
	 * egd_n3.
	 */
	private static final String DICTAT_DB_TABLE_LEVEL_NAME = "egd_n";
	private static final String DICTAT_DB_TABLE_LEVEL_COLUMN_ID = "_id";
	private static final String DICTAT_DB_TABLE_LEVEL_COLUMN_WORD = "paraula";
	
	private static final String DICTAT_RANKING_DB_TABLE_LEVEL_NAME = "egd_ranking";
	private static final String FRASE_DB_TABLE_LEVEL_NAME = "frases";
	private static final String FRASE_RANKING_DB_TABLE_LEVEL_NAME = "fd_ranking";
	
     
    /**
     * Constructor
     * this will initialize all the necessary components.
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public DataBaseHelper(Context context) {
    	
    	// No cursor factory is used, and version 1 with empty onCreate and onUpgrade means the
    	// helper never builds or migrates a schema.
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;

    }	
	
 
  /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() throws IOException{
    	
    	//Check if the database exists on the system
    	boolean dbExist = checkDataBase();

    	if(dbExist){
    		//do nothing if the database exists
    		Util.debug("Database already exists");
    	}else{
    		//create empty database on the system if the database doesn't exist
        	this.getReadableDatabase();
        	// Opening and closing the helper once makes the databases folder and file exist before
        	// copyDataBase writes over them.
        	this.close();
        	
        	try {
    			//copy the database from assets folder
        		copyDataBase();
        	} catch (IOException e) {
        		// The IOException is rethrown as an Error, so callers catching IOException will
        		// not catch a failed copy.
        		throw new Error("Error copying database");
        	}
    	}
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     */
    private boolean checkDataBase(){
        //Checks whether the database file is already there
        File dbFile = this.myContext.getDatabasePath(DATABASE_PATH + DATABASE_NAME);
        // Only the file's existence is checked; its contents and version are not.
        return dbFile.exists();
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This will be done by transferring bytestream.
     */
    private void copyDataBase() throws IOException{
    	//Open your local database as the input stream
    	InputStream myInput = this.myContext.getAssets().open(DATABASE_NAME);
 
    	//Open the empty database as the output stream
    	String outFileName = null;
    	
    	outFileName = DATABASE_PATH + DATABASE_NAME;

    	// Writes to the internal path even when openDataBase would later use the external copy.
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//Transfer bytes from the inputfile to the output file
    	byte[] buffer = new byte[1024];
    	int length;
    	// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
 
    /**
     * Opens the database, using the downloaded copy if there is one or the bundled one otherwise.
     *
     * @throws SQLException
     */
    public void openDataBase() throws SQLException{
    	// A missing flag defaults to false, so the bundled internal copy is used until the
    	// preference is set.
    	SharedPreferences settings = myContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean descargado = settings.getBoolean("descargado", false);

		String myPath;
		if(descargado){
			System.out.println("NO USAMOS BBDD BUNDLE");
			myPath = DATABASE_PATH_EXTRA + DATABASE_NAME;
		}else{
			System.out.println("USAMOS BBDD BUNDLE ORIGINAL");
			myPath = DATABASE_PATH + DATABASE_NAME;
		}
		
    	// Opened read-write because the ranking inserts share this handle.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
    
    
    /*
     * Insert Score In Gran dictat Ranking
     */
    
    public long insertNewScoreGranDictat(String newName, int newScore){
    	openDataBase();
    	// Values for the new row
    	ContentValues values = new ContentValues();
    	values.put(RANKING_DB_NAME_COLUMN, newName);
    	values.put(RANKING_DB_SCORE_COLUMN, newScore);
    	// Insert it
    	long result = myDataBase.insert(DICTAT_RANKING_DB_TABLE_LEVEL_NAME, null, values);
    	// Closing right after the insert leaves no open handle between calls.
    	close();
    	return result;
    }
    
    /*
     * Insert Score In Frase Definsta Ranking
     */
    
    public long insertNewScoreFraseDefesta(String newName, int newScore){
    	openDataBase();
    	// Values for the new row
    	ContentValues values = new ContentValues();
    	values.put(RANKING_DB_NAME_COLUMN, newName);
    	values.put(RANKING_DB_SCORE_COLUMN, newScore);
    	// Insert it
    	long result = myDataBase.insert(FRASE_RANKING_DB_TABLE_LEVEL_NAME, null, values);
    	close();
    	return result;
    }
    
    /*
     * Get the top 10 records from Gran Dictat Ranking
     */
    
    public ArrayList<RankingInfo> getGranDictatRanking(){
    	ArrayList<RankingInfo> ranking = new ArrayList<RankingInfo>();
    	openDataBase();
    	// At most ten rows, highest score first. Equal scores have no further ordering.
    	Cursor cursor = myDataBase.rawQuery("select * from "+DICTAT_RANKING_DB_TABLE_LEVEL_NAME+" order by score DESC limit 10", null);
    	
    	while (cursor.moveToNext()) {
    		// The _id column becomes the third field of RankingInfo.
    		RankingInfo info = new RankingInfo(cursor.getString(cursor.getColumnIndex(RANKING_DB_NAME_COLUMN)), cursor.getInt(cursor.getColumnIndex(RANKING_DB_SCORE_COLUMN)), cursor.getInt(cursor.getColumnIndex(DICTAT_DB_TABLE_LEVEL_COLUMN_ID)));
    		ranking.add(info);
    	}
    	cursor.close();
    	close();
    	
    	return ranking;
    }

    /*
     * Get the top 10 records from Frase Definsta Ranking
     */
    
    public ArrayList<RankingInfo> getFraseDefestaRanking(){
    	ArrayList<RankingInfo> ranking = new ArrayList<RankingInfo>();
    	openDataBase();
    	Cursor cursor = myDataBase.rawQuery("select * from "+FRASE_RANKING_DB_TABLE_LEVEL_NAME+" order by score DESC limit 10", null);
    			
    	while (cursor.moveToNext()) {
    		RankingInfo info = new RankingInfo(cursor.getString(cursor.getColumnIndex(RANKING_DB_NAME_COLUMN)), cursor.getInt(cursor.getColumnIndex(RANKING_DB_SCORE_COLUMN)), cursor.getInt(cursor.getColumnIndex(DICTAT_DB_TABLE_LEVEL_COLUMN_ID)));
    		ranking.add(info);
    	}
    	cursor.close();
    	close();
    	
    	return ranking;
    }
    
    /*
     * Get one random record at the specified Table
     */

    public int getRandomRecord(String tableName){

        SQLiteStatement dbJournalCountQuery;
        
        // Expects myDataBase to be open already; every caller opens it before calling.
        dbJournalCountQuery = myDataBase.compileStatement("select count(*) from "+tableName);
        SQLiteStatement minimumJournalCountQuery;
        
        // The phrase table's key column is id_frase; every other table uses _id.
        if (tableName.equalsIgnoreCase(FRASE_DB_TABLE_LEVEL_NAME)) {
        	minimumJournalCountQuery = myDataBase.compileStatement("select min(id_frase) from "+tableName);
        } else {
        	minimumJournalCountQuery = myDataBase.compileStatement("select min(_id) from "+tableName);
        }
 
        Random ran = new Random();

        // The result lies in [min, min + count - 1]. With 5 rows and min id 1 it is 1 to 5. An
        // empty table makes nextInt throw IllegalArgumentException.
        int randomNumber = ran.nextInt((int)dbJournalCountQuery.simpleQueryForLong()) +  (int)minimumJournalCountQuery.simpleQueryForLong();
        
        // Draws again whenever the result is 0, which can happen only when the minimum id is 0 or
        // below.
        while(randomNumber == 0){
        	randomNumber = ran.nextInt((int)dbJournalCountQuery.simpleQueryForLong()) +  (int)minimumJournalCountQuery.simpleQueryForLong();
        }

        dbJournalCountQuery.close();
        minimumJournalCountQuery.close();
	    return randomNumber;
    }
    
    /*
     * Get a new word from database 
     */
    
    public String getWordFromDatabase(Word currentWord){
    	String name = null;
    	String tableName;
    	// Repeats until a random id matches a row. Ids outside the table leave name null and
    	// trigger another try.
    	while(name==null){
    		openDataBase();
    		// Table name built from the word's level, for example egd_n2 for level 2.
    		tableName = DICTAT_DB_TABLE_LEVEL_NAME + String.valueOf(currentWord.getWordLevel());
    		Cursor cursor = myDataBase.rawQuery("select * from "+tableName+" where _id="+getRandomRecord(tableName), null);
    		
    		if (cursor != null) {
    			if (cursor.moveToFirst()) {
    				String stringFromDB = cursor.getString(cursor.getColumnIndex(DICTAT_DB_TABLE_LEVEL_COLUMN_WORD));
    				String finalWord = fixSpecialCharacters(stringFromDB);
    				// The Word passed in is updated in place, and its string is also returned.
    				currentWord.setWordString(finalWord);
    				currentWord.setWordId(cursor.getInt(cursor.getColumnIndex(DICTAT_DB_TABLE_LEVEL_COLUMN_ID)));

    				name = currentWord.getWordString();
    			}
    			cursor.close();
    		}
    		
    		System.out.println("NOM --> "+name);

    		if(name==null)
    			Log.d("STOP","EMPTY WORD");
    		
    		// Closed on every pass; the next pass reopens it.
    		close();
    	}
    	return name;
    }
    
    /*
     * Call And return List of words for a level
     */
    
    public HashMap<Integer, String> getAllWordsForLavel(int level){
    	String tableName = DICTAT_DB_TABLE_LEVEL_NAME + String.valueOf(level);
    	openDataBase();
    	
    	SQLiteStatement dbJournalCountQuery = myDataBase.compileStatement("select count(*) from "+tableName);
    	int recordsCount = (int)dbJournalCountQuery.simpleQueryForLong();
    	dbJournalCountQuery.close();
    	
    	// The row count only sizes the map. Ids are keys, so a repeated _id keeps the last word
    	// read.
    	HashMap<Integer, String> words = new HashMap<Integer, String>(recordsCount);
    	Cursor cursor = myDataBase.rawQuery("select "+DICTAT_DB_TABLE_LEVEL_COLUMN_ID+", "+DICTAT_DB_TABLE_LEVEL_COLUMN_WORD+" from "+tableName, null);
    	if (cursor != null){
    		while (cursor.moveToNext()) {
    			String stringFromDB = cursor.getString(cursor.getColumnIndex(DICTAT_DB_TABLE_LEVEL_COLUMN_WORD));
				String word = fixSpecialCharacters(stringFromDB);
				int id = cursor.getInt(cursor.getColumnIndex(DICTAT_DB_TABLE_LEVEL_COLUMN_ID));
				words.put(id, word);
    		}
    		cursor.close();
    	}
    	close();
    	return words;
    }
    
    
    /*
     * 
     * Frase Dsfesta functions
     * 
     */
    
    /*
     * Get one Frase from Database and create record of this in Frase Obejct
     */
    
    public void getFraseFromDatabase(Frase newFrase){
    	String tableName = FRASE_DB_TABLE_LEVEL_NAME;
    	
   		// Stays open for the whole selection and read, and is closed once at the end.
   		openDataBase();
   	
   		int recordId=0;
   		int length = 0;
   		boolean exist = true;
   		
   		// Repeats until the chosen row exists and its item1 text is non-empty. A missing row
   		// leaves length at 0 and forces another pick.
   		while(length<=0){
   			// Reloaded on each outer pass so that phrases already held by FraseShared are
   			// excluded.
   			ArrayList<Frase> frases = FraseShared.getInstance().getAllFrases();
   			
   			exist=true;
   			
   			// Pick a random frase that is not already in use
   			while(exist)
   			{
   				// Drawn again while the id matches any held phrase's id, so one game gets no
   				// duplicates. The loop does not end if every id is already held.
   				recordId = getRandomRecord(tableName);
   				exist = false;
   				if (frases!=null){
	   				for (int i=0;i<frases.size();i++){
	   					Log.d("FRASE", String.valueOf(frases.get(i).getFraseId()));
	   					if (frases.get(i).getFraseId()==recordId){
	   						exist=true;
	   						break;
	   					}
	   				}
   				}
   			}
   			
   			Cursor cursor = myDataBase.rawQuery("select * from "+tableName+" where "+FRASE_DB_TABLE_FRASE_ID_COLUMN+"="+recordId, null);
   			if (cursor != null) {

   				if (cursor.moveToFirst()) {
   					// Only item1 is checked; the other item columns are read later without a
   					// length test.
   					length = cursor.getString(cursor.getColumnIndex(FRASE_DB_TABLE_ITEM_COLUMN+"1")).length();
   				}
   				cursor.close();
   			}
   		}
   		
   		// The accepted row is queried again to fill the Frase.
   		Cursor cursor = myDataBase.rawQuery("select * from "+tableName+" where "+FRASE_DB_TABLE_FRASE_ID_COLUMN+"="+recordId, null);
   		if (cursor != null) {
   			if (cursor.moveToFirst()) {
   				
   				for (int i=0;i<Defines.FRASE_NUMBER_OF_PARTS;i++){
   					// Part i gets column item(i+1) and part id i+1. With FRASE_NUMBER_OF_PARTS =
   					// 4, parts 0 to 3 read item1 to item4 and get ids 1 to 4.
   					newFrase.getFraseArray().get(i).setText(cursor.getString(cursor.getColumnIndex(FRASE_DB_TABLE_ITEM_COLUMN+String.valueOf(i+1))));
   					newFrase.getFraseArray().get(i).setFrasePartId(i+1);
   				}	
   					
   				
   				newFrase.setFraseId(cursor.getInt(cursor.getColumnIndex(FRASE_DB_TABLE_FRASE_ID_COLUMN)));
   				// For example, "2,1,3" becomes {"2","1","3"}.
   				newFrase.setOrderArray(TextUtils.split(cursor.getString(cursor.getColumnIndex(FRASE_DB_TABLE_ORDER_COLUMN)), ","));
   				newFrase.setFraseCategory(cursor.getString(cursor.getColumnIndex(FRASE_DB_TABLE_CATEGORY_COLUMN)));
   				newFrase.setFraseAuthor(cursor.getString(cursor.getColumnIndex(FRASE_DB_TABLE_AUTHOR_COLUMN)));
   				newFrase.setFraseFull(cursor.getString(cursor.getColumnIndex(FRASE_DB_TABLE_FULL_FRASE_COLUMN)));
   			}
   			cursor.close();
   		}
    		
   		close();
    }
    
    /**
     * Closes the handle from openDataBase as well as any database the base helper opened.
     */
    @Override
    public synchronized void close() {
    	if(myDataBase != null){
    		myDataBase.close();
    	}
    	super.close();
    }
 
    /**
     * Empty because the schema comes from the copied file, not from SQL.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    
    // Replaces a capital letter followed by a combining accent mark with a single character
    private String fixSpecialCharacters(String text){
    	// Scans left to right. On a match the index moves past the following mark too, so the
    	// output is one character shorter for each pair replaced.
    	StringBuffer buffer = new StringBuffer();
    	for (int c=0;c<text.length();c++){
    		// Each of A, E, I, O and U is checked for a following U+0300, U+0301 or U+0308
    		// combining mark. A vowel at the end of the string, or with any other next character,
    		// is copied unchanged.
    		if (text.charAt(c)=='A'){
    			if ((c+1)<text.length()){
    				if (text.charAt(c+1)=='\u0300'){
    					buffer.append("\ufffd");
    					c++;
    				} else if(text.charAt(c+1)=='\u0301'){
    					buffer.append("\ufffd");
    					c++;
    				} else if(text.charAt(c+1)=='\u0308'){
    					buffer.append("\ufffd");
    					c++;
    				} else {
    					buffer.append(text.charAt(c));
    				}
    			} else {
    				buffer.append(text.charAt(c));
    			}
    		} else if (text.charAt(c)=='E'){
    			if ((c+1)<text.length()){
    				if (text.charAt(c+1)=='\u0300'){
    					buffer.append("\ufffd");
    					c++;
    				} else if(text.charAt(c+1)=='\u0301'){
    					buffer.append("\ufffd");
    					c++;
    				} else if(text.charAt(c+1)=='\u0308'){
    					buffer.append("\ufffd");
    					c++;
    				} else {
    					buffer.append(text.charAt(c));
    				}
    			} else {
    				buffer.append(text.charAt(c));
    			}
    		} else if(text.charAt(c)=='I') {
    			if ((c+1)<text.length()){
    				if (text.charAt(c+1)=='\u0300'){
    					buffer.append("\ufffd");
    					c++;
    				} else if(text.charAt(c+1)=='\u0301'){
    					buffer.append("\ufffd");
    					c++;
    				} else if(text.charAt(c+1)=='\u0308'){
    					buffer.append("\ufffd");
    					c++;
    				} else {
    					buffer.append(text.charAt(c));
    				}
    			} else {
    				buffer.append(text.charAt(c));
    			}
    		} else if(text.charAt(c)=='O') {
    			if ((c+1)<text.length()){
    				if (text.charAt(c+1)=='\u0300'){
    					buffer.append("\ufffd");
    					c++;
    				} else if(text.charAt(c+1)=='\u0301'){
    					buffer.append("\ufffd");
    					c++;
    				} else if(text.charAt(c+1)=='\u0308'){
    					buffer.append("\ufffd");
    					c++;
    				} else {
    					buffer.append(text.charAt(c));
    				}
    			} else {
    				buffer.append(text.charAt(c));
    			}
    		} else if(text.charAt(c)=='U') {
    			if ((c+1)<text.length()){
    				if (text.charAt(c+1)=='\u0300'){
    					buffer.append("\ufffd");
    					c++;
    				} else if(text.charAt(c+1)=='\u0301'){
    					buffer.append("\ufffd");
    					c++;
    				} else if(text.charAt(c+1)=='\u0308'){
    					buffer.append("\ufffd");
    					c++;
    				} else {
    					buffer.append(text.charAt(c));
    				}
    			} else {
    				buffer.append(text.charAt(c));
    			}
    		} else if(text.charAt(c)=='C') {
    			if ((c+1)<text.length()){
    				// Unlike the vowels, C is matched only when the next character is U+FFFD.
    				if (text.charAt(c+1)=='\ufffd'){
    					buffer.append("\ufffd");
    					c++;
    				} else {
    					buffer.append(text.charAt(c));
    				}
    			} else {
    				buffer.append(text.charAt(c));
    			}
    		} else {
    			buffer.append(text.charAt(c));
    		}
    	}
    	return buffer.toString();
    }
}
