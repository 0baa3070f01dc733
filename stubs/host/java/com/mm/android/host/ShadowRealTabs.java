package com.mm.android.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.TabActivity;
import android.widget.TabHost;

/**
 * Tabs as the phone has them: Robolectric's own TabActivity and TabHost shadows keep a detached
 * tab host that starts no tab activity; these shadows, listed in robolectric.properties, take their
 * place and let the framework's real TabActivity, TabHost and TabSpec run.
 */
public class ShadowRealTabs {
	@Implements(TabActivity.class)
	public static class ShadowRealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class ShadowRealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
