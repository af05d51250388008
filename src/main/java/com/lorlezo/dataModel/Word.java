/*
 * Models one word of a level: its text, id, level, audio file name and the player's answer. The
 * level-only constructor passes the new object to the database helper and then derives the audio
 * name, so the name uses whatever id is set by then. The level maps to a display label and a score
 * from Defines, and equality and hashing use only wordId.
 */
package com.lorlezo.dataModel;

import android.content.Context;

import com.lorlezo.dorrevex.Defines;

public class Word {
	private String wordString;
	private int wordLevel;
	private int wordId;
	private String wordAudio;

	private String answeredWord;
	private boolean isCorrect;

	public Word(String wordString, int wordId, int wordLevel, String wordAudio) {
		this.wordString = wordString;
		this.wordId = wordId;
		this.wordLevel = wordLevel;
		this.wordAudio = wordAudio;
	}

	/**
	 * Leaves wordAudio null until setWordAudio is called.
	 */
	public Word(String wordString, int wordId, int wordLevel) {
		this.wordString = wordString;
		this.wordId = wordId;
		this.wordLevel = wordLevel;
	}

	public Word(int wordLevel, Context context) {
		this.wordLevel = wordLevel;

		DataBaseHelper myDB = new DataBaseHelper(context);
		myDB.getWordFromDatabase(this);
		this.setWordAudio();
	}

	/**
	 * Any level outside the five Defines values gives null.
	 */
	public String getLevelString() {
		String level = null;

		switch (wordLevel) {
		case Defines.LEVEL_ONE:
			level = "PRIMER NIVELL";
			break;
		case Defines.LEVEL_TWO:
			level = "SEGON NIVELL";
			break;
		case Defines.LEVEL_THREE:
			level = "TERCER NIVELL";
			break;
		case Defines.LEVEL_FOUR:
			level = "QUART NIVELL";
			break;
		case Defines.LEVEL_FIVE:
			level = "CINQUÈ NIVELL";
			break;
		default:
			break;
		}

		return level;
	}

	public String getAnsweredWord() {
		return answeredWord;
	}

	public void setAnsweredWord(String answeredWord) {
		this.answeredWord = answeredWord;
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	/**
	 * Any level outside the five Defines values scores 0.
	 */
	public int getWordScore() {
		int score = 0;

		switch (wordLevel) {
		case Defines.LEVEL_ONE:
			score = Defines.LEVEL_ONE_SCORE;
			break;
		case Defines.LEVEL_TWO:
			score = Defines.LEVEL_TWO_SCORE;
			break;
		case Defines.LEVEL_THREE:
			score = Defines.LEVEL_THREE_SCORE;
			break;
		case Defines.LEVEL_FOUR:
			score = Defines.LEVEL_FOUR_SCORE;
			break;
		case Defines.LEVEL_FIVE:
			score = Defines.LEVEL_FIVE_SCORE;
			break;
		default:
			break;
		}

		return score;
	}

	public int getWordLevel() {
		return wordLevel;
	}

	public void setWordLevel(int wordLevel) {
		this.wordLevel = wordLevel;
	}

	public String getWordString() {
		return wordString;
	}

	public void setWordString(String wordString) {
		this.wordString = wordString;
	}

	public int getWordId() {
		return wordId;
	}

	public void setWordId(int wordId) {
		this.wordId = wordId;
	}

	public String getWordAudio() {
		return wordAudio;
	}

	/**
	 * Level 2 with id 7 gives "2-7.mp3", and id 15 gives "2-15.mp3".
	 */
	public void setWordAudio() {
		this.wordAudio = String.valueOf(wordLevel)
				+ "-"
				+ (wordId < 10
						? ("" + wordId)
						: wordId) + ".mp3";
	}

	@Override
	public int hashCode() {
		return Integer.valueOf(wordId).hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// Any object that is not a Word, null included, is unequal; otherwise the ids decide.
		boolean sameSame = true;

		if (!(o instanceof Word))
			sameSame = false;
		else if (o != null && o != this && ((Word) o).wordId != this.wordId)
			sameSame = false;
		return sameSame;
	}

}
