/*
 * A plain holder for one leaderboard entry, with every value kept as text.
 */
package com.belnelor.model;

import java.io.Serializable;

/** One score at a place, as the leaderboard and score submission use it. */
public class Score implements Serializable {
	private static final long serialVersionUID = 1L;
	public String distance;
	public String id;
	public String latitude;
	public String location;
	public String longitude;
	public String mode_id;
	public String place_name;
	public String place_ref;
	public String score;
	public String user_id;
	public String username;
	public String avatar_url;

	@Override
	public String toString() {
		// Used for logging. It leaves out user_id, location, distance and avatar_url, and any
		// unset field prints as null.
		return "Score[id=" + id + ", user=" + username + ", score=" + score + ", mode=" + mode_id + ", place="
				+ place_name + " (" + place_ref + ") at " + latitude + "," + longitude + "]";
	}
}
