/*
 * Runs the Unity player inside a NativeActivity: onCreate builds a full-screen UnityPlayer view,
 * and the lifecycle, focus, configuration, key and touch callbacks are passed on to it. Public
 * methods take String arguments and do platform work for the game: ad display throttled by
 * timestamps held in fields, analytics events, share and view intents, toasts, wallpapers and
 * gallery inserts. Several of them report back to named Unity objects through
 * UnityPlayer.UnitySendMessage. Image picking takes two steps: pickImage starts a picker with a
 * request code, and onActivityResult turns the result into a file path and hands it to SrediSliku,
 * which writes a landscape JPEG and sends its path to Unity.
 */
package com.alvatro.wedding;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class UnityPlayerNativeActivity extends NativeActivity {
	/**
	 * The player view created in onCreate; the lifecycle and input overrides below use it and rely
	 * on onCreate having set it.
	 */
	protected UnityPlayer mUnityPlayer;
	/**
	 * When true, ZakaziNotifikaciju schedules a one-minute repeating alarm instead of the daily
	 * one.
	 */
	boolean testNotifikacija = false;

	/**
	 * Set in onCreate from UnityPlayer.currentActivity; makeToast and SaveToGallery use it as
	 * their Context.
	 */
	private Activity _activity;

	/**
	 * Time in milliseconds of the last interstitial request that passed the gate; it starts at 0,
	 * so the first EclipseInterstitialAd call always passes the 20 second check.
	 */
	private long lastUpdate;
	/**
	 * Time of the last rewarded video attempt; onCreate sets it to the creation time, so
	 * EclipseRewardVideo does nothing during the first 18 seconds after creation.
	 */
	private long lastUpdateVideo;

	private String author_id;

	AlarmManager am;
	Bitmap bit;
	boolean postavljeno;
	int slucaj;

	/**
	 * Shows a rewarded video at most once per 18 seconds; the argument is not read. The gate is
	 * tested and lastUpdateVideo is updated on the UI thread, and the timestamp moves even when no
	 * ad is available, so after a passing call at t a call at t+10 s is ignored and the next try
	 * must come after t+18 s.
	 */
	public void EclipseRewardVideo(String nesto) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				long actualTime = System.currentTimeMillis();
				if (actualTime - lastUpdateVideo > 18000)	{

									lastUpdateVideo = actualTime;



									if (IncentivizedAd.isAvailable())
									{
										IncentivizedAd.display(UnityPlayerNativeActivity.this);
									}

								}

			}
		});
	}

	/**
	 * Tells Unity whether a rewarded video is ready by sending "ima" or "nema" to its
	 * IZ_AS_DaLiImaVideo method. When none is ready it also starts a fetch, so a later call can
	 * report one; the argument is not read.
	 */
	public void ImaLiVideoReward(String nesto) {
		Log.e("ImaLiVideoReward", "ImaLiVideoReward");

		if (IncentivizedAd.isAvailable()) {
			Log.e("ImaLiVideoReward", "ima!!");
			try {
				UnityPlayer.UnitySendMessage("Chartboost",
						"IZ_AS_DaLiImaVideo", "ima");
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} else {
			UnityPlayer.UnitySendMessage("Chartboost", "IZ_AS_DaLiImaVideo",
					"nema");
			IncentivizedAd.fetch();

		}

	}

	/**
	 * Unlike EclipseRewardVideo, the 20 second gate here is tested on the calling thread and only
	 * the ad call is posted to the UI thread. Calls at t, t+15 s and t+21 s show an ad only at t
	 * and t+21 s, since a skipped call does not move lastUpdate.
	 */
	public void EclipseInterstitialAd(String nesto) {

		long actualTime = System.currentTimeMillis();
		if (actualTime - lastUpdate > 20000) {

			lastUpdate = actualTime;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

						ad_cfam.show_next_Int("chartboost");

				}
			});
		}
	}


	 /**
	  * Store name last chosen by DetaktujMarket; it holds "googleplay" until that runs.
	  */
	 public  String  MarketJe="googleplay";

	/**
	 * Picks a store name from the installer package and sends it to the MarketJe method of
	 * GlavniGameObject. With no recorded installer it falls back to "googleplay" unless some
	 * installed package's name contains the substring tested in the loop; otherwise the installer
	 * name is matched by substring, first match winning.
	 */
	public  void  DetaktujMarket()
	{
		final String myApplicationPackageName = "com.alvatro.wedding";
		final String installer = getPackageManager().getInstallerPackageName(myApplicationPackageName);

		if (installer == null)
		{
			MarketJe="googleplay";

				 // Walks the installed packages and stops at the first match.
				 List<PackageInfo> list = getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
				for (PackageInfo p : list) {

					if (p.packageName.contains("samsungapps")){
						MarketJe="samsung";
						break;
					}


				}


		}
		else if (installer.contains("amazon"))
		{
			MarketJe="amazon";

		}
		else if (installer.contains("samsung"))
		{
			MarketJe="samsung";
		}
		else
		{
			MarketJe="googleplay";
		}


		 UnityPlayer.UnitySendMessage("GlavniGameObject",
				"MarketJe", MarketJe);

	}
	/**
	 * Shares the store link built from the ime_paketa resource as plain text on the UI thread; the
	 * app name goes into shareAPP's first parameter, which is not put in the intent, and this
	 * method's argument is not read.
	 */
	public  void  Share2(String nesto)
	{
		Log.e("filter", "Share");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareAPP(getResources().getString(R.string.app_name),
						"https://play.google.com/store/apps/details?id="
								+ getResources().getString(R.string.ime_paketa));
				Log.i("Share", "Share pozvan");

			}
		});
	}
	/**
	 * Builds an image share with the content URI as EXTRA_STREAM and the app name plus store link
	 * as text, then opens the system chooser; SharePhoto calls it from the UI thread.
	 */
	public  void  sharePhotoAPP(String subject, Uri bmpUri)
	{

			Intent shareIntent = new Intent(Intent.ACTION_SEND);


			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name)+" https://play.google.com/store/apps/details?id="
					+ getResources().getString(R.string.ime_paketa));
			shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
			startActivity(Intent.createChooser(shareIntent, "Share"));

	}
	/**
	 * Logs an analytics event whose name and click value arrive in one string. StringTokenizer
	 * treats each '*' as its own delimiter and skips empty tokens, so "Menu***Play" gives event
	 * "Menu" with click "Play", and "Menu*Play" gives the same; fewer than two tokens throws
	 * NoSuchElementException, and tokens after the second are dropped.
	 */
	public void callFlurry(String eventAndClick)
	{
		Log.e("filter", "flurry"+ eventAndClick+ "!!!!");

		StringTokenizer tokens = new StringTokenizer(eventAndClick,"***");
		String part1 = tokens.nextToken();
		String part2 = tokens.nextToken();
		Log.e("part1",part1);
		Log.e("part2", part2);
		Map<String, String> flurry_param = new HashMap<String, String>();
		flurry_param.put("click", part2);

		FlurryAgent.logEvent(part1,flurry_param );

	}

	/**
	 * Logs an analytics event with no parameters.
	 */
	public void callFlurry_single(String eventName)
	{
		Log.e("filter", "callFlurry_single"+ eventName+ "!!!!");
		FlurryAgent.logEvent(eventName);
	}
	/**
	 * Opens the given URL with ACTION_VIEW and lets the system pick the handling app; the URL is
	 * used as passed whichever way the installed-package check goes.
	 */
	public   void FaceLike(String url)
	{
		String urlPravi;
		if (isPackageInstalled("com.facebook.katana", getApplicationContext()))
		{
			urlPravi = url;

		}
		else
		{
			urlPravi = url;
		}

		Log.i("*** UrlPRAVI", urlPravi);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlPravi));
		startActivity(intent);

	}


	/**
	 * Returns true when the package manager knows the package, taking NameNotFoundException as the
	 * not-installed answer.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);


		lastUpdateVideo = System.currentTimeMillis();

		// Releases NativeActivity's claim on the window surface so the UnityPlayer view set below
		// can draw into it.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mUnityPlayer = new UnityPlayer(this);
		// Full-screen is applied unless Unity's settings hold hide_status_bar as false; a missing
		// key counts as true.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.alvatro.wedding", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		// The player view becomes the whole content and takes focus so key events go to it.
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();


		// The language string from the kojijejezik resource is sent to the Lokalizacija method of
		// Splash on every creation.
		_activity = UnityPlayer.currentActivity;
 		UnityPlayer.UnitySendMessage("Splash","Lokalizacija", getResources().getString(R.string.kojijejezik));


		// FLAG_NO_CREATE returns null when no broadcast PendingIntent with request code 123456 for
		// this intent exists, so the notification is scheduled once and later launches keep the
		// existing alarm. The code and intent must match those in ZakaziNotifikaciju for this
		// check to find it.
		boolean alarmUp = (PendingIntent.getBroadcast(getApplicationContext(), 123456, new Intent(this, NotifReceiver.class), PendingIntent.FLAG_NO_CREATE) != null);

		if (alarmUp)
		{

			Log.d("myTag", "Alarm is already active");

		}
		else
			ZakaziNotifikaciju(VratiDatumZaNotif(), getResources().getString(R.string.notifikacionaporuka), getResources().getString(R.string.app_name), getResources().getString(R.string.app_name));

		// Both fields are assigned before Init_ADS runs; EclipseInterstitialAd later calls
		// show_next_Int on the same class.
		ad_cfam.nextIntAd="chartboost";
		ad_cfam.appActivity=UnityPlayerNativeActivity.this;
		ad_cfam.Init_ADS(getApplicationContext());


	}

	@Override
	protected void onDestroy() {
		// The player is shut down before the activity's own teardown.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The activity state changes first and the player is paused after; onResume keeps the same
		// order.
		mUnityPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE events go straight to the player; single presses follow normal
		// dispatch and reach it through onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	/**
	 * Shares text only: shareAPP ignores its first parameter, so putanja does not reach the
	 * intent, and the shared text is the app name followed by the store link.
	 */
	public  void  Share(final String putanja)
	{
		Log.e("filter", "Share");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareAPP(putanja,
						getResources().getString(R.string.app_name)
								+ " https://play.google.com/store/apps/details?id="
								+ getResources().getString(R.string.ime_paketa));
				Log.i("Share", "Share pozvan");

			}
		});
	}
	/**
	 * Decodes the file and halves each side with rounding, so 1001x800 becomes 501x400 because
	 * Math.round(500.5f) is 501, then inserts that copy into the media store titled "title" and
	 * shares the returned content URI on the UI thread. Decoding and inserting run on the calling
	 * thread.
	 */
	public  void  SharePhoto(String putanja)
	{
		Log.e("filter", "SharePhoto");
		Log.e("Unity", "--->"+putanja);

		final Bitmap realImage = BitmapFactory.decodeFile(putanja);
		int width =  Math.round(realImage.getWidth() * 0.5f);
		int height = Math.round(realImage.getHeight() * 0.5f);

		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, false);


		String pathofBmp =
				MediaStore.Images.Media.insertImage(getContentResolver(), newBitmap,"title", null);
		// The store gives no URI when it refuses the image, and then nothing is shared.
		if (pathofBmp == null)
			return;
		final Uri bmpUri = Uri.parse(pathofBmp);


		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sharePhotoAPP(getResources().getString(R.string.app_name),bmpUri);
				Log.i("Share", "sharePhotoAPP pozvan");

			}
		});

	}

	/**
	 * Shows connectedText when checkConnection reports a network, otherwise offlineText.
	 */
	public  void  CheckFaceShare(String connectedText, String offlineText)
	{

		Log.i("Face",     "Face");
		if (checkConnection())
		{
			makeToast(connectedText);
		}
		else
			makeToast(offlineText);
	}
	/**
	 * Only shows the given text as a toast.
	 */
	public  void  CheckWallpaper(String text)
	{


		Log.i("Wall",     "Wall");
		makeToast(text);
	}


	/**
	 * Sends a text/plain share of text through the chooser; putanja is not used. Share and Share2
	 * call it from the UI thread.
	 */
	public  void  shareAPP(String putanja, String text)
	{

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);


		sharingIntent.setType("text/plain");

		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);


		startActivity(Intent.createChooser(sharingIntent, "Share"));

	}


	/**
	 * Sets the wallpaper from the decoded file at its own size; a missing file does nothing and an
	 * IOException is only logged. Wallpaper below scales to the screen first.
	 */
	public void wallpaper(String putanja) {



		Log.e("filter", "Wallpaper");
		WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

		File imgFile = new File(putanja);

		if (imgFile.exists()) {


			Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			try {
				myWallpaperManager.setBitmap(bitmap);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}

	}


	@Override
	public void onBackPressed() {


			     // The back key is handed to HeyzapAds.onBackPressed and super is not called, so
			     // back never closes the activity here.
			     if (HeyzapAds.onBackPressed()) {
				}

	}


	
	/**
	 * Returns the DATA column of the first row the URI resolves to, closing the cursor before
	 * returning.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = getApplicationContext().getContentResolver().query(
				contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}


	/**
	 * Posts the toast to the UI thread, so it can be called from any thread; it uses _activity, so
	 * onCreate must have run.
	 */
	public void makeToast(final String text) {

		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(_activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns true when any active network record exists; it does not ask whether that network is
	 * connected.
	 */
	private Boolean checkConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr.getActiveNetworkInfo() != null) {
			return true;
		} else {
			return false;
		}
	}



	/**
	 * Writes contents to a private app file, replacing earlier contents; the bytes use the
	 * platform default charset.
	 */
	public void write(String contents, String datoteka) {
		FileOutputStream fos = null;

		try {
			fos = openFileOutput(datoteka, Context.MODE_PRIVATE);
			fos.write(contents.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the three texts in the private files tickerText, contentTitle and contentText, then
	 * sets a repeating RTC_WAKEUP alarm that broadcasts to NotifReceiver. FLAG_CANCEL_CURRENT
	 * drops any earlier PendingIntent with code 123456, so a new call replaces the old schedule
	 * instead of adding one.
	 */
	public void ZakaziNotifikaciju(Calendar Datum, String tickerText, String contentTitle, String contentText)
	{
		write(tickerText, "tickerText");
		write(contentTitle, "contentTitle");
		write(contentText, "contentText");

		Intent myIntent = new Intent(this, NotifReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 123456, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// Test mode fires 60 seconds from now and then every 60 seconds; otherwise the alarm first
		// fires at Datum and repeats daily.
		if (testNotifikacija)
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 60 * 1000, 60 * 1000, pendingIntent);
		else
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Datum.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Returns tomorrow at the current hour with minutes and seconds zeroed, so a call at 14:37:12
	 * on the 9th gives 14:00:00 on the 10th. The DAY_OF_WEEK set keeps today's value, and adding
	 * to DAY_OF_MONTH rolls over month and year ends.
	 */
	public	Calendar VratiDatumZaNotif()
	{

		Calendar currentTime = Calendar.getInstance();
		Calendar tempTime = Calendar.getInstance();

		tempTime.set(Calendar.DAY_OF_WEEK, currentTime.get(Calendar.DAY_OF_WEEK));
		tempTime.set(Calendar.HOUR_OF_DAY, currentTime.get(Calendar.HOUR_OF_DAY));
		tempTime.set(Calendar.MINUTE, 0);
		tempTime.set(Calendar.SECOND, 0);

		// Next day
		tempTime.add(Calendar.DAY_OF_MONTH, 1);

		SimpleDateFormat dt = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");
		Log.i("datumlog",     "Vreme za zakazivanje");
		Log.i("datumlog",     dt.format(tempTime.getTime()));
		return tempTime;

	}

	/**
	 * Request codes for the two picker paths in pickImage; onActivityResult uses them to choose
	 * how the result URI becomes a file path.
	 */
	static final int REQ_CODE_PICK_IMAGE = 150;
	static final int GALLERY_KITKAT_INTENT_CALLED = 3;
	static final int RINGTONE_CONTACT = 7;




	/**
	 * Before KitKat it opens a chooser over ACTION_GET_CONTENT; from KitKat on it uses
	 * ACTION_OPEN_DOCUMENT limited to openable documents, whose result later gets a persistable
	 * permission.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void pickImage() 
	{	
     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
     {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQ_CODE_PICK_IMAGE);
    	}
     else
     {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
     }
	}

	   
	/**
	 * Adds a media store row pointing at filePath, marked image/jpeg with the current time as
	 * DATE_TAKEN.
	 */
	public static void addImageToGallery(final String filePath, final Context context) {

	    ContentValues values = new ContentValues();

	    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	    values.put(MediaStore.MediaColumns.DATA, filePath);
	    
	    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	/**
	 * The toast is shown after the insert returns, whatever its result.
	 */
	public void SaveToGallery(String Path)
	{
	    
		addImageToGallery(Path, _activity);
		
		makeToast("Saved to gallery." );
	   
	
	}
	
	
	/**
	 * Decodes the file, scales it to the screen's pixel size with filtering, sets it as wallpaper
	 * and toasts on success; a missing file does nothing. The full-size decode is recycled
	 * afterwards whether or not setting the wallpaper failed.
	 */
	public void Wallpaper(String putanja) {

		Log.e("filter", "Wallpaper");
		WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int Height = metrics.heightPixels;
		int Width = metrics.widthPixels;

		File imgFile = new File(putanja);
		if (imgFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			 Bitmap b = Bitmap.createScaledBitmap(bitmap, Width, Height, true);
			 try {
				 myWallpaperManager.setBitmap(b);
				 makeToast("Wallpaper Changed!");
			 } catch (IOException e1) {
				e1.printStackTrace();
			}
			 bitmap.recycle();
		}

		
	}
	
	
    
	 /**
	  * Uses the internal image table when external storage is not mounted, otherwise the external
	  * one.
	  */
	 private Uri getUri() {
		    String state = Environment.getExternalStorageState();
		    if(!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		        return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

		    return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

	/**
	 * Last path passed to SrediSliku.
	 */
	public String filepath2 ="";


	/**
	 * SrediSliku sets both: slika is the final image written to disk and slikaaa the decoded
	 * source.
	 */
	public Bitmap slika = null;
	public Bitmap slikaaa = null;
	public String putanja;

	   @TargetApi(Build.VERSION_CODES.KITKAT)
		 	@Override
		    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

		       	Log.i("filter", Integer.toString(requestCode));
				Log.i("*** test", String.valueOf(requestCode));


			   
		        // Each branch turns the picker's URI into a file path and passes it to SrediSliku;
		        // a result other than RESULT_OK, or an unknown code, does nothing.
		        switch (requestCode) 
		    {
		     case REQ_CODE_PICK_IMAGE:
					Log.i("activityResult",     "Pick Image");

		        if (resultCode == RESULT_OK) 
		    {

					Log.i("filter", "onactivity");

		            Uri selectedImage = imageReturnedIntent.getData();

					Log.i("UFFF ***", String.valueOf(selectedImage));

		            String[] filePathColumn = { MediaStore.MediaColumns.DATA };
		             
		           // The DATA column gives a file path for media store URIs; when the provider
		           // returns no cursor, the URI's own path is used.
		           Cursor cursor = getApplicationContext().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
		           String filePath;

		        if (cursor == null) 
		        {
		            filePath = selectedImage.getPath();
		        } 
		        else 
		        {
		            cursor.moveToFirst();
		            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					Log.i("UFFF",     Integer.toString(columnIndex));
		            filePath = cursor.getString(columnIndex);
		            // A null or single-space value brings a second read through
		            // getColumnIndexOrThrow, which throws IllegalArgumentException if the provider
		            // has no such column.
		            if (filePath == null || " ".equals(filePath)) 
		            {
		                columnIndex = cursor
		                        .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		                filePath = cursor.getString(columnIndex);
		            }
		            cursor.close();
		        }

				Log.i("UFFF file path",     " "+filePath);

				Log.i("UFFF","Doso do slanja poruke iz pickera");
		
					 Log.i("UFFF","Doso do SrediSliku(filePath);");


					try {
						SrediSliku(filePath, false);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
		    }
		        break;
		        
		        
		     case GALLERY_KITKAT_INTENT_CALLED:

					Log.i("activityResult",     "KIT-KAT");
		    	 
		    	 if (resultCode == RESULT_OK) 
		 		{
					 Log.i("filter", "onactivity");

		 			Uri selectedImage2 = imageReturnedIntent.getData();

					 // Only the read and write grant bits of the result are kept, since
					 // takePersistableUriPermission takes only those; the grant lets the URI be
					 // opened after restarts.
					 final int takeFlags = imageReturnedIntent.getFlags()
							 & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					 getContentResolver().takePersistableUriPermission(selectedImage2, takeFlags);

					 // Split at colon, use second item in the array; an id with no colon, as the
					 // downloads provider gives, matches no media row
					 String[] split2 = selectedImage2.getLastPathSegment().split(":");
					 // A last segment of image:42 gives id 42, looked up by _ID in the table that
					 // getUri picks.
					 String id2 = split2.length > 1 ? split2[1] : "";

					 String[] imageColumns = {MediaStore.Images.Media.DATA};
					 String imageOrderBy = null;
					 Uri uri = getUri();
					 String selectedImagePath2=null;


					 Cursor imageCursor = managedQuery(uri, imageColumns,
							 MediaStore.Images.Media._ID + "=?", new String[] { id2 }, imageOrderBy);

					 // With no matching row selectedImagePath2 stays null, which sends the code
					 // below to the document's own query.
					 if (imageCursor.moveToFirst()) {
						 selectedImagePath2 = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					}
					 String filePath = selectedImagePath2;

					 Log.e("path",     ""+selectedImagePath2);
					 Log.i("UFFF ***", String.valueOf(selectedImage2));

					 String[] filePathColumn = { MediaStore.MediaColumns.DATA };

					 Cursor cursor = getApplicationContext().getContentResolver().query(selectedImage2,filePathColumn, null, null, null);

					 // With no cursor, the URI's raw path replaces filePath even when the media
					 // lookup found one.
					 if (cursor == null)
					 {
						 filePath = selectedImage2.getPath();
					 }
					 else
					 {
						 cursor.moveToFirst();
						 int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						 Log.i("UFFF",     Integer.toString(columnIndex));
						 // No media row gave a path, so the document's own DATA column is read.
						 if (filePath == null || " ".equals(filePath))
						 {
							 columnIndex = cursor
									 .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
							 filePath = cursor.getString(columnIndex);
						 }
						 cursor.close();
					 }

					 Log.i("UFFF file path",     ""+filePath);

					 Log.i("UFFF","Doso do slanja poruke iz pickera");

					 Log.i("UFFF","Doso do SrediSliku(filePath);");

					 try {
						 SrediSliku(filePath, false);
					 } catch (FileNotFoundException e) {
						 e.printStackTrace();
					 }
		 		}
		     
		       break;
			}
			}
	   
 // Decodes the picked image, crops and rotates it to landscape, saves it as a JPEG and passes its path to Unity
 private  void SrediSliku(String filepath2,  boolean sneta) throws FileNotFoundException {

     // The path and flag are kept in fields for later reads.
     this.filepath2 = filepath2;
     this.nett = sneta;

	 BitmapFactory.Options options = new BitmapFactory.Options();
	 options.inPurgeable = true; // inPurgeable is used to free up memory while required
	 // A sample size of 2 decodes at half width and height, so a 4000x3000 photo loads as
	 // 2000x1500, a quarter of the pixels.
	 options.inSampleSize = 2;
	 slikaaa = BitmapFactory.decodeFile(filepath2, options);
	 // No path, or a file that gives no image, sends Unity nothing, as a cancelled pick does.
	 if (slikaaa == null)
		 return;


	 ExifInterface exif;
	 try {
		 exif = new ExifInterface(filepath2);
		 int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,  ExifInterface.ORIENTATION_NORMAL);
		 int rotate = 0;
		 switch (orientation) {
			 case ExifInterface.ORIENTATION_ROTATE_270:
				 rotate = 270;

				 break;
			 case ExifInterface.ORIENTATION_ROTATE_180:
				 rotate = 180;

				 break;
			 case ExifInterface.ORIENTATION_ROTATE_90:
				 rotate = 90;

				 break;
		 }


	 } catch (IOException e1) {
		 e1.printStackTrace();
	 }


	 int sirina=   slikaaa.getWidth();
	 int visina =  slikaaa.getHeight();


	 Matrix matrix = new Matrix();
	 float aspectSV;
	 int rotate;

	 Log.i("UFFF",     sirina+" " +visina);


	 // Portrait sources get a 90-degree turn so the result is landscape; a square source turns
	 // too.
	 if (sirina>visina)
		 rotate = 0;
	 else
		 rotate = 90;

	 aspectSV = (float) sirina / visina;

	 // Crops rows off the bottom until width over height reaches 0.69. A 500x1000 source stops at
	 // height 724, since 500/724 is about 0.6906 while 500/725 is about 0.6897.
	 while(aspectSV < 0.69)
	 {
		 visina--;

		 aspectSV =  (float) sirina / visina;
		 Log.i("UFFF",   String.valueOf(aspectSV));

	 }

	 matrix.postRotate(rotate);

	 // The crop starts at the top-left corner and the matrix turns it, so the 500x724 example
	 // becomes 724x500.
	 Bitmap okrenuta =  Bitmap.createBitmap(slikaaa, 0, 0, sirina, visina, matrix, true);

	 // Only a source that is 716x1024 before turning is copied at its turned size of 1024x716; any
	 // other source is scaled to 1024x716 with filtering, stretching it if the aspect differs.
	 if (sirina ==716 && visina ==1024)
	 {



		 Log.i("UFFF", "skalira okrenutu2");

		 sirina = okrenuta.getWidth();
		 visina = okrenuta.getHeight();

		 Log.i("UFFF", "Da nije ovde3 sirina okrenute : " + Integer.toString(sirina));

		 slika =  Bitmap.createBitmap(okrenuta, 0, 0, sirina, visina);

		 Log.i("UFFF", "Da nije ovde3 sirina slike za Unity : "+Integer.toString(slika.getHeight()));
	 }
	 else

	 {
			Log.i("UFFF", "skalira okrenutu1");

			slika = Bitmap.createScaledBitmap(okrenuta, 1024, 716, true);


			Log.i("UFFF", "brise okrenutu");
	 }



	 Log.i("UFFF", sirina+" " +visina+" " +rotate);

	// Each call overwrites the same myimage01.jpg at the root of external storage.
	File file = new File (Environment.getExternalStorageDirectory() + "/myimage01.jpg");
	 try {
		 FileOutputStream fOut = new FileOutputStream(file);

		 Log.i("UFFF","Da nije ovde3");
            	  // JPEG quality is 90; the two intermediate bitmaps are recycled right after, so
            	  // only slika stays usable.
            	  slika.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            	  okrenuta.recycle();
            	  slikaaa.recycle();




		 Log.i("UFFF","Da nije ovde4");



		fOut.flush();
		 fOut.close();
	 } catch (FileNotFoundException e)
	 {
		 e.printStackTrace();
	 } catch (IOException e){
		 e.printStackTrace();
	 }

	 try
	 {
		 // The Komunikacija object gets the full path through its PutanjaSlike method; any
		 // exception from the send is only logged.
		 UnityPlayer.UnitySendMessage("Komunikacija","PutanjaSlike", Environment.getExternalStorageDirectory() + "/myimage01.jpg");
		 Log.i("UFFF",     Environment.getExternalStorageDirectory() + "/myimage01.jpg");
	 }
	 catch (Exception e)
	 {
		 Log.i("UFFF","Catch");
	 }

 }
	/**
	 * Holds the sneta flag from the last SrediSliku call.
	 */
	public boolean nett =false;

 }
