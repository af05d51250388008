/*
 * Models one phrase puzzle and checks the player's placement of its parts in order. The id fixes
 * the two audio asset names, and setFraseArray stores the part views and then passes this object
 * to the database helper. checkAnswerPosition compares each tapped position with the next entry of
 * orderArray. On a correct placement it advances answeredParts, posts a completion message through
 * the handler once every part is placed, and tracks a bonus streak with FraseDefestaBonusCounter
 * and the FraseShared singleton. Equality and hashing use only fraseId.
 */
package com.lorlezo.dataModel;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorlezo.customs.CustomTextView;
import com.lorlezo.dorrevex.Defines;
import com.lorlezo.util.FraseDefestaBonusCounter;
import com.lorlezo.util.Util;

import java.util.ArrayList;

public class Frase {
	private String fraseFull;
	/**
	 * Expected positions, one string per part in answer order; an entry may hold several accepted
	 * positions.
	 */
	private String[] orderArray;
	private String fraseAuthor;
	private String fraseCategory;
	private int fraseId;
	private String fraseOrderedAudio;
	private String fraseUnorderedAudio;
	private Handler handler;
	private ArrayList<CustomTextView> fraseArray;
	/**
	 * Index into orderArray of the next part to place, which is also the count of parts placed
	 * correctly so far.
	 */
	private int answeredParts = 0;
	/**
	 * True after a correct placement made while a bonus was active, so the next consecutive
	 * correct placement under bonus posts the bonus message.
	 */
	private boolean bonusSaved = false;
	private Context context;

	public Frase(Context contexts, Handler handler) {
		this.context = contexts;
		this.handler = handler;
	}

	public String getFraseUnorderedAudio() {
		return fraseUnorderedAudio;
	}

	public int getAnsweredParts() {
		return answeredParts;
	}

	public String getFraseOrderedAudio() {
		return fraseOrderedAudio;
	}

	/**
	 * Reads the duration in milliseconds of the ordered audio asset by preparing a throwaway
	 * MediaPlayer; any failure, such as a missing asset or unreadable file, is printed and 0 is
	 * returned.
	 */
	public long getAudioLenght() {
		long duration = 0;
		MediaPlayer audioPlayer;

		try {
			AssetFileDescriptor afd;

			afd = context.getAssets().openFd(getFraseOrderedAudio());

			audioPlayer = new MediaPlayer();
			audioPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			audioPlayer.prepare();

			duration = audioPlayer.getDuration();
			audioPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}

	/**
	 * For id 12 this gives "12-A.mp3" as the unordered audio and "12-B.mp3" as the ordered audio.
	 */
	public void setFraseAudio() {
		this.fraseUnorderedAudio = String.valueOf(getFraseId()) + "-A.mp3";
		this.fraseOrderedAudio = String.valueOf(getFraseId()) + "-B.mp3";
	}

	public int getFraseId() {
		return fraseId;
	}

	public void setFraseId(int fraseId) {
		this.fraseId = fraseId;
		// Keeps the audio names in step with the id.
		this.setFraseAudio();
	}

	public String[] getOrderArray() {
		return orderArray;
	}

	public String getOrderArrayObjectAt(int pos) {
		return orderArray[pos];
	}

	/**
	 * Takes a 1-based position, so pos 1 returns orderArray[0].
	 */
	public String getOrderArrayObjectAtRealPosition(int pos) {
		return orderArray[pos - 1];
	}

	public void setOrderArray(String[] orderArray) {
		this.orderArray = orderArray;
	}

	public ArrayList<CustomTextView> getFraseArray() {
		return fraseArray;
	}

	public void setFraseArray(ArrayList<CustomTextView> fraseArray) {
		this.fraseArray = fraseArray;

		DataBaseHelper myDB = new DataBaseHelper(context);
		myDB.getFraseFromDatabase(this);
	}

	public String getFraseAuthor() {
		return fraseAuthor;
	}

	public void setFraseAuthor(String fraseAuthor) {
		this.fraseAuthor = fraseAuthor;
	}

	public String getFraseCategory() {
		return fraseCategory;
	}

	public void setFraseCategory(String fraseCategory) {
		this.fraseCategory = fraseCategory;
	}

	public String getFraseFull() {
		return fraseFull;
	}

	public void setFraseFull(String fraseFull) {
		this.fraseFull = fraseFull;
	}

	public boolean checkAnswerPosition(int pos) {
		Boolean correctPosition = false;
		String[] auxSplit;

		try {
			// Looks one entry ahead for debugging; on the last part this runs past the array, and
			// the exception is ignored so the check goes on.
			Util.debug(getOrderArrayObjectAt(answeredParts + 1));
		} catch (Exception e) {
		}

		// an entry may list several valid positions separated by '|'
		auxSplit = TextUtils.split(getOrderArrayObjectAt(answeredParts),
				"\\|");

		// With the entry "2|5", pos 5 matches the second alternative; a single entry such as "3"
		// must equal the position text exactly.
		if (auxSplit.length > 1) {
			for (int i = 0; i < auxSplit.length; i++) {
				if (auxSplit[i].trim().compareTo(String.valueOf(pos).trim()) == 0) {
					correctPosition = true;
					break;
				}
			}
		} else {
			if (getOrderArrayObjectAt(answeredParts).compareTo(
					String.valueOf(pos)) == 0)
				correctPosition = true;
		}

		if (correctPosition) {

			answeredParts++;

			// Fires only on the exact step that places the last part.
			if (answeredParts == Defines.FRASE_NUMBER_OF_PARTS) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putBoolean(Defines.FRASE_COMPLETE_HANDLER_MESSAGE, true);
				msg.setData(b);
				handler.sendMessage(msg);
			}

			// Without an active bonus, both the shared multiplier and the local streak are reset.
			if (!FraseDefestaBonusCounter.getHasBonus()) {
				FraseShared.getInstance().setBonusMultiplier(false);
				bonusSaved = false;
			}

			// Checked before bonusSaved is set below, so the first correct placement under bonus
			// only arms the streak and each following consecutive one sends the message.
			if (FraseDefestaBonusCounter.getHasBonus() && bonusSaved) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putBoolean(Defines.FRASE_DEFESTA_HAS_BONUS_HANDLER_MESSAGE, true);
				msg.setData(b);
				handler.sendMessage(msg);
			}

			if (FraseDefestaBonusCounter.getHasBonus() && !bonusSaved)
				bonusSaved = true;
		} else
			bonusSaved = false;
		return correctPosition;

	}

	@Override
	public int hashCode() {
		return Integer.valueOf(fraseId).hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean sameSame = true;

		if (!(o instanceof Frase))
			sameSame = false;
		else if (o != null && o != this
				&& ((Frase) o).fraseId != this.fraseId)
			sameSame = false;
		return sameSame;
	}

}
