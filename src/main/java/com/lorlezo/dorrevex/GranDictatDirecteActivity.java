/*
 * Runs a live dictation round that is timed against a program start date instead of user input: a
 * program of words arrives in the launching Intent, and each word carries start and end offsets
 * from that date. prepareIntervals turns the offsets, a saved time shift and a delay from the
 * Intent into absolute times, and schedules a StartQuestion (open the answer box) and a
 * ResolveQuestion (mark, reveal and send the answer) for each one on a Timer. A second Timer
 * re-fetches the program through DirecteWS, and onGetServerResponse rebuilds the whole schedule
 * from the refreshed start date. A third Timer swaps the revealed solution for a waiting message
 * when the next word is far off. The tasks share currentWord, correctWords, empezado and
 * palabraEnviada, and post their work to the UI thread; after the last word FinalTimer opens the
 * game-over screen with the score, solutions and answers.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.flurry.android.FlurryAgent;
import com.lorlezo.util.DirecteWS;
import com.lorlezo.util.MusicPlayer;
import com.lorlezo.util.Paraula;
import com.lorlezo.util.Programa;
import com.lorlezo.util.SoundPlayer;
import com.lorlezo.util.Util;

import dorrevex.screens.R;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GranDictatDirecteActivity extends Activity implements DirecteWS.GetServerResponse {

    public static final int TIME_TO_GAMEOVER = 5;
    /**
     * Seconds to wait after a word is resolved, used both before showing the waiting text and
     * before leaving for the game-over screen.
     */
    public static final int WAITING_TIME = 5;
    private TextView textNivell;
    private TextView paraulaCorrecta;
    private TextView numeroPreguntaActual;
    private TextView numeroPreguntesTotals;
    private TextView numeroPreguntesCorrectes;
    private TextView numeroPreguntesIncorrectes;
    private TextView primeraParaula;
    private RelativeLayout panellSolucio;
    private EditText resposta;
    private Programa programa;

    /**
     * Its meaning shifts with the caller: prepareIntervals counts words whose start has already
     * passed, StartQuestion stores the zero-based position of the open word, and ResolveQuestion
     * ends by storing that word's getIndex(), which is then used as the position of the next word.
     */
    private int currentWord = 0;
    /**
     * Absolute program start in epoch milliseconds, as start date plus timeShift; every word
     * window is this value plus the word's offsets.
     */
    private long currentTimer = 0;
    private int correctWords = 0;
    private int wrongWords = 0;

    private boolean allWordsAreCorrect = true;
    private boolean programisFinished = false;

    private boolean allWordsAreCorrected = false;


    /**
     * Absolute epoch-millisecond start and end of each word, including the delay; rebuilt on every
     * resync.
     */
    private long[] startIntervals, endIntervals;

    private Typeface boldType;
    private Typeface mediumType;
    private Typeface lightType;

    private String[] solucions;
    private String[] respostesJugador;

    private Timer timer;

    /**
     * Id of the program received at launch; a resynced program is adopted only if its id matches.
     */
    private int currentProgramID = -1;

    /**
     * Runs only ChangeText tasks; it is separate from timer, so a resync that cancels and
     * recreates timer leaves pending waiting-text swaps alone.
     */
    private Timer waitingTimer;

    /**
     * Set while the activity is paused; only used to silence the result sounds.
     */
    private boolean pause = false;
    /**
     * Stays false until the first StartQuestion runs, so words whose start had already passed when
     * the schedule was built are marked silently: no error sound, no revealed solution, nothing
     * sent.
     */
    private boolean empezado = false;
    /**
     * Cleared when a word opens and set once its answer is posted, so the Done key and the
     * end-of-word timeout never both send the same word.
     */
    private boolean palabraEnviada = false;

    private DirecteWS directeWS;

    public static final int RESYNC_TIME_SECS = 10; // delay in seconds before the first program resync
    private Timer timerSync;

    /**
     * Added to the program's start date to place it on this device's clock; read from USER_DATA
     * preferences, 0 if never saved.
     */
    private long timeShift;

    /**
     * Extra lag in seconds from the Intent; every window adds (int) (delay * 1000) ms, so 1.25
     * becomes 1250 ms.
     */
    private float delay;

    /**
     * True while paused or while the quit dialog is open; it stops the forced keyboard and the
     * automatic send at the end of a word.
     */
    private boolean isInBackground = false;

    private long lastInterval;

    /**
     * Reads the program, time shift and delay, builds the word schedule and starts the periodic
     * resync; without extras no schedule or resync is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gran_dictat_directe);

        // Analytics
        Config.setContext(this.getApplicationContext());

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("nomApp", "El Gran Dictat");
        data.put("seccioPrincipal", "TV3");
        data.put("seccioApp", "Juga en directe");
        data.put("subseccioApp", "No informat");
        data.put("nomPantalla", "EGD en directe");
        data.put("contingutMultimedia", "Sense multimèdia");

        Analytics.trackState("EGD en directe", data);

        // Keeps the screen up every time this activity has the focus
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        delay = getIntent().getFloatExtra("delay", 0);
        Log.d("DELAY", String.valueOf(delay));

        MusicPlayer.getInstance().pauseMusic();
        MusicPlayer.getInstance().setMenuMusicEnabled(true);

        // Get saved time shift
        SharedPreferences settings = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        timeShift = settings.getLong("timeShift", 0L);

        boldType = Typeface.createFromAsset(getAssets(), "fonts/DINBold.otf");
        mediumType = Typeface.createFromAsset(getAssets(), "fonts/DINMedium.otf");
        lightType = Typeface.createFromAsset(getAssets(), "fonts/DINLight.otf");

        panellSolucio = (RelativeLayout) findViewById(R.id.panellSolucio);
        primeraParaula = (TextView) findViewById(R.id.txtPrimeraParaula);
        primeraParaula.setTypeface(lightType);


        textNivell = (TextView) findViewById(R.id.txtNivell);
        // Two statements share this line: the level label font, then the lookup of the current
        // question number view.
        textNivell.setTypeface(boldType);        numeroPreguntaActual = (TextView) findViewById(R.id.txtPreguntaActual);
        numeroPreguntaActual.setTypeface(boldType);

        numeroPreguntesTotals = (TextView) findViewById(R.id.txtPreguntesTotals);
        numeroPreguntesTotals.setTypeface(boldType);
        numeroPreguntesCorrectes = (TextView) findViewById(R.id.txtNumCorrectes);

        numeroPreguntesIncorrectes = (TextView) findViewById(R.id.txtNumIncorrectes);


        resposta = (EditText) findViewById(R.id.txtResposta);
        resposta.setTypeface(boldType);

        waitingTimer = new Timer();

        paraulaCorrecta = (TextView) findViewById(R.id.paraulaCorrecta);
        paraulaCorrecta.setTypeface(boldType);

        Bundle extras = getIntent().getExtras();

        Intent intentIncoming = getIntent();

        Date d = new Date();
        // Default start used only when no extras arrive; the program's start date replaces it
        // below.
        currentTimer = d.getTime() - timeShift;

        // Both arrays hold 15 entries and are handed to the game-over screen, so the program is
        // expected to carry at most 15 words.
        respostesJugador = new String[15];
        solucions = new String[15];

        if (extras != null) {

            // getting data
            programa = intentIncoming.getParcelableExtra("PROGRAMA");
            currentProgramID = programa.getId();
            // The shift is added here, so a program starting at S with a shift of 2000 ms is
            // treated as starting at S + 2000.
            currentTimer = programa.getStartDate() + timeShift;

            Log.d("TIME", "Server Shift time: " + timeShift);

            Date diff = new Date(currentTimer);

            // refill solutions
            int i = 0;
            // Copies each solution in list order so slot i matches the word at position i.
            for (Paraula p : programa.getWords()) {

                solucions[i] = p.getValue();
                i++;
            }

            // set the intervals


            prepareIntervals();

            timerSync = new Timer();
            // The first resync runs after 10000 ms, later ones every 15000 ms, since the period is
            // RESYNC_TIME_SECS times 1500.
            timerSync.scheduleAtFixedRate(new ResyncShow(), RESYNC_TIME_SECS * 1000, RESYNC_TIME_SECS * 1500);

            // Sets the level label from the clock, so a player joining mid-show sees the right
            // level before the next word opens.
            updateScreen(0);
        }
    }

    /**
     * Finds the open word by elapsed milliseconds since currentTimer rather than absolute times:
     * word i matches when elapsed time lies between its start and the next word's start, both ends
     * inclusive and shifted by the delay. Unlike searchCurrentWord there is no 500 ms lead. The
     * last word matches from its start onward, and -1 means no word has started yet.
     */
    private int searchCurrentWordWithSpan() {

        long start = currentTimer;

        Date d_ = new Date();
        long now  = d_.getTime() - start;


        for (int i = 0; i < programa.getWords().size(); i++) {

            long spanin1, spanin2;

            if(i < programa.getWords().size()-1) {

                Paraula p = programa.getWords().get(i);
                Paraula p2 = programa.getWords().get(i + 1);

                spanin1 = p.getTimeSpanIn() + (int) (delay * 1000);
                spanin2 = p2.getTimeSpanIn() + (int) (delay * 1000);

                if (spanin1 <= now && now <= spanin2) {
                    return p.getIndex();
                }

            } else {

                Log.d("FINISHED", "Última palabra");

                // The last word is read from position 14 here, not i, which matches only when the
                // program has exactly 15 words.
                Paraula p = programa.getWords().get(14);
                spanin1 = p.getTimeSpanIn() + (int) (delay * 1000);

                if(spanin1 <= now) {

                    Log.d("FINISHED", "Última palabra con índice: " + p.getIndex());

                    return p.getIndex();
                }
            }
        }

        Log.d("FINISHED", "No se ha encontrado índice");

        return -1;
    }

    /**
     * Returns the getIndex() of the word whose window holds the current time, or -1 before the
     * first word. Callers subtract one to get a list position, so they treat the index as
     * one-based. A word's window runs from its own start up to the next word's start, exclusive,
     * both moved 500 ms earlier. For example, with a 2.5 s delay, offsets 30000 and 45000 and
     * start S, word one covers [S+32000, S+47000). The last word matches from its start on.
     */
    private int searchCurrentWord() {

        // Zero offset, so now is plain wall-clock time, in the same frame as the absolute windows
        // built from currentTimer.
        long tempCurrentTimer = 0;
        Date d_ = new Date();
        long now  = d_.getTime() - tempCurrentTimer;

        Date nows = new Date(now);
        Log.d("SYNC", "Current timestamp: " + nows);

        int auxIndex = -1;

        for (int i = 0; i < programa.getWords().size(); i++) {

            long spanin1, spanin2;

            if(i < programa.getWords().size()-1) {

                Paraula p = programa.getWords().get(i);
                Paraula p2 = programa.getWords().get(i + 1);

                // The 500 ms lead lets a task fired exactly at a word's scheduled start or end
                // already resolve to that word.
                spanin1 = currentTimer + p.getTimeSpanIn() + (int) (delay * 1000) - 500;
                spanin2 = currentTimer + p2.getTimeSpanIn() + (int) (delay * 1000) - 500;

                if (spanin1 <= now && now < spanin2) {
                    auxIndex = p.getIndex();
                    break;
                }

            } else {

                Paraula p = programa.getWords().get(i);
                spanin1 = currentTimer + p.getTimeSpanIn() + (int) (delay * 1000) - 500;
                spanin2 = currentTimer + p.getTimeSpanOut() + (int) (delay * 1000) + 500;

                if (spanin1 <= now) {
                    auxIndex = p.getIndex();
                    break;
                }
            }
        }

        return auxIndex;
    }

    /**
     * Builds a fresh Timer each call, so the caller must cancel the previous one first or its
     * tasks fire twice. Starts already in the past increment currentWord instead of being
     * scheduled, and ends in the past are dropped, so joining mid-show only schedules what is
     * still ahead.
     */
    private void prepareIntervals() {

        startIntervals = new long[programa.getWords().size()];
        endIntervals = new long[programa.getWords().size()];

        Date now = new Date();

        timer = new Timer();

        int i = 0;
        for (Paraula p : programa.getWords()) {

            // Absolute time is program start plus the word's offset plus the delay in
            // milliseconds, truncated to int.
            startIntervals[i] = currentTimer + p.getTimeSpanIn() + (int) (delay * 1000);
            endIntervals[i] = currentTimer + p.getTimeSpanOut() + (int) (delay * 1000);
            i++;
        }

        // fetching start intervals
        int r = 0;

        lastInterval = endIntervals[endIntervals.length - 1];

        for (long start : startIntervals) {

            // Populate timers with start intervals
                Date prova = new Date();
                // A start exactly at or after now is scheduled; java.util.Timer runs a task with a
                // past Date at once, so only strictly past starts are skipped.
                if(start < prova.getTime()) {

                    currentWord++;

                } else {

                    r++;

                    Date prova_ = new Date(start);
                    timer.schedule(new StartQuestion(), prova_);
                }
        }

        // fetching end intervals
        i = 0;
        r = 0;
        for (long start : endIntervals) {

            // Populate timers with end intervals
                Date prova = new Date();

                // An end still ahead gets a ResolveQuestion even when its start has passed, so a
                // word already open on joining is still marked.
                if(start >= prova.getTime()) {
                    r++;
                    Date prova_ = new Date(start);
                    timer.schedule(new ResolveQuestion(), prova_);
                }
        }
    }

    /**
     * Posts the typed answer early when the player presses Done. The word is found again from the
     * clock, so this needs an open word; the editor listener installed by StartQuestion is its
     * only caller. The winning flag is true only if every word up to this one is right, counting
     * this answer. For example, at position 4 with 4 earlier correct words and a right answer, 5 -
     * 5 = 0 is a win. checkAnswer may rewrite the field to the canonical spelling, so that form is
     * what gets sent.
     */
    private void sendAnswer() {

        // request type 4: win/lose
        DirecteWS ws = new DirecteWS(this, 4);
        ws.setOnGetServerResponse(this);

        int idx = 0;

        idx = searchCurrentWord() - 1;

        Paraula currentParaula = programa.getWords().get(idx);

        Log.d("SEND ANSWER", "Enviamos palabra antes del timeout");

        int localCorrectWords = correctWords;
        if(checkAnswer(programa.getWords().get(idx).getValue())) localCorrectWords++;

        boolean isWinning = ((idx+1) - localCorrectWords) == 0;

        Log.d("SEND ANSWER", "is winning: " + String.valueOf(isWinning));

        ws.sendWordPost(currentParaula.getId(), resposta.getText().toString().toUpperCase(), isWinning);

        // Marks the word as sent so ResolveQuestion does not post it a second time at the word's
        // end.
        palabraEnviada = true;
    }

    /**
     * Shows the full-screen quit prompt. The scheduled timers keep running while it is open, but
     * isInBackground suppresses the keyboard and the automatic send until Continue or Back clears
     * it.
     */
    private void showDialog() {

        isInBackground = true;

        final Dialog pauseDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        WindowManager.LayoutParams params = pauseDialog.getWindow().getAttributes();
        // Moves the dialog window 100 pixels up from its default position.
        params.y = -100;
        pauseDialog.getWindow().setAttributes(params);
        pauseDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);


        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.pause_dialog, null);

        pauseDialog.setContentView(v);

        TextView quitText = (TextView) v.findViewById(R.id.text_quit);
        quitText.setTypeface(lightType);

        pauseDialog.show();

        // Analytics
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("nomApp", "El Gran Dictat");
        data.put("seccioPrincipal", "TV3");
        data.put("seccioApp", "Joc");
        data.put("subseccioApp", "No informat");
        data.put("nomPantalla", "Vols abandonar la partida?");
        data.put("contingutMultimedia", "Sense multimèdia");

        Analytics.trackState("Vols abandonar la partida?", data);

        ImageButton continuar = (ImageButton) v.findViewById(R.id.button_continue);
        ImageButton salir = (ImageButton) v.findViewById(R.id.button_quit2);

        // stopping sounds, if playing any
        SoundPlayer.getInstance().stopSounds();

        RelativeLayout panellAmbReset = (RelativeLayout) v.findViewById(R.id.panellAmbReset);
        RelativeLayout panellSenseReset = (RelativeLayout) v.findViewById(R.id.panellSenseReset);

        // Uses the panel variant without a reset choice, leaving only Continue and Quit.
        panellAmbReset.setVisibility(View.GONE);
        panellSenseReset.setVisibility(View.VISIBLE);

        continuar.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isInBackground = false;
                pauseDialog.dismiss();
            }
        });

        // Quitting stops all three timers before leaving, so no pending task touches this activity
        // after finish().
        salir.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(timer != null) timer.cancel();
                if(timerSync != null)	timerSync.cancel();
                if(waitingTimer != null) waitingTimer.cancel();


                waitingTimer.cancel();

                FlurryAgent.logEvent(Defines.FLURRY_EVENT_EXIT_GRAN_DICTAT);

                Intent i = new Intent(GranDictatDirecteActivity.this,MainMenuActivity.class);
                startActivity(i);
                pauseDialog.dismiss();
                finish();

            }
        });

        // Back closes the dialog as Continue does.
        pauseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                continuar.performClick();
            }
        });

    }

    /**
     * Compares the text in the answer field with the given solution, ignoring case. When the
     * solution holds a middle dot, a dot, a space or a hyphen in its place is also accepted: for
     * "AB·CD", "ab.cd", "AB CD" and "AB-CD" all match. On any of these matches the field is
     * rewritten to the exact solution. The parameter shadows the currentWord field. The field is
     * read here, so its text must still be the player's answer when this runs.
     */
    public boolean checkAnswer(String currentWord) {

        boolean correcte = false;

        String respuesta = resposta.getText().toString();

        int p = currentWord.indexOf('·');

        Log.d("PUNTO VOLADO", respuesta);

        char[] chars = respuesta.toCharArray();

        // bullet characters typed by the user count as middle dots
        for (int i = 0; i < chars.length; i++) {

            if (chars[i] == 8226) {
                chars[i] = 183;
            }
        }

        respuesta = new String(chars);

        Log.d("PUNTO VOLADO", respuesta);

        // The dot variants are tried only for solutions containing a middle dot; every solution
        // then falls through to the plain comparison below.
        if (p > -1) {

            // replaceAll takes a regex, but a middle dot has no special meaning there, and "." in
            // the replacement string is literal.
            String currentWordTmp = currentWord.replaceAll("·", ".");

            correcte = respuesta.equalsIgnoreCase(currentWordTmp);

            if (correcte) resposta.setText(currentWord);

            if (!correcte) {
                currentWordTmp = currentWord.replaceAll("·", " ");
                correcte = respuesta.equalsIgnoreCase(currentWordTmp);

                if (correcte) resposta.setText(currentWord);
            }

            if (!correcte) {
                currentWordTmp = currentWord.replaceAll("·", "-");
                correcte = respuesta.equalsIgnoreCase(currentWordTmp);

                if (correcte) resposta.setText(currentWord);
            }


        }

        if (!correcte) {
            correcte = respuesta.equalsIgnoreCase(currentWord);
        }

        return correcte;


    }

    /**
     * Derives the level from the clock, not from the argument, and passes searchCurrentWord()'s
     * value unchanged to changeLevelText, since the +1 and -1 cancel out.
     */
    private void updateScreen(int currentW) {

        // update screen

        int nextquestion = searchCurrentWord() + 1;

        changeLevelText(nextquestion - 1);
    }

    /**
     * Maps a word number to a level label: 5-8 second, 9-11 third, 12-13 fourth, 14 fifth.
     * Anything else, including -1 and 0-4, falls to the first level; for example 9 gives Tercer
     * nivell. Numbers above 4 also put the waiting text into primeraParaula, even if that view is
     * hidden at the time.
     */
    private void changeLevelText(int paraulaActual) {

        if (paraulaActual>4) {
            primeraParaula.setText("S'ESTÀ ESPERANT LA PARAULA SEGÜENT");
        }

        switch (paraulaActual) {
            case 5:
            case 6:
            case 7:
            case 8:
                textNivell.setText("Segon nivell");
                break;
            case 9:
            case 10:
            case 11:
                textNivell.setText("Tercer nivell");
                break;
            case 12:
            case 13:
                textNivell.setText("Quart nivell");
                break;
            case 14: textNivell.setText("Cinquè nivell");
                break;
            default:
                textNivell.setText("Primer nivell");
                break;


        }
    }

    /**
     * Fires at each word's end time on the Timer thread, and all its work is posted to the UI
     * thread because it changes views. It locks the field, records and marks the answer, updates
     * the counters, and decides what happens next: a waiting message, the final screen, or
     * nothing. It sends the answer if Done was not pressed.
     */
    class ResolveQuestion extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {

                    Date d = new Date();
                    Log.d("TIME", "END: " + d);

                    resposta.setEnabled(false);

                    // Captured before checkAnswer can rewrite the field, so the stored and
                    // timeout-sent answer is exactly what the player typed.
                    String respuesta = resposta.getText().toString();

                    // search current word
                    currentWord = searchCurrentWord() - 1;
                    allWordsAreCorrected = currentWord == 14;

                    Log.d("FINISHED", "All words are corrected: " + String.valueOf(allWordsAreCorrected));

                    // Exits when the clock maps to no word, for example -1 - 1 = -2 before the
                    // first word, so the arrays are never indexed out of range.
                    if(currentWord < 0 || currentWord >= 15) {

                        Log.d("FINISHED", "ÍNDICE FUERA DE RANGO");
                        return;
                    }

                    respostesJugador[currentWord] = respuesta;

                    if(currentWord < programa.getWords().size()) {

                        if (checkAnswer(programa.getWords().get(currentWord).getValue())) {
                            resposta.setTextColor(getResources().getColor(R.color.GREEN));

                            if(!pause) SoundPlayer.getInstance().playSound(R.raw.acierto, GranDictatDirecteActivity.this);

                            correctWords++;
                        } else {

                            resposta.setTextColor(getResources().getColor(R.color.RED));

                            // A wrong-answer sound needs empezado as well, so words already
                            // running when the player joined stay silent. A right answer plays its
                            // sound whenever the activity is not paused.
                            if(!pause && empezado) SoundPlayer.getInstance().playSound(R.raw.error, GranDictatDirecteActivity.this);

                            wrongWords++;
                        }

                        numeroPreguntesCorrectes.setText("" + correctWords);

                        Paraula current = programa.getWords().get(currentWord);

                        if(empezado) {
                            paraulaCorrecta.setText(current.getValue());
                            paraulaCorrecta.setVisibility(View.VISIBLE);
                        }

                        // From here currentWord holds the one-based index, which equals the number
                        // of words resolved so far and the position of the next word.
                        currentWord = current.getIndex();

                        // Wrong answers are words resolved minus words right. For example, index 5
                        // with 4 correct shows 1 incorrect, and that word would not count as
                        // winning.
                        if(empezado) numeroPreguntesIncorrectes.setText("" + (currentWord - correctWords));

                        // request type 4: win/lose
                        directeWS = new DirecteWS(GranDictatDirecteActivity.this, 4);
                        directeWS.setOnGetServerResponse(GranDictatDirecteActivity.this);

                        allWordsAreCorrect = (currentWord - correctWords) == 0;


                        //solve the last word and then wait five seconds to show the gameover screen
                        if(currentWord < 15) {

                            // Using the one-based index as a position selects the next word's
                            // start time.
                            long nextWord = startIntervals[currentWord];

                            // The waiting text is swapped in only when the next word is more than
                            // 7 seconds away. ChangeText fires after 5 seconds, so the solution
                            // stays on screen for 5 seconds and the swap comes at least 2 seconds
                            // before the next start.
                            if((nextWord - d.getTime()) > 7000) {

                                waitingTimer.schedule(new ChangeText(), WAITING_TIME * 1000);
                            }
                        } else {

                            // After the last word the resync is stopped first, so a refreshed
                            // program cannot cancel timer and drop the pending FinalTimer.
                            timerSync.cancel();
                            timer.schedule(new FinalTimer(), WAITING_TIME * 1000);
                        }

                        // if the word has not been sent yet and we are in game
                        if(!palabraEnviada && empezado && !isInBackground) {

                            Log.d("SEND ANSWER", "is winning (in timeout): " + String.valueOf(allWordsAreCorrect));
                            directeWS.sendWordPost(current.getId(), respuesta.toUpperCase(), allWordsAreCorrect);
                            palabraEnviada = true;
                        }
                    }
                }
            });

        }

    }

    /**
     * Runs on waitingTimer between widely spaced words. It hides the answer field and the solution
     * panel, shows the waiting message, and refreshes the level label from the clock.
     */
    class ChangeText extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Log.d("CHANGE", "Texto de espera...");

                    resposta.setVisibility(View.GONE);
                    primeraParaula.setVisibility(View.VISIBLE);
                    primeraParaula.setText("S'ESTÀ ESPERANT LA PARAULA SEGÜENT");

                    paraulaCorrecta.setText("");

                    updateScreen(currentWord);

                    panellSolucio.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Fires at each scheduled word start. It opens the word: it resets the per-word flags, sets
     * currentWord to the zero-based position of the word now on the clock, clears and unlocks the
     * field, and installs the Done handler. The keyboard is forced up only when the activity is in
     * front and the quit dialog is closed.
     */
    class StartQuestion extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Date d = new Date();
                    Log.d("TIME", "START: " + d);

                    panellSolucio.setVisibility(View.VISIBLE);
                    resposta.setVisibility(View.VISIBLE);
                    primeraParaula.setVisibility(View.GONE);

                    palabraEnviada = false;
                    // The first StartQuestion marks the player as taking part; from here
                    // ResolveQuestion reveals solutions, plays error sounds and sends answers.
                    empezado = true;

                    currentWord = searchCurrentWord() - 1;

                    changeLevelText(currentWord);

                    // INVISIBLE rather than GONE keeps the solution's layout space, so the screen
                    // does not shift when it is revealed at the word's end.
                    paraulaCorrecta.setVisibility(View.INVISIBLE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    if (!isInBackground && imm != null) {

                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(resposta, InputMethodManager.SHOW_FORCED);
                    }

                    resposta.requestFocus();

                    primeraParaula.setVisibility(View.GONE);
                    // Forces typed text to upper case, matching the upper-cased form that is sent
                    // to the server.
                    resposta.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    resposta.setVisibility(View.VISIBLE);
                    resposta.setText("");
                    resposta.setEnabled(true);
                    resposta.setTextColor(getResources().getColor(R.color.BLACK));

                    numeroPreguntaActual.setText("" + programa.getWords().get(currentWord).getIndex());

                    // Every word before this one that was not right counts as wrong, so position 5
                    // with 4 correct shows 1.
                    numeroPreguntesIncorrectes.setText("" + (currentWord - correctWords));

                    resposta.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {

                            // Done locks the field at once, so the answer cannot change after it
                            // is sent; returning false leaves the action unconsumed for the
                            // widget's own handling.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {

                                resposta.setEnabled(false);

                                sendAnswer();
                            }

                            return false;
                        }
                    });

                }
            });
        }
    }


    /**
     * Asks the server for the current program on each resync tick; the answer arrives in
     * onGetServerResponse, which rebuilds the schedule.
     */
    class ResyncShow extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // request type 3: get program
                    directeWS = new DirecteWS(GranDictatDirecteActivity.this, 3);
                    directeWS.setOnGetServerResponse(GranDictatDirecteActivity.this);
                    directeWS.getNextProgram();
                }

            });

        }
    }

    /**
     * Ends the round: it stops all timers so no later word task fires, then opens the game-over
     * screen with the correct count and both 15-slot arrays and finishes this activity.
     */
    class FinalTimer extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if(timer!=null) timer.cancel();
                    if(timerSync!=null)	timerSync.cancel();
                    if(waitingTimer!=null)waitingTimer.cancel();

                    Date d = new Date();
                    Log.d("TIME", "END SHOW: " + d);

                    resposta.setEnabled(false);

                    Intent i = new Intent(GranDictatDirecteActivity.this, GranDictatDirecteGameOverActivity.class);
                    i.putExtra("correct", correctWords);

                    Bundle b = new Bundle();

                    b.putStringArray("SOLUCIONS", solucions);
                    b.putStringArray("RESPOSTES_JUGADOR", respostesJugador);

                    i.putExtras(b);
                    startActivity(i);
                    finish();

                }

            });

        }
    }

    /**
     * Handles server replies; a null result is ignored. A program reply with the same id replaces
     * the current program. A different id stops the resync and keeps the old program. Either way
     * the start time is recomputed and the schedule rebuilt.
     */
    @Override
    public void onGetServerResponse(JSONObject result, boolean noError, int typeError, int typeRequest) {
        if(result != null) {
            switch (typeRequest) {
                case Defines.WS_TYPE_NEXT_PROGRAM : // get program
                    try {
                        Programa programaaux = Util.getPrograma(this, result.getString("content"));

                        if(programaaux.getId() == currentProgramID) {

                            programa = programaaux;

                        } else {

                            timerSync.cancel();

                        }

                        Log.d("PROGRAMA", result.getString("content"));

                        // Recomputed in case the refreshed program carries a corrected start date;
                        // timeShift is applied the same way as in onCreate.
                        currentTimer = programa.getStartDate() + timeShift;

                        // The old Timer must be cancelled because prepareIntervals creates a new
                        // one and reschedules every future start and end; otherwise each task
                        // would run twice.
                        timer.cancel();

                        prepareIntervals();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
                case Defines.WS_TYPE_SEND_WORD : // win/lose

                    try {
                        // The reply text is read but not used, so a word-send reply has no effect
                        // here beyond logging a missing key.
                        result.getString("txt");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                default: break;
            }
        }

    }

    /**
     * Cancels all timers so no pending task posts work to the UI of a destroyed activity.
     */
    @Override
    public void onDestroy() {

        if(timer != null) timer.cancel();
        if(timerSync != null) timerSync.cancel();
        if(waitingTimer != null) waitingTimer.cancel();
        super.onDestroy();
        finish();
    }

    /**
     * Back opens the quit prompt instead of leaving, so the round ends only through the dialog's
     * Quit button.
     */
    @Override
    public void onBackPressed() {

        showDialog();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        comScore.onExitForeground();

        Config.pauseCollectingLifecycleData();

        // Both flags are raised, so while paused no sounds play, no keyboard is forced up and no
        // answer is sent automatically at a word's end.
        isInBackground = true;
        pause = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        comScore.onEnterForeground();

        Config.collectLifecycleData();

        // Returning to the foreground clears both flags, re-enabling sounds, the forced keyboard
        // and the automatic sending of answers.
        pause = false;
        isInBackground = false;
    }


}
