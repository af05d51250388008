/*
 * Immutable ranking row: all three fields are final and set once in the constructor, and the
 * getters only read them back.
 */
package com.lorlezo.dataModel;

/**
 * A ranking row: name, score and the row's id.
 */
public class RankingInfo {

	private final String userName;
	private final int userScore;
	private final int userId;

	public RankingInfo(String userName, int userScore, int userId) {
		this.userName = userName;
		this.userScore = userScore;
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getUserScore() {
		return userScore;
	}

	public int getUserId() {
		return userId;
	}
}
