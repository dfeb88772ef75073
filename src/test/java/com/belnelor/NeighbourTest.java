/*
 * Lists the backend players near the device in NeighbourActivity and opens a profile on tap.
 * Players are placed a small or a large distance from the test's random fix, and only the near
 * ones are expected in the list. A second screen, opened while signed out, is fed a login result,
 * and its list must then fill to the same size.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BelnelorBackend;

/** The players near the device, listed from the backend; a tap opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class NeighbourTest {

	@Test
	public void neighboursAreListedAndOpenTheirProfile() {
		// SdkRun.game gives the device a random fix, latitude 20 to 50 and longitude 10 to 40, so
		// players from other tests are not nearby.
		SdkRun.game();
		SdkRun.member("nbr");
		String ann = SdkRun.name("ann"), bob = SdkRun.name("bob");
		BelnelorBackend.start().addPlayer(ann, "pw", "female", SdkRun.lat + 0.01, SdkRun.lon);
		BelnelorBackend.start().addPlayer(bob, "pw", "male", SdkRun.lat, SdkRun.lon - 0.02);
		// Three degrees of latitude away, this player must be missing from the list.
		BelnelorBackend.start().addPlayer(SdkRun.name("far"), "pw", "male", SdkRun.lat + 3, SdkRun.lon);

		NeighbourActivity screen = Robolectric.buildActivity(NeighbourActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.neighbour_list_view);
		SdkRun.waitFor(() -> list.getAdapter() != null);
		// A TreeSet makes the comparison independent of the order in which the backend returns
		// rows.
		Set<String> rows = new TreeSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			HashMap<?, ?> row = (HashMap<?, ?>) list.getAdapter().getItem(i);
			rows.add(row.get("username") + " " + row.get("sex") + " online=" + row.get("online"));
		}
		assertEquals(new TreeSet<>(java.util.Arrays.asList(ann + " female online=true", bob + " male online=true")), rows);

		// With exactly two rows, a row 0 that is not ann means ann is at row 1.
		int annRow = ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("username").equals(ann) ? 0 : 1;
		list.performItemClick(null, annRow, annRow);
		assertEquals(ann, SdkRun.started(screen, ProfilesActivity.class).getStringExtra("username"));

		Belnelor.getInstance().setLoggedIn(false); // opened signed out: the list comes once the login returns
		NeighbourActivity again = Robolectric.buildActivity(NeighbourActivity.class).setup().get();
		// The intent that started LoginActivity is answered with result code 1, the same code a
		// successful login sets.
		org.robolectric.Shadows.shadowOf(again).receiveResult(SdkRun.started(again, LoginActivity.class), 1, null);
		ListView list2 = again.findViewById(R.id.neighbour_list_view);
		// The second list must grow to the first list's count, two rows, once the login result
		// arrives.
		SdkRun.waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == list.getAdapter().getCount());
	}
}
