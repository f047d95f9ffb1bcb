package com.quatabex.weedfarm;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for the shop's tabs: Robolectric's own shadows of TabHost and its TabSpec fake
 * them (in a dialog the labels land on the TabHost and the content never switches). These empty
 * shadows, named in robolectric.properties, take their place, so Android's own TabHost code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
