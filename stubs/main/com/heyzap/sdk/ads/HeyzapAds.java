/*
 * Stand-in for the Heyzap ads service, which is not served: no ad is fetched or drawn. An ad that
 * is fetched becomes ready, and one that is displayed is shown until Back dismisses it.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public final class HeyzapAds {
	static boolean adShowing;

	/** Starts the service afresh: nothing fetched, nothing showing. */
	public static void start(String publisherId, Activity activity) {
		adShowing = false;
		IncentivizedAd.ready = false;
		InterstitialAd.ready.clear();
	}

	/** True when a shown ad took the Back key, which dismisses it. */
	public static boolean onBackPressed() {
		boolean took = adShowing;
		adShowing = false;
		return took;
	}
}
