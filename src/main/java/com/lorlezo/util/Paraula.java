/*
 * Holds one word with its id, position, text and two time spans, and lets it travel between
 * Android components as a Parcelable. Fields and the no-argument constructor are package-private,
 * so only classes in this package fill them.
 */
package com.lorlezo.util;

import android.os.Parcel;
import android.os.Parcelable;

public class Paraula implements Parcelable{
	
	int id;
	int index;
	String value;
	int timeSpanIn;
	int timeSpanOut;
	
	public int getId() {
		return id;
	}

	public int getTimeSpanIn() {
		return timeSpanIn;
	}

	public void setTimeSpanIn(int timeSpanIn) {
		this.timeSpanIn = timeSpanIn;
	}

	public int getTimeSpanOut() {
		return timeSpanOut;
	}

	public void setTimeSpanOut(int timeSpanOut) {
		this.timeSpanOut = timeSpanOut;
	}

	public String getValue() {
		return value;
	}
	
	public int getIndex() {
		return index;
	}

	Paraula() {
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them; changing one order without the
	 * other shifts every later value.
	 */
	protected Paraula(final Parcel in) {
        id = in.readInt();
        index = in.readInt();
        value = in.readString();
        timeSpanIn = in.readInt();
        timeSpanOut = in.readInt();
    }
	
	@Override
	public int describeContents() {
		// Zero declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
        dest.writeInt(index);
        dest.writeString(value);
        dest.writeInt(timeSpanIn);
        dest.writeInt(timeSpanOut);
	}
	
	public static final Creator<Paraula> CREATOR = new Creator<Paraula>() {
        @Override
        public Paraula createFromParcel(final Parcel in) {
            return new Paraula(in);
        }

        @Override
        public Paraula[] newArray(final int size) {
            return new Paraula[size];
        }
    };
}
