/*
 * Holds the constants and shared global state the app's game screens read: web-service request
 * types, timer lengths and tick intervals, handler message keys, intent extra keys, level tables,
 * share and ranking texts, analytics event names, sound and music resource ids, density factors,
 * layout offsets and score formatters. Every member is static, so any class reads it without an
 * instance. The fields not marked final (the timer values, RANKING_LAST_USER, DEVICE_WIDTH,
 * DEVICE_HEIGHT, both formatters and FRASE_ANSWER_RECT) are process-wide state, and a write to any
 * of them is seen by every reader.
 */
package com.lorlezo.dorrevex;

import android.graphics.Rect;

import dorrevex.screens.R;

import java.text.DecimalFormat;

public class Defines {
	
	
	
	/**
	 * Request type ids 0 to 5 as plain ints; each value must stay distinct so code that switches
	 * on the type can tell the requests apart.
	 */
	public static final int WS_TYPE_TIMESERVER = 0;
	public static final int WS_TYPE_TEST = 1;
	public static final int WS_TYPE_REGISTER = 2;
	public static final int WS_TYPE_NEXT_PROGRAM = 3;
	public static final int WS_TYPE_SEND_WORD = 4;
	public static final int WS_TYPE_CHECK_PROGRAM = 5;
	
	/**
	 * Timer values are in milliseconds and not final, so they can be changed at runtime. A 15000
	 * ms countdown ticked every 40 ms gives 15000 / 40 = 375 ticks.
	 */
	public static int GRAN_DICTAT_TIMER_START_COUNTDOWN = 15000;
	public static int GRAN_DICTAT_TIMER_INTERVAL = 40;
	
	/**
	 * Countdown and interval are both 1000, so this countdown spans 1000 / 1000 = 1 interval.
	 */
	public static int GRAN_DICTAT_NEX_WORD_COUNTDOWN = 1000;
	public static int GRAN_DICTAT_NEX_WORD_TIMER_INTERVAL = 1000;
	/**
	 * At this rate a 7-letter word spans 7 × 100 = 700 ms.
	 */
	public static int GRAN_DICTAT_TYPING_MILLIS_PER_LETTER = 100;
	
	public static int GRAN_DICTAT_TIMER_BONUS = 16000;
	/**
	 * Declared long, unlike the int timers, so it can be passed where a long delay is expected
	 * without a cast.
	 */
	public static long LEVEL_SEPARATOR_ANIMATION_OFFSET = 500L;
	
	/**
	 * String keys for handler messages; only the text value travels with a message, not the
	 * constant name.
	 */
	public static final String FINISH_TYPING_HANDLER_MESSAGE = "finish_typing";
	public static final String NEXT_WORD_COUNTDOWN_HANDLER_MESSAGE = "next_word_countdown";
	public static final String FINISH_COUNTDOWN_HANDLER_MESSAGE = "finished_countdown";
	public static final String FRASE_PART_BACK_TO_PLACE_HANDLER_MESSAGE = "back_to_place";
	public static final String FRASE_CURRENT_FRASE_HANDLER_MESSAGE = "current_frase";
	public static final String FRASE_WRONG_FRASE_PART_HANDLER_MESSAGE = "wrong_frase_part";
	public static final String FRASE_CORRECT_FRASE_PART_HANDLER_MESSAGE = "correct_frase_part";
	public static final String FRASE_DEFESTA_FINISHED_GAME_OVER_UPDATE_SCORE_COUNTER_HANDLER_MESSAGE = "update_score_over";
	public static final String FRASE_DEFESTA_FINISHED_RESET_COUNTER_HANDLER_MESSAGE = "counter_over";
	public static final String FRASE_DEFESTA_HAS_BONUS_HANDLER_MESSAGE = "has_bonus";
	public static final String FRASE_DEFESTA_BONUS_SCORE_HANDLER_MESSAGE = "has_bonus";
	public static final String FRASE_DEFESTA_GAME_OVER_HANDLER_MESSAGE = "game_over";
	public static final String FRASE_COMPLETE_HANDLER_MESSAGE = "frase_complete";
	public static final String FRASE_GO_TO_NEXT_PREV = "go_to_next_prev_frase";

