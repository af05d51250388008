/*
 * Holds a start and an end time as doubles and turns a count of seconds into whole hours, total
 * minutes or leftover seconds.
 */
package com.lorlezo.util;

public class TimeUtils {

	private double startTime;
	private double endTime;

	public TimeUtils(double startTime, double endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getRemainingTime() {
		// Both times are cut to long before subtracting, so 10.9 and 3.2 give 7.
		long diferencia = (long)getEndTime() - (long)getStartTime();
		return diferencia;		
	}
	
	public int getHourFromTimestamp(double timestamp) {
		return (int) timestamp/3600;
	}
	
	public int getMinuteFromTimestamp(long timestamp) {
		// Returns total minutes, not the minute within the hour: 7265 gives 121 here, 2 from the
		// hour method and 5 from the seconds method.
		return (int) timestamp/60;			
	}
	
	public int getSecondsFromTimestamp(long timestamp) {
		return (int) timestamp % 60;
	}

	public double getEndTime() {
		return endTime;
	}

	public void setEndTime(double endTime) {
		this.endTime = endTime;
	}

	public double getStartTime() {
		return startTime;
	}

	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}
	
	
}
