/*
 * Shows the end-of-round summary for a fifteen-word live dictation game, using the player's
 * answers and the solutions passed as string arrays in the launching intent. onCreate counts the
 * correct answers once and shows word 0. The next and previous buttons move a wrapping index and
 * redraw through updateInterface. Correctness comes from checkAnswer, which may overwrite a player
 * answer with the solution's spelling. The share button forwards both arrays and the count to the
 * game-over screen. The home button returns to the main menu, and analytics lifecycle collection
 * is paused and resumed with the activity.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.mobile.Analytics;

import dorrevex.screens.R;

import java.util.HashMap;

public class GranDictatDirecteResumActivity extends Activity{
	/**
	 * Filled once by the loop in onCreate and sent as the "correct" extra when sharing.
	 */
	private int correctes = 0;
	private ImageButton comparteix;
	private ImageButton tornaInici;
	private ImageButton nextWord;
	private ImageButton previousWord;

	private TextView resultat;
	private TextView nivell;
	private TextView paraulaEscrita;
	private ImageView icon;
	
	private TextView respostaCorrecta;
	
	/**
	 * Index from 0 to 14 into both arrays, shared by the navigation handlers and updateInterface.
	 */
	private int currentWord = 0;
	/**
	 * Entries may be null for words the player did not answer; checkAnswer can replace an entry
	 * with the solution text.
	 */
	private String[] respostesJugador;
	private String[] solucions;
	
	private Typeface boldType;
	private Typeface mediumType;
	private Typeface lightType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gran_dictat_directe_resum);
		
		com.adobe.mobile.Config.setContext(getApplicationContext());
    	
    	HashMap<String, Object> data = new HashMap<String, Object>();
        
        data.put("nomApp", "El Gran Dictat");
		data.put("seccioPrincipal", "TV3");
		data.put("seccioApp","Juga en directe");
		data.put("subseccioApp","No informat");
		data.put("nomPantalla", "Resum del joc en directe");
		data.put("contingutMultimedia", "Sense multimèdia");
		
		Analytics.trackState("Resum del joc en directe",data);
		
		boldType 		= Typeface.createFromAsset(getAssets(),"fonts/DINBold.otf");
		mediumType 		= Typeface.createFromAsset(getAssets(),"fonts/DINMedium.otf");
		lightType 		= Typeface.createFromAsset(getAssets(),"fonts/DINLight.otf");
		
		comparteix = (ImageButton)findViewById(R.id.btnComparteix);
		comparteix.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GranDictatDirecteResumActivity.this, GranDictatDirecteGameOverActivity.class);
				Bundle bundle = getIntent().getExtras();
				
				// Reads the arrays again from this activity's own intent extras rather than from
				// the fields.
				String[] respostesJugador = bundle.getStringArray("RESPOSTES_JUGADOR");
				String[] solucions = bundle.getStringArray("SOLUCIONS");
				
				Bundle b = new Bundle();
				b.putStringArray("SOLUCIONS", solucions);
				b.putStringArray("RESPOSTES_JUGADOR", respostesJugador);
				intent.putExtras(b);
				intent.putExtra("correct", correctes);
				startActivity(intent);
				finish();
			}
		});

		tornaInici = (ImageButton)findViewById(R.id.btnTornaInici2);
		tornaInici.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GranDictatDirecteResumActivity.this, MainMenuActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		
		nextWord = (ImageButton)findViewById(R.id.btnNextWord);
		nextWord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wraps from 14 back to 0, because the round has exactly fifteen words.
				currentWord++;
				if(currentWord >= 15){
					currentWord = 0;
				}
				updateInterface();
			}
		});

		previousWord = (ImageButton)findViewById(R.id.btnPreviousWord);
		previousWord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wraps from 0 to 14, mirroring the next-word handler.
				currentWord--;
				if(currentWord < 0){
					currentWord = 14;
				}
				updateInterface();
			}
		});
		
		resultat = (TextView)findViewById(R.id.txtResultat);
		resultat.setTypeface(mediumType);

		nivell = (TextView)findViewById(R.id.txtNivell);
		nivell.setTypeface(mediumType);
		
		
		paraulaEscrita = (TextView)findViewById(R.id.txtParaula);
		paraulaEscrita.setTypeface(boldType);
		
		respostaCorrecta = (TextView)findViewById(R.id.textView10);
		
		icon = (ImageView)findViewById(R.id.imgIcon);
		
		Bundle bundle = getIntent().getExtras();
		respostesJugador = new String[15];
		solucions = new String[15];
		// The arrays come from the intent, and the loops below index 0 to 14, so both extras must
		// be present with at least fifteen entries.
		respostesJugador = bundle.getStringArray("RESPOSTES_JUGADOR");
		solucions = bundle.getStringArray("SOLUCIONS");
		
		
		for(int i = 0; i < 15; i++){
			// Null answers are skipped and count as wrong; passing null to checkAnswer would fail
			// at toCharArray.
			if(respostesJugador[i] != null){
				if(checkAnswer(respostesJugador[i],solucions[i],i)){
					correctes++;
				}
			}
			
		}

		String resultText;
		// Uses the singular form only for exactly one correct word; zero gets the plural.
		if(correctes == 1){
			resultText = "1 PARAULA ENCERTADA";
		}else{
			resultText = correctes + " PARAULES ENCERTADES";
		}
		
		resultat.setText(resultText);
		
		if(respostesJugador[0] != null){
			paraulaEscrita.setText(respostesJugador[0].toUpperCase());
			// Checking again is harmless: an answer rewritten to the solution now matches
			// directly.
			if(checkAnswer(respostesJugador[0],solucions[0],0)){
				paraulaEscrita.setTextColor(getResources().getColor(R.color.green_correcte));
				icon.setImageResource(R.drawable.img_ok);
			}else{
				paraulaEscrita.setTextColor(getResources().getColor(R.color.red_incorrecte));
				icon.setImageResource(R.drawable.img_error);
			}
		}else{
			paraulaEscrita.setText("");
			icon.setImageResource(R.drawable.img_error);
		}
		respostaCorrecta.setText(solucions[0]);
		nivell.setText("Primer Nivell".toUpperCase());
		
	}
	
	/**
	 * Returns true when the input matches the solution, ignoring case, after mapping bullets to
	 * middle dots. If the solution contains a middle dot, the input may also stand in period,
	 * space or dash for each dot. For example, solution "a·b" with input "A-B" fails the period
	 * and space tests, matches the dash test, and the stored answer becomes "a·b". A null solution
	 * throws at indexOf.
	 */
	public boolean checkAnswer(String userInput,String correctWord,int index){
		boolean isCorrectAnswer = false;
		// 183 is the code point of the middle dot character, and -1 means the solution has none.
		int idxMiddlePointChar = correctWord.indexOf(183);
		String candidate;

		// Treat a bullet typed by the user as a middle dot
		char[] charArray = userInput.toCharArray();
		for(int i = 0; i < charArray.length;i++){
			if(charArray[i] == 8226){
				charArray[i] = 183;
			}
		}

		userInput = new String(charArray);
		
		// The substitutions are tried in order: period, then space, then dash, and the first match
		// stops the rest.
		if(idxMiddlePointChar > -1){
    		// Check the periods
    		candidate = correctWord.replaceAll("·", ".");
    		isCorrectAnswer = userInput.equalsIgnoreCase(candidate);
    		if(isCorrectAnswer){
    			// Side effect: a match through a substitute stores the solution spelling, so it
    			// later displays with middle dots.
    			respostesJugador[index] = correctWord;
    		}
    		if(!isCorrectAnswer){
        		// Check the spaces
        		candidate = correctWord.replaceAll("·", " ");
        		isCorrectAnswer = userInput.equalsIgnoreCase(candidate);
        		if(isCorrectAnswer){
        			respostesJugador[index] = correctWord;
        		}
    		}
    		if(!isCorrectAnswer){
        		// Check the dashes
        		candidate = correctWord.replaceAll("·", "-");
        		isCorrectAnswer = userInput.equalsIgnoreCase(candidate);
        		if(isCorrectAnswer){
        			respostesJugador[index] = correctWord;
        		}
    		}
    	}
		
    	// This is the only test for solutions without a middle dot; it also accepts input typed
    	// with the dot itself.
    	if(!isCorrectAnswer){
    		// Check game word
    		isCorrectAnswer = userInput.equalsIgnoreCase(correctWord);
    	}
    	
    	return isCorrectAnswer;
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Paired with onEnterForeground in onResume so comScore only counts time while the screen
        // is visible.
        com.comscore.analytics.comScore.onExitForeground();
        com.adobe.mobile.Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.comscore.analytics.comScore.onEnterForeground();
        com.adobe.mobile.Config.collectLifecycleData();
    }
    
    /**
     * Redraws the panel for currentWord. It shows the upper-cased answer in green with an OK icon,
     * or in red with an error icon. Unanswered words show blank text with the error icon. It also
     * shows the solution and the level label.
     */
    private void updateInterface(){
    	if(respostesJugador[currentWord] != null){
			paraulaEscrita.setText(respostesJugador[currentWord].toUpperCase());
			if(checkAnswer(respostesJugador[currentWord],solucions[currentWord],currentWord)){
				paraulaEscrita.setTextColor(getResources().getColor(R.color.green_correcte));
				icon.setImageResource(R.drawable.img_ok);
			}else{
				paraulaEscrita.setTextColor(getResources().getColor(R.color.red_incorrecte));
				icon.setImageResource(R.drawable.img_error);
			}
		}else{
			paraulaEscrita.setText("");
			icon.setImageResource(R.drawable.img_error);
		}
    	
    	respostaCorrecta.setText(solucions[currentWord]);
    	
    	// Maps word index to level: 0–4 first, 5–8 second, 9–11 third, 12–13 fourth, and 14 falls
    	// to default as fifth. For example, index 10 shows the third level.
    	switch(currentWord){
    	case 0:
    	case 1:
    	case 2:
    	case 3:
    	case 4:
    			nivell.setText("Primer Nivell".toUpperCase());
    			break;
    	case 5:
    	case 6:
    	case 7:
    	case 8:
    		nivell.setText("Segon Nivell".toUpperCase());
    		break;
    	case 9:
    	case 10:
    	case 11:
    		nivell.setText("Tercer Nivell".toUpperCase());
    		break;
    	case 12:
    	case 13:
    		nivell.setText("Quart Nivell".toUpperCase());
    		break;
    	default:
    		nivell.setText("Cinquè Nivell".toUpperCase());
	}
    	
    }
}
