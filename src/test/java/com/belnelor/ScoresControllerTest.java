package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnelor.data.ScoresController;
import com.belnelor.model.Score;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The leaderboard answer the map and the challenges rest on: one list per place, its leader first. */
@RunWith(RobolectricTestRunner.class)
public class ScoresControllerTest {

	@Test
	public void placesKeepTheirLeaderFirstAndAFreePlaceAnEmptyName() {
		ScoresController scores = new ScoresController();
		scores.init("{\"results\":[[{\"username\":\"ann\",\"score\":\"90\",\"place_name\":\"Oval\",\"latitude\":\"1.5\"},{\"username\":\"bob\",\"score\":\"40\"}],"
				+ "[{\"username\":\"\",\"score\":\"0\",\"place_name\":\"Green\",\"avatar_url\":null}],[]]}");
		List<ArrayList<Score>> places = scores.findAll();
		assertEquals(2, places.size()); // a place without scores is no place
		assertEquals("ann", places.get(0).get(0).username);
		assertEquals("1.5", places.get(0).get(0).latitude);
		assertEquals(2, places.get(0).size());
		assertEquals("", places.get(1).get(0).username);
		assertEquals("", places.get(1).get(0).avatar_url);
		assertEquals("", places.get(1).get(0).place_ref); // missing: empty, never null (the map dereferences it)
	}

	@Test
	public void noAnswerOrAnUnreadableOneGivesNoPlaces() {
		ScoresController scores = new ScoresController();
		scores.init(null);
		assertTrue(scores.findAll().isEmpty());
		scores.init("<html>Bad gateway</html>");
		assertTrue(scores.findAll().isEmpty());
	}
}
