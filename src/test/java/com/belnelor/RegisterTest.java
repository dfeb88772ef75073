/*
 * Walks a guest through registration. RegisterActivity loads step 1 with the guest's id, and the
 * page interface then moves to step 2, where the date, gender and chat pickers write their choices
 * back into the page as javascript: URLs. The host submits step 3 to the backend as the page
 * would, and step3 then stores the new member and finishes the screen. The member's login that
 * follows is expected to log analytics values taken from the backend.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.selvevel.android.turbocricketpro.GameActivity;
import com.selvevel.android.turbocricketpro.Play;

/** A guest registers through the step pages. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void stepsPickersAndPostRegisterSaveTheMember() throws Exception {
		GameActivity game = Play.launch();
		SdkRun.waitFor(() -> SdkRun.prefs(game).getString(BelnelorConstants.PREF_PLAYER_ID, "").length() > 0);
		String id = SdkRun.prefs(game).getString(BelnelorConstants.PREF_PLAYER_ID, "");

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, new Intent(game, RegisterActivity.class)).setup().get();
		WebView web = (WebView) reg.findViewById(R.id.webview);
		assertEquals(BelnelorConstants.JABBER_URL_REG_STEP1 + "?utype=guest&player_id=" + id + "&game_id=1", shadowOf(web).getLastLoadedUrl());
		// Another site is handed to the browser, and the view keeps its step 1 URL, as the next
		// check shows.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/"); // another site: the browser
		assertEquals(Intent.ACTION_VIEW, shadowOf(reg).getNextStartedActivity().getAction());
		assertEquals(BelnelorConstants.JABBER_URL_REG_STEP1 + "?utype=guest&player_id=" + id + "&game_id=1", shadowOf(web).getLastLoadedUrl());
		RegisterActivity.JavaScriptInterface page = (RegisterActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");

		String name = "reg" + System.nanoTime() % 1000000;
		// step2 appends the given query string unchanged to the step 2 URL.
		page.step2("?player_id=" + id + "&username=" + name + "&password=pw1");
		ShadowLooper.idleMainLooper();
		String step2 = shadowOf(web).getLastLoadedUrl();
		assertEquals(BelnelorConstants.JABBER_URL_REG_STEP2 + "?player_id=" + id + "&username=" + name + "&password=pw1", step2);
		// The step 2 page is fetched from the backend by the host to confirm that it exists there.
		assertTrue(SdkRun.page(step2).contains("About you"));

		page.showCalender();
		ShadowLooper.idleMainLooper();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is written to the page as May, giving
		// "2000-5-6 " with its trailing space.
		date.updateDate(2000, 4, 6);
		// Pressing the positive button runs the date-set listener, which loads setDOB into the
		// page.
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		assertEquals("javascript:setDOB(\"2000-5-6 \")", shadowOf(web).getLastLoadedUrl());
		page.showGender();
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("javascript:setGender(\"Girl\")", shadowOf(web).getLastLoadedUrl());
		page.showChatWish();
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("javascript:setChatWish(\"No\")", shadowOf(web).getLastLoadedUrl());
		SdkRun.page(BelnelorConstants.JABBER_URL_REG_STEP3 + "?player_id=" + id + "&dob=2000-5-6&gender=Girl&chat=No"); // the page's finish()

		// The argument is "registered&" followed by id, name and password separated by commas, and
		// those values are what end up in the preferences.
		page.step3("registered&" + id + "," + name + ",pw1");
		// The test expects result code 1 from a finished registration, the same code a successful
		// login sets.
		assertEquals(1, shadowOf(reg).getResultCode());
		assertTrue(reg.isFinishing());
		assertEquals(name, SdkRun.prefs(game).getString(BelnelorConstants.PREF_BELNELOR_ID, ""));
		assertEquals("pw1", SdkRun.prefs(game).getString(BelnelorConstants.PREF_PASSWORD, ""));
		assertEquals("member", SdkRun.prefs(game).getString(BelnelorConstants.PREF_USER_TYPE, ""));
		// the member's login: the backend's age and gender cookies reach analytics
		SdkRun.waitFor(() -> ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("gender 0")));
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.matches("age 2[56]")));
	}
}