	/**
	 * Intent extra keys; sender and receiver must use the same constant for the extra to be found.
	 */
	public static final String MILLIS_REMAINING_INTENT_EXTRA = "seconds_remaining";
	/**
	 * Format strings for String.format: each %d needs an integer and each %s a string, in order,
	 * e.g. 12 and "00450" for this one. Each upper-case text has a _SHARE twin in mixed case.
	 */
	public static final String GRAN_DICTAT_CORRECT_ANSWERS_TEXT = "DE 15 PARAULES, N'HE ENCERTAT %d I HE OBTINGUT %s PUNTS AL JOC D'EL GRAN DICTAT http://share.example/Android";
	public static final String GRAN_DICTAT_CORRECT_ANSWERS_TEXT_SHARE = "De 15 paraules, n'he encertat %d i he obtingut %s punts al joc d'El Gran Dictat http://share.example/Android";
	public static final String FRASE_DEFESTA_CORRECT_ANSWERS_TEXT = "HE RESOLT %d DE LES 5 FRASES DE LA FRASE DESFETA AL JOC D'EL GRAN DICTAT I HE OBTINGUT %d PUNTS http://share.example/Android";
	public static final String FRASE_DEFESTA_ALL_CORRECT_ANSWERS_TEXT = "HE RESOLT LES 5 FRASES DE LA FRASE DESFETA AL JOC D'EL GRAN DICTAT I HE OBTINGUT %d PUNTS http://share.example/Android";
	public static final String FRASE_DEFESTA_NONE_CORRECT_ANSWERS_TEXT = "NO HAS ENCERTAT CAP FRASE";
	public static final String FRASE_DEFESTA_CORRECT_ANSWERS_TEXT_SHARE = "He resolt %d de les 5 frases de La Frase Defesta al joc d'El Gran Dictat i he obtingut %d punts http://share.example/Android";
	public static final String FRASE_DEFESTA_ALL_CORRECT_ANSWERS_TEXT_SHARE = "He resolt les 5 frases de La Frase Defesta al joc d'El Gran Dictat i he obtingut %d punts http://share.example/Android";
	public static final String FRASE_DEFESTA_NONE_CORRECT_ANSWERS_TEXT_SHARE = "NO HAS ENCERTAT CAP FRASE http://share.example/Android";
	/**
	 * Singular, plural and zero forms are separate constants, so the caller picks one by count: 0
	 * takes the none text, 1 the singular, 3 the plural.
	 */
	public static final String GRAN_DICTAT_CORRECT_WORDS_TEXT = "%s PARAULES ENCERTADES";
	public static final String GRAN_DICTAT_CORRECT_WORD_TEXT = "%s PARAULA ENCERTADA";
	public static final String GRAN_DICTAT_NONE_CORRECT_WORD_TEXT = "CAP PARAULA ENCERTADA";
	/**
	 * Level names are joined with the suffixes below, e.g. LEVEL_ONE_TEXT +
	 * LEVEL_SEPARATOR_LEVEL_TEXT gives "PRIMER NIVELL"; each suffix starts with a space for that
	 * reason.
	 */
	public static final String LEVEL_ONE_TEXT = "PRIMER";
	public static final String LEVEL_TWO_TEXT = "SEGON";
	public static final String LEVEL_THREE_TEXT = "TERCER";
	public static final String LEVEL_FOUR_TEXT = "QUART";
	public static final String LEVEL_FIVE_TEXT = "CINQUÈ";
	public static final String LEVEL_SEPARATOR_LEVEL_TEXT = " NIVELL";
	public static final String LEVEL_SEPARATOR_WORD_TEXT = " PARAULA";
	public static final String LEVEL_SEPARATOR_WORDS_TEXT = " PARAULES";
	public static final String LEVEL_SEPARATOR_SCORE_TEXT = " PUNTS PER CADA ENCERT";
	/**
	 * With a level number appended, the first prefix spells the raw resource names
	 * separator_level_1 to separator_level_5 declared below.
	 */
	public static final String LEVEL_SEPARATOR_LEVEL_SOUND = "separator_level_";
	public static final String LEVEL_SEPARATOR_LEVEL_SIDE_ART = "separator_side_art_";
	public static final String RANKING_NEW_RANKING = "Escriu el teu nom";
	public static final String RANKING_GRAN_DICTAT = "ranking_gran_dictat";
	public static final String RANKING_FRASE_DEFESTA = "ranking_frase_defesta";
	public static final String RANKING_COME_FROM_MENU = "ranking_come_from_menu";
	public static final String RANKING_SCORE = "ranking_score";
	/**
	 * Mutable and initially empty; it lives only as long as the process, since nothing here stores
	 * it.
	 */
	public static String RANKING_LAST_USER = "";
	
