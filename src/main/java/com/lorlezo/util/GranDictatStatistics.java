/*
 * Tracks one game of 15 answers and reports achievements as analytics states.
 * updateAnswersWithAnswer stores each result, advances the question count and rescans for runs of
 * correct answers. startTime and endTime time each word and clear the all-fast flag when a word
 * takes 5 seconds or more, while startLevelTime and endLevelTime check each level against its own
 * limit. All state is static, so resetEGD must run before each game.
 */
package com.lorlezo.util;

import android.util.Log;

import com.adobe.mobile.Analytics;

import java.util.Date;
import java.util.HashMap;

public class GranDictatStatistics {
	private static android.app.Application app;
	/**
	 * One slot per question, indexed by questionNumber before it advances; with 15 entries, at
	 * most 15 answers may be recorded between resets.
	 */
	private static boolean [] answers;
	private static int questionNumber;	
	private static long startTimestamp;
	private static long endTimestamp;
	private static long startLevelTimestamp;
	private static long endLevelTimestamp;
	/**
	 * Stays true only while every timed word took under 5000 ms; showTimeDiff clears it and
	 * resetEGD restores it.
	 */
	private static boolean enCincoSegundos;
	/**
	 * resetEGD does not reset this, so each streak event fires at most once per process. It does
	 * set enCincoSegundos back to true, so each game can earn the all-fast event.
	 */
	private static int currentAchievement = correctQuestionsAchieved.ninguna_respuesta;
	
	static {
		answers = new boolean []{false,
				   				 false,
				   				 false,
				   				 false,
				   				 false,
				   				 false,
				   				 false,
				   				 false,
				   				 false,
				   				 false,
				   				 false,
				   				 false,
				   				 false,
				   				 false,
				   				 false};
		enCincoSegundos = true;
	}
	
	/**
	 * Ordered stages of the streak ladder held in currentAchievement; each stage can only be
	 * entered from the one before it.
	 */
	class correctQuestionsAchieved{
		public static final int ninguna_respuesta = -1;
		public static final int cinco_respuestas = 1;
		public static final int diez_respuestas = 2;
		public static final int catorce_respuestas = 3;
		public static final int quince_respuestas = 4;
	}
	
	public static void resetEGD(android.app.Application application) {
		for(int i = 0; i < answers.length; i++){
			answers[i] = false;
		}
		questionNumber = 0;
		enCincoSegundos = true;
		app = application;
	}
	
	public static void nextQuestion(){
		questionNumber++;
		Log.i("GranDictatStatistics", "Next question number: " + questionNumber);
		// Fires when the 15th answer is recorded, so endTime for the last word must run before its
		// updateAnswersWithAnswer for that word's time to count.
		if(questionNumber == 15 && enCincoSegundos){//JA HA ACABAT
			Log.i("GranDictatStatistics", "TODO EN MENOS DE CINCO SEGUNDOS");
			sendEvent("Totes les paraules en menys de 5 segons");			
		}
	}
	
	public static int getQuestionNumber(){
		return questionNumber;
	}
	
	/**
	 * Every achievement goes through here: the message is both the tracked state name and the
	 * nomPantalla value, next to fixed section fields.
	 */
	public static void sendEvent(String msg){
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("nomApp",  "El Gran Dictat");
		data.put("seccioPrincipal", "TV3");
		data.put("seccioApp", "Rànquings");
		data.put("subseccioApp", "Assoliments");
		data.put("nomPantalla", msg);
		data.put("contingutMultimedia", "Sense multimèdia");
		Analytics.trackState(msg, data);			
	}
	
