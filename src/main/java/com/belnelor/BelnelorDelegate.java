package com.belnelor;

/** Implemented by the game: starts a challenge to beat a score in a game mode. */
public interface BelnelorDelegate {
	void startChallenge(long score, String mode_id);
}
