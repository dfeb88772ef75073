package com.belnelor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

/**
 * Robolectric's TabHost (it starts no tab activities) with each tab's indicator put in the TabWidget, where the
 * framework puts it and where afkag looks for it.
 */
@Implements(TabHost.class)
public class TabWidgetHost extends ShadowTabHost {
	@Override
	@Implementation
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		View indicator = ((ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
		((ViewGroup) indicator.getParent()).removeView(indicator);
		getTabWidget().addView(indicator);
	}
}
