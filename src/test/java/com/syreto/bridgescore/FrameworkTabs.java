package com.syreto.bridgescore;

import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test configuration (robolectric.properties): these shadows add no behaviour, so that the
 * framework's own TabActivity, TabHost and TabSpec code starts the tabs' activities as a device does.
 */
public final class FrameworkTabs {
	@Implements(TabActivity.class)
	public static class TabActivityCode extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class TabHostCode extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecCode {
	}

	/** Launching an activity asks this on SDK 35; under Robolectric no intent is a sandbox one. */
	@Implements(SdkSandboxActivityAuthority.class)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
