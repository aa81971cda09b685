/*
 * Robolectric tests that call UnityPlayerNativeActivity's methods the way the game does and read
 * back the effects. Effects are read from the stubs' recorded state (UnityPlayer.sentMessages,
 * FlurryAgent.loggedEvents, the Heyzap ready flags) and from Robolectric shadows (alarms, started
 * activities, toasts). launch, alarms and assertDailyReminder are static so that ReceiversTest can
 * reuse them. MediaProvider and WallpaperService fill in for the system's media store and
 * wallpaper service, which the tests register where they need them.
 */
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
		// These records are static lists, so without clearing them each test would see the calls
		// made by earlier tests.
		UnityPlayer.sentMessages.clear();
		FlurryAgent.loggedEvents.clear();
	}

	/**
	 * The start: a device, whose clock tells the time of day, installs the app signed, then Android
	 * creates, starts and resumes it.
	 */
	static ActivityController<UnityPlayerNativeActivity> launch() {
		Context app = RuntimeEnvironment.getApplication();
		// Sets the emulated clock to the host's wall time, so the trigger times the activity
		// computes line up with the Calendar.getInstance expectations in the tests.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Installs the app as signed by swapping a one-entry signature array into Robolectric's
		// package info for it.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { new Signature("0a0b0c") };
		// setup() runs create, start, post-create, resume and makes the window visible.
		return Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
	}

	static List<ScheduledAlarm> alarms() {
		Context app = RuntimeEnvironment.getApplication();
		// These are the alarms that are set at the moment of the call. A later launch that sets
		// nothing new leaves the same ScheduledAlarm objects here.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** A repeating wake-up alarm that broadcasts to NotifReceiver daily, first at firstAt's second. */
	static void assertDailyReminder(ScheduledAlarm alarm, Calendar firstAt) {
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(NotifReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The comparison uses whole seconds because the activity and the test read the clock at
		// different milliseconds. For example, 1000450 ms and 1000120 ms both give 1000.
		assertEquals(firstAt.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
	}

	private String[] lastMessage() {
		// Throws if no message has been sent yet.
		return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
	}

	private String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
	}

	private Intent chosen(Activity activity) {
		// Each call uses up the next started activity, which must be a chooser; the intent it
		// wraps is returned.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private String picture(int width, int height) throws Exception {
		// Writes a blank PNG into the cache, named after its size, so a second picture of the same
		// size overwrites the first.
		File file = new File(app.getCacheDir(), width + "x" + height + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** The device's MediaStore, which the host lacks: rows in memory, each row's file in the cache. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * A row's id is its index plus one, so the first insert gets id 1.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/** The rows whose _ID is the selection's argument, or all of them. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			// Only args[0] is matched against the id; the selection text is ignored, and the only
			// column is DATA.
			for (int id = 1; id <= rows.size(); id++)
				if (args == null || args[0].equals("" + id))
					cursor.addRow(new Object[] { rows.get(id - 1).getAsString(MediaStore.MediaColumns.DATA) });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Row n's file is cache/media<n>. This is why a directory made at cache/media1 makes
			// opening the first row fail.
			File file = new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment());
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Reports one row changed without storing anything.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Test
	public void launches() {
		UnityPlayerNativeActivity activity = launch().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The player view is the first child of the content view.
		assertSame(activity.mUnityPlayer, content.getChildAt(0));
		// The first message tells the Splash object which language the resources choose.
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
		// The reminder's PendingIntent carries request code 123456.
		assertEquals(123456, shadowOf(alarm.operation).getRequestCode());
		// The reminder set at launch fires first tomorrow at the top of the current hour.
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_MONTH, 1);
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);
		assertDailyReminder(alarm, expected);
		// The activity writes the notification's texts into these files. tickerText holds the
		// reminder message, while contentTitle and contentText both hold the app name.
		assertEquals(app.getString(R.string.notifikacionaporuka), file("tickerText"));
		assertEquals(app.getString(R.string.app_name), file("contentTitle"));
		assertEquals(app.getString(R.string.app_name), file("contentText"));

		launch();
		assertEquals(1, alarms().size());
		// Because it is the same object, the second launch found the alarm already set and did not
		// set it again.
		assertSame(alarm, alarms().get(0));
	}

	@Test
	public void interstitialShowsAtMostOnceIn20SecondsAndBackKeepsTheActivity() {
		UnityPlayerNativeActivity activity = launch().get();

		// The first call shows an interstitial. HeyzapAds.onBackPressed both reports that it was
		// showing and dismisses it.
		activity.EclipseInterstitialAd("");
		assertTrue("the first call shows one", HeyzapAds.onBackPressed());
		activity.EclipseInterstitialAd("");
		assertFalse("none again within 20 s", HeyzapAds.onBackPressed());

		// This passes the 20 s window by one millisecond, so the next call shows an ad again.
		ShadowLooper.idleMainLooper(20001, TimeUnit.MILLISECONDS);
		activity.EclipseInterstitialAd("");
		// With an ad showing, the activity gives Back to the ads service, which dismisses the ad;
		// the activity stays, and nothing is left for a second Back.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertFalse("Back went to the shown ad", HeyzapAds.onBackPressed());
	}

	@Test
	public void rewardedVideo() {
		UnityPlayerNativeActivity activity = launch().get();

		// The first check reports "nema" because no video has been fetched yet. The check must
		// fetch one, since the next check reports "ima".
		activity.ImaLiVideoReward("");
		assertArrayEquals(new String[] { "Chartboost", "IZ_AS_DaLiImaVideo", "nema" }, lastMessage());
		activity.ImaLiVideoReward("");
		assertEquals("ima", lastMessage()[2]);

		activity.EclipseRewardVideo("");
		// Within the first 18 s, the ready video is not displayed, so it stays available.
		assertTrue("no video in the first 18 s", IncentivizedAd.isAvailable());
		ShadowLooper.idleMainLooper(18001, TimeUnit.MILLISECONDS);
		// After 18 s it is displayed: the video is used up and an ad is showing.
		activity.EclipseRewardVideo("");
		assertFalse(IncentivizedAd.isAvailable());
		assertTrue(HeyzapAds.onBackPressed());
		// A video fetched right after the last display stays unshown, because 18 s have not passed
		// since that display.
		IncentivizedAd.fetch();
		activity.EclipseRewardVideo("");
		assertTrue("at most one in 18 s", IncentivizedAd.isAvailable());
	}

	@Test
	public void detectsTheMarketFromTheInstaller() {
		UnityPlayerNativeActivity activity = launch().get();

		// With no installer recorded and no other store installed, the market defaults to
		// googleplay.
		activity.DetaktujMarket();
		assertArrayEquals(new String[] { "GlavniGameObject", "MarketJe", "googleplay" }, lastMessage());
		PackageInfo store = new PackageInfo();
		store.packageName = "com.sec.android.app.samsungapps";
		// An installed Samsung store counts even though the Samsung store did not install the app.
		shadowOf(app.getPackageManager()).installPackage(store);
		activity.DetaktujMarket();
		assertEquals("samsung", lastMessage()[2]);
		// An installer set to Amazon takes priority over the installed Samsung store, which stays
		// installed for the rest of the test.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
		activity.DetaktujMarket();
		assertEquals("amazon", lastMessage()[2]);
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.sec.android.app.samsungapps");
		activity.DetaktujMarket();
		assertEquals("samsung", lastMessage()[2]);
		// The Play Store as installer gives googleplay even though the Samsung store is still on
		// the device.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		activity.DetaktujMarket();
		assertEquals("googleplay", lastMessage()[2]);
	}

	@Test
	public void sharesTheStoreLink() {
		UnityPlayerNativeActivity activity = launch().get();
		String link = "https://play.google.com/store/apps/details?id=" + app.getString(R.string.ime_paketa);

		// The image path does not appear in what is shared: the chooser carries plain text made of
		// the app name, a space and the store link.
		activity.Share("/sdcard/shot.png");
		Intent shared = chosen(activity);
		assertEquals("text/plain", shared.getType());
		assertEquals(app.getString(R.string.app_name) + " " + link, shared.getStringExtra(Intent.EXTRA_TEXT));
		activity.Share2("");
		// Share2 shares the link alone.
		assertEquals(link, chosen(activity).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sharesAPhotoAtHalfSize() throws Exception {
		// The provider must be registered before the share inserts its row.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		UnityPlayerNativeActivity activity = launch().get();
		// The first row's file can't be written, so the store refuses the photo and nothing is shared.
		new File(app.getCacheDir(), "media1").mkdirs();
		activity.SharePhoto(picture(100, 60));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// This second share inserts row 2, whose cache file can be written.
		activity.SharePhoto(picture(100, 60));
		Intent shared = chosen(activity);
		assertEquals("image/*", shared.getType());
		Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
		try (InputStream stored = app.getContentResolver().openInputStream(stream)) {
			Bitmap half = BitmapFactory.decodeStream(stored);
			// The 100 by 60 picture is stored at half size, 50 by 30.
			assertEquals(50, half.getWidth());
			assertEquals(30, half.getHeight());
		}
	}

	@Test
	public void logsAnalyticsEvents() {
		UnityPlayerNativeActivity activity = launch().get();

		activity.callFlurry("menu***play");
		activity.callFlurry_single("level_won");
		// "menu***play" is split at *** into the event name and a "click" parameter, and the stub
		// logs the map as {click=play}.
		assertEquals("menu {click=play}", FlurryAgent.loggedEvents.get(0));
		assertEquals("level_won", FlurryAgent.loggedEvents.get(1));
		// A string without the *** separator throws NoSuchElementException.
		try {
			activity.callFlurry("menu");
			fail();
		} catch (NoSuchElementException expected) {
		}
	}

	@Test
	public void opensTheLikePage() {
		UnityPlayerNativeActivity activity = launch().get();

		activity.FaceLike("https://www.facebook.com/page");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://www.facebook.com/page"), view.getData());
	}

	@Test
	public void toastsByTheNetwork() {
		UnityPlayerNativeActivity activity = launch().get();

		// Robolectric's default active network counts as online, so the first text is shown.
		activity.CheckFaceShare("shared", "offline");
		assertEquals("shared", ShadowToast.getTextOfLatestToast());
		// With no active network, the second text is shown instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.CheckFaceShare("shared", "offline");
		assertEquals("offline", ShadowToast.getTextOfLatestToast());
		activity.CheckWallpaper("wallpaper");
		assertEquals("wallpaper", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The device's wallpaper service: Robolectric's own shadow of it needs a class that SDK 35
	 * lacks, so this one stands in for it and keeps the bitmap that is set.
	 */
	@Implements(WallpaperManager.class)
	public static class WallpaperService {
		/**
		 * This is static so the test can read the bitmap the activity set; the test resets it
		 * because the value outlives a test.
		 */
		static Bitmap wallpaper;

		@Implementation
		protected void setBitmap(Bitmap bitmap) {
			wallpaper = bitmap;
		}
	}

	@Test
	@Config(shadows = WallpaperService.class)
	public void setsTheWallpaper() throws Exception {
		WallpaperService.wallpaper = null;
		UnityPlayerNativeActivity activity = launch().get();

		// A missing file sets no wallpaper.
		activity.Wallpaper(app.getCacheDir() + "/missing.png");
		assertNull(WallpaperService.wallpaper);
		// The lowercase wallpaper sets the picture at its own size.
		activity.wallpaper(picture(40, 30));
		assertEquals(40, WallpaperService.wallpaper.getWidth());
		// Wallpaper scales the picture to the display's size before setting it.
		activity.Wallpaper(picture(40, 30));
		Bitmap set = WallpaperService.wallpaper;
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, set.getWidth());
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, set.getHeight());
		assertEquals("Wallpaper Changed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void picksAnImageForTheGame() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// The documents provider answers the picked document's query with a cursor, as a device's does.
		Robolectric.setupContentProvider(MediaProvider.class, "com.android.providers.media.documents");
		UnityPlayerNativeActivity activity = launch().get();
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, picture(600, 1000));
		// This is the media store's first row, so its URI ends in /1 and its DATA is the 600 by
		// 1000 picture.
		Uri media = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

		activity.pickImage();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		int sent = UnityPlayer.sentMessages.size();
		// A cancelled pick sends Unity nothing.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertEquals(sent, UnityPlayer.sentMessages.size());

		// Request code 3 with a media document whose id is image:1 resolves to row 1's file.
		assertPicked(activity, 3, Uri.parse("content://com.android.providers.media.documents/document/image%3A1"));
		// Request code 150 with the plain media URI reaches the same file.
		assertPicked(activity, 150, media);
		// A download's document id matches no media row, with or without a colon: its own path is read.
		Robolectric.setupContentProvider(MediaProvider.class, "com.android.providers.downloads.documents");
		// This provider is a new instance, so this insert is its own row 1.
		app.getContentResolver().insert(Uri.parse("content://com.android.providers.downloads.documents/document"), row);
		assertPicked(activity, 3, Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A7"));
		assertPicked(activity, 3, Uri.parse("content://com.android.providers.downloads.documents/document/7"));
		// A cloud photo has no file path, so Unity is sent nothing, as for a cancelled pick.
		Robolectric.setupContentProvider(MediaProvider.class, "com.google.android.apps.photos.contentprovider");
		// The row has no DATA, so no file path can be read for it.
		Uri cloud = app.getContentResolver().insert(Uri.parse("content://com.google.android.apps.photos.contentprovider/0"), new ContentValues());
		activity.onActivityResult(150, Activity.RESULT_OK, new Intent().setData(cloud));
		// The four successful picks each sent one message; the cancelled pick and the cloud pick
		// sent none.
		assertEquals(sent + 4, UnityPlayer.sentMessages.size());
	}

	private void assertPicked(UnityPlayerNativeActivity activity, int requestCode, Uri picked) {
		// Every pick is saved to this one fixed path, so the old file is deleted first to keep a
		// previous pick's output from passing the check.
		String saved = Environment.getExternalStorageDirectory() + "/myimage01.jpg";
		new File(saved).delete();
		activity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(picked));
		BitmapFactory.Options jpeg = new BitmapFactory.Options();
		BitmapFactory.decodeFile(saved, jpeg);
		assertEquals("image/jpeg", jpeg.outMimeType);
		// The saved JPEG is always 1024 by 716, whatever the size of the source.
		assertEquals(1024, jpeg.outWidth);
		assertEquals(716, jpeg.outHeight);
		assertArrayEquals(new String[] { "Komunikacija", "PutanjaSlike", saved }, lastMessage());
	}

	@Test
	public void savesToTheGalleryAndReadsThePathBack() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		UnityPlayerNativeActivity activity = launch().get();

		activity.SaveToGallery("/sdcard/card.jpg");
		assertEquals("Saved to gallery.", ShadowToast.getTextOfLatestToast());
		Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
		// getRealPathFromURI reads the DATA column of row 1 back through the provider's query.
		assertEquals("/sdcard/card.jpg", activity.getRealPathFromURI(row));
		try (Cursor all = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			// Exactly one row was inserted.
			assertEquals(1, all.getCount());
		}
	}

	@Test
	public void thePlayerGetsTheLifecycleAndInput() {
		ActivityController<UnityPlayerNativeActivity> controller = launch();
		UnityPlayerNativeActivity activity = controller.get();
		UnityPlayer player = mock(UnityPlayer.class);
		// The mock replaces the player after launch, so only the calls made from here on are
		// counted.
		activity.mUnityPlayer = player;
		// A key event that carries characters rather than a key code.
		KeyEvent text = new KeyEvent(0, "hi", 0, 0);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		Configuration config = new Configuration();

		// Together with the pause at the end, this gives the two pause calls. The resume during
		// launch went to the real player, so only one resume is counted.
		controller.pause().resume();
		activity.onWindowFocusChanged(true);
		activity.onConfigurationChanged(config);
		activity.dispatchKeyEvent(text);
		activity.dispatchKeyEvent(down);
		activity.dispatchKeyEvent(up);
		activity.onTouchEvent(touch);
		// The touch is sent through both methods, which is why it is injected twice.
		activity.onGenericMotionEvent(touch);
		// Destroy is what makes the activity call quit on the player.
		controller.pause().stop().destroy();
		verify(player, times(2)).pause();
		verify(player).resume();
		verify(player).windowFocusChanged(true);
		verify(player).configurationChanged(config);
		verify(player).injectEvent(text);
		verify(player).injectEvent(down);
		verify(player).injectEvent(up);
		verify(player, times(2)).injectEvent(touch);
		verify(player).quit();
	}
}