	public static void checkIfConsecutivas(){
		int acum = 0;
		// Rescans the whole history on each call, counting the current run of trues and resetting
		// it on a false. A milestone fires only when currentAchievement holds the previous stage,
		// so each fires at most once and in order. Example: ten trues in a row send the 5-word
		// event at the fifth and the 10-word event at the tenth; later scans find the same run but
		// the stage check skips it.
		for(int i = 0; i < questionNumber; i++){
			if(answers[i] == true){
				acum++;
				if(acum == 5){
					if(currentAchievement == correctQuestionsAchieved.ninguna_respuesta){
						Log.i("GranDictatStatistics", "CONSEGUIDO CON " + acum + " ACIERTOS");
						sendEvent("5 paraules seguides");
						currentAchievement = correctQuestionsAchieved.cinco_respuestas;
					}
				}
				else if(acum == 10){
					if(currentAchievement == correctQuestionsAchieved.cinco_respuestas){
						Log.i("GranDictatStatistics", "CONSEGUIDO CON " + acum + " ACIERTOS");
						sendEvent("Encerta 10 paraules seguides");
						currentAchievement = correctQuestionsAchieved.diez_respuestas;
					}
				}
				else if(acum == 14){
					if(currentAchievement == correctQuestionsAchieved.diez_respuestas){
						Log.i("GranDictatStatistics", "CONSEGUIDO CON " + acum + " ACIERTOS");
						sendEvent("Encerta 14 paraules seguides");
						currentAchievement = correctQuestionsAchieved.catorce_respuestas;
					}
				}
				else if(acum == 15){
					if(currentAchievement == correctQuestionsAchieved.catorce_respuestas){
						Log.i("GranDictatStatistics", "CONSEGUIDO CON " + acum + " ACIERTOS");
						sendEvent("Encerta 15 paraules seguides");
						currentAchievement = correctQuestionsAchieved.quince_respuestas;
					}
				}
			}
			else
				acum = 0;
		}		
	}
	
	public static void updateAnswersWithAnswer(Boolean answer){
		// Writing before nextQuestion makes the slot the zero-based question just answered, and
		// the rescan covers it because questionNumber has already moved past it.
		answers[questionNumber] = answer; 
		nextQuestion();
		checkIfConsecutivas();
	}
	
	public static void printAnswersContent(){
		String respuestas  = ".\n[";
				respuestas += answers[0]  + "," + answers[1]  + "," + answers[2]  + ",";
				respuestas += answers[3]  + "," + answers[4]  + ",\n" + answers[5]  + ",";
				respuestas += answers[6]  + "," + answers[7]  + "," + answers[8]  + ",\n";
				respuestas += answers[9]  + "," + answers[10] + "," + answers[11] + ",\n";
				respuestas += answers[12] + "," + answers[13] + ",\n" + answers[14];
				respuestas += "]";
		Log.i("GranDictatStatistics", respuestas);
	}
							   
    public static void startTime(){
        Date d = new Date();//Get actual date
        startTimestamp = d.getTime();
    }
    
    public static void endTime(){
        Date d = new Date();//Get actual date
        endTimestamp = d.getTime();
        showTimeDiff();
    }
    
    public static void showTimeDiff(){
    	long diff = endTimestamp - startTimestamp;
    	Log.i("GranDictatStatistics", "DIFF: " + diff);
    	// Example: 4200 ms sends the last-word event and leaves the flag alone; 5000 ms or more
    	// sends nothing and rules out the all-words-fast event for this game.
    	if(diff < 5000){
    		Log.i("GranDictatStatistics", "Menys de 5 segons");
    		sendEvent("L'última paraula en menys de 5 segons");
    	}
    	else
    		enCincoSegundos = false;
    }
    
    public static void startLevelTime(int level){
        Date d = new Date();//Get actual date
        startLevelTimestamp = d.getTime();
        Log.i("GranDictatStatistics", "START LEVEL: " + startLevelTimestamp);
    }
    
    public static void endLevelTime(int level){
        Date d = new Date();//Get actual date
        endLevelTimestamp = d.getTime();
        showTimeDiffLevel(level);
    }
    
    public static void showTimeDiffLevel(int level){
    	long diff = endLevelTimestamp - startLevelTimestamp;
    	// Levels 1 to 4 have limits of 25, 20, 15 and 10 seconds, and any other level sends
    	// nothing. Example: level 3 finished in 14200 ms is under 15000 and sends its event.
    	switch(level){
    	case 1:
        	if(diff < 25000){        		
        		sendEvent("Primer nivell en menys de 25 segons");
        		Log.i("GranDictatStatistics", "Primer nivell en menys de 25 segons");
        	}
    		break;
    	case 2:
        	if(diff < 20000){
        		sendEvent("Segon nivell en menys de 20 segons");
        		Log.i("GranDictatStatistics", "Segon nivell en menys de 20 segons");
        	}
    		break;
    	case 3:
        	if(diff < 15000){
        		sendEvent("Tercer nivell en menys de 15 segons");
        		Log.i("GranDictatStatistics", "Tercer nivell en menys de 15 segons");
        	}
    		break;
    	case 4:
        	if(diff < 10000){
        		sendEvent("Quart nivell en menys de 10 segons");
        		Log.i("GranDictatStatistics", "Quart nivell en menys de 10 segons");
        	}
    		break;
    	}    	
    }	
}
