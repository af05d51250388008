/*
 * Carries a live programme between components as a Parcelable. writeToParcel writes id, startDate
 * and the word list, and the Parcel constructor reads them back through CREATOR. getWords hands
 * out the stored list itself.
 */
package com.lorlezo.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A live programme: id, start in ms and the words with their time spans.
 */
public class Programa implements Parcelable {

	private int id;
	private long startDate;
	private ArrayList<Paraula> words;

	public Programa(int id, long startDate, ArrayList<Paraula> words) {
		this.id = id;
		this.startDate = startDate;
		this.words = words;
	}

	protected Programa(Parcel in) {
		id = in.readInt();
		startDate = in.readLong();
		words = in.createTypedArrayList(Paraula.CREATOR);
	}

	public int getId() {
		return id;
	}

	public long getStartDate() {
		return startDate;
	}

	public ArrayList<Paraula> getWords() {
		return words;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Programa(Parcel) must read in this exact order: int, long, then the typed list.
		// Otherwise every field after the first mismatch is misread.
		dest.writeInt(id);
		dest.writeLong(startDate);
		dest.writeTypedList(words);
	}

	public static final Creator<Programa> CREATOR = new Creator<Programa>() {
		@Override
		public Programa createFromParcel(Parcel in) {
			return new Programa(in);
		}

		@Override
		public Programa[] newArray(int size) {
			return new Programa[size];
		}
	};
}
