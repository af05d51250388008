package com.lorlezo.util;

import android.util.Log;

import com.adobe.mobile.Analytics;

import java.util.Date;
import java.util.HashMap;

/**
 * -0 -> inicio
 * -1 -> final
 * -2 -> acumulado
 * 
 */
public class FraseDesfetaStatistics {
	/**
	 * All state is static, so only one game is tracked at a time. resetFraseDesfeta must run
	 * first, since it is the only place the per-sentence arrays are allocated.
	 */
	private static android.app.Application app         = null;
	private static int currentSentence   				= 0;
	private static boolean bonificacio_cinc_encerts		= false;
	private static int numBonificacions					= 0;

	private static final int start_interval = 0;
	private static final int end_interval   = 1;
	private static final int acumulado      = 2;
	
	private static boolean frasePerfecta;
	private static boolean partidaPerfecta;
	private static boolean primeraBonif;	
	
	//FECHAS DEL INTERVALO DE TIEMPO DE CADA FRASE
	//LUEGO BUSCAREMOS LA DIFERENCIA PARA CALCULAR LOS SEGUNDOS
	private static boolean [] sentencesArrayFinished;
	private static long [][] sentencesMatrixTimes;
	private static long startGameTime;
	private static long endGameTime;
	private static int remainingSentences;
	private static int aciertosRestantes;
	
	/**
	 * Starts a game of five sentences. It clears the times, the finished flags, the streak and
	 * bonus counters, and selects sentence 0.
	 */
	public static void resetFraseDesfeta(android.app.Application application){
		app = application;
		numBonificacions = 0;
		primeraBonif	 = false;
		remainingSentences  = 5;
		frasePerfecta		= true;
		partidaPerfecta		= true;
		sentencesMatrixTimes = new long [3][5];
		sentencesArrayFinished = new boolean[5];
		aciertosRestantes 	= 5;
		bonificacio_cinc_encerts= false;
		for(int i = 0; i < 5; i++){		
			sentencesMatrixTimes[start_interval][i] = 0;
			sentencesMatrixTimes[end_interval][i] = 0;
			sentencesMatrixTimes[acumulado][i] = 0;
			sentencesArrayFinished[i] = false;
		}
		currentSentence = 0;
	}
	
	public static void setBonificacio_cinc_encerts(boolean hi_ha_cinc_encerts){
		bonificacio_cinc_encerts = hi_ha_cinc_encerts;
	}
	
	public static boolean isBonificacio_cinc_encerts(){
		return bonificacio_cinc_encerts;
	}
	
	/**
	 * Counts down from 5. On the fifth call it sends the streak event and refills to 5, so every
	 * further five calls send it again.
	 */
	public static void decreaseAciertosRestantes(){
		aciertosRestantes--;
		if(aciertosRestantes == 0){
			sendEvent("Encadena 5 encerts");
			resetAciertosRestantes();
		}
	}
	
	public static void resetAciertosRestantes(){
		aciertosRestantes = 5;
	}
	
	public static void setPartidaPerfecta(boolean perfecta){
		partidaPerfecta = perfecta;
	}
	
	public static boolean isPartidaPerfecta(){
		return partidaPerfecta;
	}
	
	public static boolean isFrasePerfecta(){
		return frasePerfecta;
	}
	
	public static void setFrasePerfecta(boolean perfecta){
		frasePerfecta = perfecta;
	}
	
	public static void setFinishSentence(){
		sentencesArrayFinished[currentSentence] = true;
	}
	
	public static boolean isFinishSentence(){
		return sentencesArrayFinished[currentSentence];
	}
	
	/*
	 * Se toma el tiempo actual para sumar la diferencia
	 * a la matriz de tiempos y sentencias de la siguiente forma:
	 * matriz[0][currentSentence] -> tiempo en el momento de INICIAR
	 * matriz[1][currentSentence] -> tiempo en el momento de FINALIZAR (pausar)
	 * matriz[2][currentSentence] -> Acumulado en segundos de matriz[1][currentSentence] - matriz[0][currentSentence]
	 * 
	 * sentencesMatrixTimes[acumulado][currentSentence]: lleva la acumulación del intervalo de 
	 * tiempo al estilo contador low cost :P
	 */
	public static void pauseSentenceTime(){
		/*
		 * Seteamos el fin de tiempo
		 */
		setEndSentenceTime();
		/*
		 * Calculamos la diferencia entre los dos tiempos
		 * y la acumulamos para posteriormente mirar
		 * en cuántos segundos ha acertado.
		 */		
		sentencesMatrixTimes[acumulado][currentSentence] = (int) Math.floor(sentencesMatrixTimes[acumulado][currentSentence] +
				(sentencesMatrixTimes[end_interval][currentSentence] -
						   sentencesMatrixTimes[start_interval][currentSentence])/1000.0);		
		
	}
	
