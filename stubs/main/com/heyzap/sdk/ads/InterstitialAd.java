/* Stand-in for Heyzap's interstitial, one ad ready at most for each tag: see HeyzapAds. */
package com.heyzap.sdk.ads;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class InterstitialAd {
	static final Set<String> ready = new HashSet<String>();

	public static void fetch(String tag) {
		// The ad is ready at once, unlike Heyzap's networked fetch.
		ready.add(tag);
	}

	public static boolean isAvailable(String tag) {
		return ready.contains(tag);
	}

	public static void display(Activity activity, String tag) {
		if (ready.remove(tag))
			HeyzapAds.adShowing = true;
	}
}
