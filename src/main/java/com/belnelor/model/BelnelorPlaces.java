package com.belnelor.model;

import java.util.ArrayList;
import java.util.HashMap;

/** Nearby places, each a map with place_name, area, score, ref, id, lat and lon. */
public class BelnelorPlaces extends ArrayList<HashMap<String, String>> {
	private static final long serialVersionUID = 1L;
}