	/*
	 * Seteamos el tiempo de inicio
	 * La diferencia se calculará después
	 */
	public static void resumeSentenceTime(){
		// Only the start stamp is taken here. The elapsed time is added on the next pause, so
		// every resume should be matched by a pause.
		setStartSentenceTime();
	}
	
	/*
	 * Pasa a la primera frase no finalizada
	 */
	public static void nextNotFinishedSentence(){
		// Must run before currentSentence changes, because the elapsed time is banked under the
		// current index. Each pause adds whole seconds only: two spans of 2500 ms add up to 4, not
		// 5.
		pauseSentenceTime();
		
		int indice = -1;
		for(int i = 0; i < 5; i++){			
			if(sentencesArrayFinished[i] == false){				
				indice = i;				
				break;
			}			
		}
		// When all five are finished, it falls back to sentence 0.
		if(indice == -1)//todas finalizadas
			indice = 0;
		
		currentSentence = indice;
		Log.i("FraseDesfetaStatistics", "Current sentence (nextNotFinishedSentence): " + currentSentence);
		resumeSentenceTime();
	}
	
	public static void nextSentence(){
		pauseSentenceTime();
		
		// Wraps 4 back to 0, because the sentence count is fixed at five.
		if(currentSentence == 4)
			currentSentence = 0;
		else
			currentSentence++;
		
		resumeSentenceTime();
	}
	
	public static void prevSentence(){
		pauseSentenceTime();
		
		// Wraps 0 back to 4.
		if(currentSentence == 0)
			currentSentence = 4;
		else
			currentSentence--;
		
		resumeSentenceTime();
	}
	
	/*
	 * La API de Java setea los dos el mismo GMT
	 */
	public static void setStartSentenceTime(){
		Date d = new Date();//Get actual date
		sentencesMatrixTimes[start_interval][currentSentence] = d.getTime();
	}
	
	/*
	 * La API de Java setea los dos el mismo GMT
	 */
	public static void setEndSentenceTime(){
		Date d = new Date();//Get actual date
		sentencesMatrixTimes[end_interval][currentSentence] = d.getTime();	
	}
	
	public static void printMatrix(){
		String texto = ".\n";
		
		texto += sentencesMatrixTimes[start_interval][0] + " - " + sentencesMatrixTimes[end_interval][0] + " - " + sentencesMatrixTimes[acumulado][0] + " - " + sentencesArrayFinished[0] + "\n";
		texto += sentencesMatrixTimes[start_interval][1] + " - " + sentencesMatrixTimes[end_interval][1] + " - " + sentencesMatrixTimes[acumulado][1] + " - " + sentencesArrayFinished[1] + "\n";
		texto += sentencesMatrixTimes[start_interval][2] + " - " + sentencesMatrixTimes[end_interval][2] + " - " + sentencesMatrixTimes[acumulado][2] + " - " + sentencesArrayFinished[2] + "\n";
		texto += sentencesMatrixTimes[start_interval][3] + " - " + sentencesMatrixTimes[end_interval][3] + " - " + sentencesMatrixTimes[acumulado][3] + " - " + sentencesArrayFinished[3] + "\n";
		texto += sentencesMatrixTimes[start_interval][4] + " - " + sentencesMatrixTimes[end_interval][4] + " - " + sentencesMatrixTimes[acumulado][4] + " - " + sentencesArrayFinished[4] + "\n";
		
		Log.i("FraseDesfetaStatistics", texto);
	}
	
	/*
	 * Para depurar que se incrementa sentencesMatrixTimes[2][currentSentence]
	 * con la diferencia de sentencesMatrixTimes[1][currentSentence] - sentencesMatrixTimes[0][currentSentence]
	 * (el correcto incremento)
	 */
	public static void printTimeInterval(){		
		Log.i("FraseDesfetaStatistics", "Current interval for sentence number: " + currentSentence + " -> " + sentencesMatrixTimes[acumulado][currentSentence]);
	}
	
