package com.belnelor;

import android.app.Activity;

/** Content of the hidden placeholder tab 0 of the tab screen: shows nothing. */
public class DummyActivity extends Activity {
}
