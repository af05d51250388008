package com.lorlezo.dataModel;

import java.util.ArrayList;

/*
 * This class has al the data needed to play Gran Dictat Game
 */

public class DictatShared {
	
	private ArrayList<Word> wordsArray;
	private int gameScore=0;
	/**
	 * Single shared game state. It is created lazily, and initDictatData clears it between games.
	 */
	private static DictatShared instance = null;
	private boolean hasSetRecord;
	
	public int getNumberOfCorrectWords(){
		int correctAnswers=0;
		
		// Counts correct words across all levels; getNumberOfCorrectAnswers narrows this to one
		// level.
		for (int i=0;i<wordsArray.size();i++){
			if (wordsArray.get(i).isCorrect())
				correctAnswers++;
		}
		
		return correctAnswers;
	}
	
	public boolean isHasSetRecord() {
		return hasSetRecord;
	}

	public void setHasSetRecord(boolean hasSetRecord) {
		this.hasSetRecord = hasSetRecord;
	}

	public int getGameScore() {
		return gameScore;
	}
	
	public void resetGameScore(){
		gameScore = 0;
	}

	public void incrementGameScore(int gameScore) {
		this.gameScore = this.gameScore + gameScore;
	}
	
	/**
	 * Resets score, words and record flag together, so a new game starts with no leftovers.
	 */
	public void initDictatData(){
		gameScore = 0;
		wordsArray = null;
		wordsArray = new ArrayList<Word>();
		hasSetRecord = false;
	}
	
	private DictatShared(){
		gameScore=0;
		wordsArray = new ArrayList<Word>();
	}
	
	private static synchronized void createInstance() {
		// Re-checked inside the lock, so two callers that both saw null still get one instance.
		if (instance == null) {
			instance = new DictatShared();
		}
	}
	
	public static DictatShared getInstance() {
		// If I have not created an instance during my application run,
		// then I create a new one and return it, if I have added an instance,
		// then I simply return it
		if(instance == null) {
			createInstance();
		}
		return instance;
	}
	
	/*
	 * Insert word in words Array that is used to store 
	 * words for a game
	 */
	
	public void insertNewWord(Word word){
		wordsArray.add(word);
	}
	
	/*
	 * Return total number of words
	 */
	
	public int getNumberOfWords(){
		return wordsArray.size();
	}
	
	/*
	 * Return total number of correct answer in a level
	 */
	public int getNumberOfCorrectAnswers(int level){
		int count=0;
		
		for (int c=0;c<wordsArray.size();c++){
			if ((wordsArray.get(c).getWordLevel()==level)&&(wordsArray.get(c).isCorrect())){
				count++;
			}
		}
		
		return count;
	}
	
	/*
	 * Return one Word from words Array
	 */
	
	public Word getWordAt(int position){
		// Position must be in 0..getNumberOfWords()-1, or ArrayList throws.
		return wordsArray.get(position);
	}
	
	/*
	 * Return if this word already exist in words array (for checking duplicates)
	 */
	
	public boolean hasThisWord(Word word){
		// The duplicate check uses ArrayList.contains, so it depends on Word.equals.
		if(wordsArray.contains(word))
			return true;
		else
			return false;
	}

}