	public static void getCurrentSentence(){
		Log.i("FraseDesfetaStatistics", "Current Sentence loaded: " + currentSentence);
	}
	
	public static void sendStatistics(){
		// Only finished sentences count, bucketed by whole accumulated seconds: under 10, 10 to
		// 14, and 15 to 19. At 20 or more nothing is sent. Each qualifying sentence sends its own
		// event.
		for(int i = 0; i < 5; i++){
			if(sentencesArrayFinished[i] == true){
				String msg = "";				
				if(sentencesMatrixTimes[acumulado][i] < 10){//MENOS DE 10 SEGUNDOS					
					Log.i("FraseDesfetaStatistics", "Una frase en menys de 10 segons");
					msg = "Una frase en menys de 10 segons";
				}
				else if(sentencesMatrixTimes[acumulado][i] >= 10 && sentencesMatrixTimes[acumulado][i] < 15){//MENOS DE 15 SEGUNDOS
					Log.i("FraseDesfetaStatistics", "Una frase en menys de 15 segons");
					msg = "Una frase en menys de 15 segons";
				}
				else if(sentencesMatrixTimes[acumulado][i] >= 15 && sentencesMatrixTimes[acumulado][i] < 20){//MENOS DE 20 SEGUNDOS
					Log.i("FraseDesfetaStatistics", "Una frase en menys de 20 segons");
					msg = "Una frase en menys de 20 segons";
				}
				else{
					continue;
				}
				Log.i("FraseDesfetaStatistics", "ENVIAMOS EVENTO");
				sendEvent(msg);
			}
		}
	}
	
	public static void setStartGameTime(){
		Date d = new Date();//Get actual date
		startGameTime = d.getTime();
	}
	
	public static void setEndGameTime(){
		Date d = new Date();//Get actual date
		endGameTime = d.getTime();
		// Needs setStartGameTime earlier in the same game. For example, 75000 ms falls in the 60
		// to 90 second bucket, and 120000 ms or more sends nothing.
		long diff = endGameTime - startGameTime;
		if(diff < 60000){//MENOS DE UN MINUTO			
			Log.i("FraseDesfetaStatistics", "Un joc en menys d'un minut");
			sendEvent("Un joc en menys de 1 minut");
		}
		else if(diff >= 60000 && diff < 90000){//MENOS DE UN MINUTO Y MEDIO
			Log.i("FraseDesfetaStatistics", "Un joc en menys d'un minut i mig");
			sendEvent("Un joc en menys de 1 minut i mig");
		}
		else if(diff >= 90000 && diff < 120000){//DOS MINUTOS
			Log.i("FraseDesfetaStatistics", "Un joc en menys de dos minuts");
			sendEvent("Un joc en menys de 2 minuts");
		}
	}
	
	public static void updateRemainingSentences(){
		remainingSentences--;
		Log.i("FraseDesfetaStatistics", "Número de frases restantes: " + remainingSentences);
	}
	
	public static boolean getPrimeraBonif(){
		return primeraBonif;
	}
	
	/*
	 * Se recomienda usarlo en los setters de bonificaciones, así el evento
	 * de la primera solo se envíe 1 vez.
	 */
	public static void setPrimeraBonif(){
		// Every event, this one included, increments numBonificacions, because sendEvent calls
		// this method.
		setNumBonificacions();
		if(primeraBonif == false){
			// The flag is set before sending because sendEvent calls back into this method. The
			// second pass sees true and stops, so the first-bonus event goes out once per game.
			primeraBonif = true;
			sendEvent("La teva primera bonificació");
		}
	}
	
	public static void setNumBonificacions(){
		numBonificacions++;
	}
	public static int getNumBonificacions(){
		return numBonificacions;
	}
	
	public static void sendEvent(String msg){
		// Each event counts as a bonus. On the first event of a game, the first-bonus event is
		// tracked before msg itself.
		setPrimeraBonif();
		// The context values are fixed; only nomPantalla and the state name change with msg.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("nomApp",  "El Gran Dictat");
		data.put("seccioPrincipal", "TV3");
		data.put("seccioApp", "Rànquings");
		data.put("subseccioApp", "Assoliments");
		data.put("nomPantalla", msg);
		data.put("contingutMultimedia", "Sense multimèdia");
		Analytics.trackState(msg, data);			
	}
	
}
