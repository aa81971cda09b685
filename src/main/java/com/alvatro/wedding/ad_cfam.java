package com.alvatro.wedding;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;

public class ad_cfam {
	// The network whose interstitial is fetched and shown next.
	public static String nextIntAd;
	// The activity the ads show on.
	public static Activity appActivity;

	/**
	 * Starts the ads service on appActivity and fetches the first interstitial for nextIntAd, then
	 * starts the analytics agent that the activity's events are logged to.
	 */
	public static void Init_ADS(Context context) {
		String heyzapPublisherID = "YOUR_HEYZAP_PUBLISHER_ID";
		String flurryAnalyticsID = "YOUR_FLURRY_API_KEY";

		// Init_ADS reads appActivity and nextIntAd, so both must be set before it runs.
		HeyzapAds.start(heyzapPublisherID, appActivity);
		InterstitialAd.fetch(nextIntAd);

		FlurryAgent.init(context, flurryAnalyticsID);
	}

	/**
	 * Shows the interstitial that is ready for nextIntAd, if any, then makes the given network the
	 * next one and fetches for it.
	 */
	public static void show_next_Int(String network) {
		// This shows only the ad fetched earlier for the old network. The new network is fetched
		// after, so its ad can show on the next call at the soonest.
		if (InterstitialAd.isAvailable(nextIntAd)) {
			InterstitialAd.display(appActivity, nextIntAd);
		}

		nextIntAd = network;
		InterstitialAd.fetch(nextIntAd);
	}
}