	/**
	 * Event name strings for analytics; the text itself is what identifies each event.
	 */
	public static final String FLURRY_EVENT_START_APPLICATION = "EVENT_INICI";
	public static final String FLURRY_EVENT_GAME_RESUME_GRAN_DICTAT = "GAME_RESUME_GRAN_DICTAT";
	public static final String FLURRY_EVENT_GAME_RESUME_FRASE_DESFETA = "GAME_RESUME_FRASE_DESFETA";
	public static final String FLURRY_EVENT_ENTER_GRAN_DICTAT = "ENTER_GRAN_DICTAT";
	public static final String FLURRY_EVENT_EXIT_GRAN_DICTAT = "EXIT_GRAN_DICTAT";
	public static final String FLURRY_EVENT_ENTER_FRASE_DESFETA = "ENTER_FRASE_DESFETA";
	public static final String FLURRY_EVENT_EXIT_FRASE_DESFETA = "EXIT_FRASE_DESFETA";
	public static final String FLURRY_EVENT_FINISH_GRAN_DICTAT = "FINISH_GRAN_DICTAT";
	public static final String FLURRY_EVENT_FINISH_FRASE_DESFETA = "FINISH_FRASE_DESFETA";
	public static final String FLURRY_EVENT_PLAY_AGAIN_GRAN_DICTAT = "PLAY_AGAIN_GRAN_DICTAT";
	public static final String FLURRY_EVENT_PLAY_AGAIN_FRASE_DESFETA = "PLAY_AGAIN_FRASE_DESFETA";
	public static final String FLURRY_EVENT_ENTER_GRAN_DICTAT_RANKING_FROM_MAIN_MENU = "ENTER_GRAN_DICTAT_RANKING_FROM_MAIN_MENU";
	public static final String FLURRY_EVENT_ENTER_FRASE_DESFETA_RANKING_FROM_MAIN_MENU = "ENTER_FRASE_DESFETA_RANKING_FROM_MAIN_MENU";
	public static final String FLURRY_EVENT_ENTER_RANKING_GRAN_DICTAT = "ENTER_RANKING_GRAN_DICTAT";
	public static final String FLURRY_EVENT_ENTER_RANKING_FRASE_DESFETA = "ENTER_RANKING_FRASE_DESFETA";
	public static final String FLURRY_EVENT_SHARE_BUTTON = "SHARE_BUTTON";
	public static final String FLURRY_EVENT_LOGIN_FACEBOOK = "LOGIN_FACEBOOK";
	public static final String FLURRY_EVENT_LOGIN_TWITTER = "LOGIN_TWITTER";
	
	public static final String flurryKey =  "YOUR_FLURRY_API_KEY";

	/**
	 * Parallel tables for levels 1 to 5: fewer words and more points per word as the level rises.
	 * Per-level totals are 5×15=75, 4×25=100, 3×75=225, 2×150=300 and 1×300=300, so 15 words in
	 * all and at most 1000 points, matching the 15 words in the share texts.
	 */
	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;
	public static final int LEVEL_THREE = 3;
	public static final int LEVEL_FOUR = 4;
	public static final int LEVEL_FIVE = 5;
	public static final int LEVEL_ONE_WORDS = 5;
	public static final int LEVEL_TWO_WORDS = 4;
	public static final int LEVEL_THREE_WORDS = 3;
	public static final int LEVEL_FOUR_WORDS = 2;
	public static final int LEVEL_FIVE_WORDS = 1;
	public static final int LEVEL_ONE_SCORE = 15;
	public static final int LEVEL_TWO_SCORE = 25;
	public static final int LEVEL_THREE_SCORE = 75;
	public static final int LEVEL_FOUR_SCORE = 150;
	public static final int LEVEL_FIVE_SCORE = 300;
	
	public static final String LEVEL_INFO_INTENT_EXTRA = "level_info";
	public static final String LEVEL_WORDS_INFO_INTENT_EXTRA = "level_words_info";
	public static final String CORRECT_ANSWERS_INFO_INTENT_EXTRA = "correct_answers_info";
	public static final String SCORE_INFO_INTENT_EXTRA = "score_info";
	public static final String GAME_INFO_INTENT_EXTRA = "game_info";
	/**
	 * Distinct values carried under GAME_INFO_INTENT_EXTRA to tell the receiving screen which game
	 * mode it serves.
	 */
	public static final int GRAN_DICTAT_GAME_INFO = 1;
	public static final int FRASE_DEFESTA_GAME_INFO = 2;
	public static final int GRAN_DICTAT_LIVE_GAME_INFO = 3;
	
