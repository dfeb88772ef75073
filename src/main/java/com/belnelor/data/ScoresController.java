/*
 * Turns a leaderboard JSON body into places, each a list of Score objects kept in body order. init
 * must run before findAll, and each call replaces the previous result. findAll returns the live
 * list, which the next init clears in place.
 */
package com.belnelor.data;

import android.util.Log;

import com.belnelor.model.Score;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the leaderboard answer {"results":[[{score}, ...], ...]}: one list of scores per place,
 * the first being the place's leader. A missing or malformed body gives no places.
 */
public class ScoresController {
	private final List<ArrayList<Score>> places = new ArrayList<ArrayList<Score>>();

	public void init(String body) {
		places.clear();
		if (body == null) {
			return;
		}
		try {
			// Only the JSONObject constructor and getJSONArray can throw here, and they do so
			// before anything is added. Bad JSON or a missing "results" therefore leaves places
			// empty.
			JSONArray results = new JSONObject(body).getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				// Non-array entries are skipped, as are scores that are not objects. A place with
				// no usable score is dropped, so an index in places may differ from the same
				// place's index in results.
				JSONArray placeScores = results.optJSONArray(i);
				if (placeScores == null) {
					continue;
				}
				ArrayList<Score> scores = new ArrayList<Score>();
				for (int j = 0; j < placeScores.length(); j++) {
					JSONObject obj = placeScores.optJSONObject(j);
					if (obj != null) {
						scores.add(toScore(obj));
					}
				}
				if (!scores.isEmpty()) {
					places.add(scores);
				}
			}
		} catch (JSONException e) {
			Log.e("Belnelor", "[ScoresController] Unreadable leaderboard: " + e.getMessage());
		}
	}

	public List<ArrayList<Score>> findAll() {
		return places;
	}

	private static Score toScore(JSONObject obj) {
		Score s = new Score();
		s.id = text(obj, "id");
		s.user_id = text(obj, "user_id");
		s.username = text(obj, "username");
		s.score = text(obj, "score");
		s.mode_id = text(obj, "mode_id");
		s.latitude = text(obj, "latitude");
		s.longitude = text(obj, "longitude");
		s.place_ref = text(obj, "place_ref");
		s.place_name = text(obj, "place_name");
		s.location = text(obj, "location");
		s.distance = text(obj, "distance");
		s.avatar_url = text(obj, "avatar_url");
		return s;
	}

	private static String text(JSONObject obj, String key) {
		// A missing key and JSON null both give "". Numbers become text, so 1200 gives "1200".
		return obj.isNull(key) ? "" : obj.optString(key, "");
	}
}
