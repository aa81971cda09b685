package com.alvatro.wedding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void clearRecords() {
		UnityPlayer.sentMessages.clear();
		FlurryAgent.loggedEvents.clear();
	}

	/**
	 * The start: a device, whose clock tells the time of day, installs the app signed, then Android
	 * creates, starts and resumes it.
	 */
	static ActivityController<UnityPlayerNativeActivity> launch() {
		Context app = RuntimeEnvironment.getApplication();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { new Signature("0a0b0c") };
		return Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
	}

	static List<ScheduledAlarm> alarms() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private String[] lastMessage() {
		return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
	}

	private String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
	}

	@Test
	public void launches() {
		UnityPlayerNativeActivity activity = launch().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.mUnityPlayer, content.getChildAt(0));
		assertArrayEquals(new String[] { "Splash", "Lokalizacija", app.getString(R.string.kojijejezik) },
				UnityPlayer.sentMessages.get(0));
		assertEquals(1, alarms().size());
		System.out.println("UnityPlayerNativeActivity is up: the player is its content view, Splash got "
				+ app.getString(R.string.kojijejezik) + ", the daily reminder is set.");
	}

	@Test
	public void launchSetsTheDailyReminderOnce() throws Exception {
		launch();

		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(123456, shadowOf(alarm.operation).getRequestCode());
		assertEquals(NotifReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_MONTH, 1);
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);
		assertEquals(expected.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
		assertEquals(app.getString(R.string.notifikacionaporuka), file("tickerText"));
		assertEquals(app.getString(R.string.app_name), file("contentTitle"));
		assertEquals(app.getString(R.string.app_name), file("contentText"));

		launch();
		assertEquals(1, alarms().size());
		assertSame(alarm, alarms().get(0));
	}

	@Test
	public void interstitialShowsAtMostOnceIn20SecondsAndBackKeepsTheActivity() {
		UnityPlayerNativeActivity activity = launch().get();

		activity.EclipseInterstitialAd("");
		assertTrue("the first call shows one", HeyzapAds.onBackPressed());
		activity.EclipseInterstitialAd("");
		assertFalse("none again within 20 s", HeyzapAds.onBackPressed());

		ShadowLooper.idleMainLooper(20001, TimeUnit.MILLISECONDS);
		activity.EclipseInterstitialAd("");
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertFalse("Back went to the shown ad", HeyzapAds.onBackPressed());
	}

	@Test
	public void rewardedVideo() {
		UnityPlayerNativeActivity activity = launch().get();

		activity.ImaLiVideoReward("");
		assertArrayEquals(new String[] { "Chartboost", "IZ_AS_DaLiImaVideo", "nema" }, lastMessage());
		activity.ImaLiVideoReward("");
		assertEquals("ima", lastMessage()[2]);

		activity.EclipseRewardVideo("");
		assertTrue("no video in the first 18 s", IncentivizedAd.isAvailable());
		ShadowLooper.idleMainLooper(18001, TimeUnit.MILLISECONDS);
		activity.EclipseRewardVideo("");
		assertFalse(IncentivizedAd.isAvailable());
		assertTrue(HeyzapAds.onBackPressed());
		IncentivizedAd.fetch();
		activity.EclipseRewardVideo("");
		assertTrue("at most one in 18 s", IncentivizedAd.isAvailable());
	}
}
