/* Stand-in for Heyzap's rewarded video: see HeyzapAds. */
package com.heyzap.sdk.ads;

import android.app.Activity;

public final class IncentivizedAd {
	static boolean ready;

	public static void fetch() {
		// Ready at once here; the real SDK reports ready only after its network fetch completes.
		ready = true;
	}

	public static boolean isAvailable() {
		return ready;
	}

	public static void display(Activity activity) {
		if (ready) {
			ready = false;
			HeyzapAds.adShowing = true;
		}
	}
}
