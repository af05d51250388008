/*
 * Holds two posting flags, both false at first, that record whether a message has been posted to
 * each of two social services.
 */
package com.lorlezo.dataModel;

public class MessagePosted {
	
	private boolean facebook = false;
	private boolean twitter = false;

	public MessagePosted() {
		
	}
	
	public boolean isPosteInFacebook() {
		return facebook;
	}
	
	public void setFacebook(boolean facebook) {
		this.facebook = facebook;
	}
	
	public boolean isPosteInTwitter() {
		return twitter;
	}
	public void setTwitter(boolean twitter) {
		this.twitter = twitter;
	}
	
}
