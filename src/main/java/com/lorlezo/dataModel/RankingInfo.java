package com.lorlezo.dataModel;

/**
 * Una fila del ranquing: nom, puntuacio i id de la fila.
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
