package com.belnelor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost keeps the tab specs but puts no indicator into the TabWidget (afkag hides indicator 0) and starts
 * no tab activity: this one moves each indicator into the TabWidget; a test starts the tab's activity itself.
 */
@Implements(TabHost.class)
public class TabsShadow extends ShadowTabHost {
	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		View indicator = ((ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
		((ViewGroup) indicator.getParent()).removeView(indicator);
		getTabWidget().addView(indicator);
	}
}
