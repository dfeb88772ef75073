package com.belnelor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The SDK's settings (chat connection and sign-in prompt), stored where the SDK and the chat service read them. */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Belnelor.getInstance().getContext() == null) {
			Belnelor.getInstance().setContext(getApplicationContext());
		}
		getPreferenceManager().setSharedPreferencesName("com.belnelor");
		addPreferencesFromResource(Belnelor.getInstance().getParcelManager().getIdentifier("belnelor_preferences", "xml"));
	}
}