	/**
	 * Raw resource ids from the generated R class; they are only meaningful within this app's
	 * resources, so code should keep the constant rather than its number.
	 */
	public static final int MUSIC_IN_MENU = R.raw.game_music;
	public static final int MUSIC_IN_DICTACT = R.raw.gran_dictat_music;
	public static final int MUSIC_IN_FRASE = R.raw.frase_defesta_music;
	
	public static final int SOUND_GONG = R.raw.gong;
	public static final int SOUND_TYPING = R.raw.nova;
	public static final int SOUND_TIC_TAC = R.raw.tic_tac;
	public static final int SOUND_ACIERTO = R.raw.acierto;
	public static final int SOUND_ERROR = R.raw.error;
	public static final int SOUND_PASTILLA = R.raw.pastilla;
	
	public static final int SOUND_SEPARATOR_LEVEL_1 = R.raw.separator_level_1;
	public static final int SOUND_SEPARATOR_LEVEL_2 = R.raw.separator_level_2;
	public static final int SOUND_SEPARATOR_LEVEL_3 = R.raw.separator_level_3;
	public static final int SOUND_SEPARATOR_LEVEL_4 = R.raw.separator_level_4;
	public static final int SOUND_SEPARATOR_LEVEL_5 = R.raw.separator_level_5;
	public static final int SOUND_GRAB_FRASE_PART = R.raw.grab_word;
	public static final int SOUND_WRONG_POSITION = R.raw.wrong_position;
	public static final int SOUND_CORRECT_POSITION = R.raw.correct_position;
	/**
	 * Android density scale factors relative to mdpi: pixels = dp × factor, so 10 dp at xhdpi is
	 * 20 px.
	 */
	public static final double DENSITY_MDPI = 1.0;
	public static final double DENSITY_HDPI = 1.5;
	public static final double DENSITY_XHDPI = 2.0;
	public static final double DENSITY_XXHDPI = 3.0;
	public static final double DENSITY_XXXHDPI = 4.0;
	
	/**
	 * Start at 0 and stay 0 until some code assigns them.
	 */
	public static int DEVICE_WIDTH = 0;
	public static int DEVICE_HEIGHT = 0;
	
	public static final int FRASES_X_OFFSET = 10;
	public static final int FRASES_Y_OFFSET = 70;
	public static final int FRASES_INITIAL_X_POSITION = 7;
	public static final int FRASES_INITIAL_Y_POSITION = 7;
	
	
	//LARGE DEVICES (SCREEN SIZE)
	public static final int FRASES_Y_OFFSET_LARGE_HDPI = 86;
	/**
	 * Y offsets for large screens, one per density; mdpi has the largest value, while hdpi and
	 * xhdpi share 86.
	 */
	public static final int FRASES_Y_OFFSET_LARGE_MDPI = 120;
	public static final int FRASES_Y_OFFSET_LARGE_XHDPI = 86;
	
	/**
	 * Zero-padding patterns: 450 prints as "00450" here and as "0450" with the four-digit one;
	 * longer values print in full. DecimalFormat is not synchronized, so these shared instances
	 * should be used from one thread at a time.
	 */
	public static DecimalFormat dictatScoreFormater = new DecimalFormat("00000");
	public static DecimalFormat fraseDefestaScoreFormater = new DecimalFormat("0000");
	
	/* Frase defesta */
	public static final int FRASE_NUMBER_OF_PARTS = 10;
	/**
	 * These values are tunable, unlike the final FRASE_NUMBER_OF_PARTS above. 120000 ms ticked
	 * every 100 ms is 1200 ticks, two minutes.
	 */
	public static int FRASE_DEFESTA_TIMER_START_COUNTDOWN = 120000;
	public static int FRASE_DEFESTA_TIMER_INTERVAL = 100;
	public static int FRASE_DEFESTA_TIMER_BONUS = 1500;
	public static int FRASE_DEFESTA_MAX_FRASES = 5;
	/**
	 * A single shared Rect, all zero at first; because it is mutable, it is updated in place and
	 * every reader sees the change.
	 */
	public static Rect FRASE_ANSWER_RECT = new Rect();
	/**
	 * With FRASE_NUMBER_OF_PARTS at 10, placing every part at 5 points each comes to 10 × 5 = 50
	 * points.
	 */
	public static final int FRASES_CORRECT_FRASE_PART_SCORE = 5;
	public static final int FRASES_CORRECT_BONUS_SCORE = 10;
	public static final int FRASES_CORRECT_FRASE_SCORE = 100;
	public static final int FRASE_ANSWER_FRAME_HEIGHT = 160;
	public static final String FRASE_CAN_REORDER = "reorder_frases";
	
	
}
