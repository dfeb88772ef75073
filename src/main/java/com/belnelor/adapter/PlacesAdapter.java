package com.belnelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belnelor.model.BelnelorPlaces;

import java.util.Map;

/**
 * Places where the player can check in a score: name and area, and under it whether the player's
 * score beats the place's best score (a place with no score is free to capture).
 */
public class PlacesAdapter extends SimpleAdapter {
	private final BelnelorPlaces places;
	private final long scoreValue;

	public PlacesAdapter(Context context, BelnelorPlaces places, int resource, String[] from, int[] to, long scoreValue) {
		super(context, places, resource, from, to);
		this.places = places;
		this.scoreValue = scoreValue;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TextView detail = (TextView) row.findViewById(android.R.id.text2);
		if (detail != null) {
			Map<String, String> place = places.get(position);
			long best = bestScore(place.get("score"));
			String area = place.get("area") == null ? "" : place.get("area");
			String verdict = best <= 0 ? "Uncaptured: your " + scoreValue + " takes it"
					: scoreValue > best ? "Best " + best + ": your " + scoreValue + " takes it"
					: "Best " + best + ": beat it to capture";
			detail.setText(area.length() > 0 ? area + "\n" + verdict : verdict);
		}
		return row;
	}

	private static long bestScore(String score) {
		try {
			return score == null ? 0 : Long.parseLong(score.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
