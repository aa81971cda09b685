/*
 * Posts a notification when the alarm broadcast arrives, then logs a notif_sent event to Flurry.
 * The ticker and body text come from the string resource notifikacionaporuka, and the title comes
 * from app_name. Tapping the notification opens UnityPlayerNativeActivity. read loads a private
 * app file as a string and gives an empty string when the file is missing or cannot be read.
 */
package com.alvatro.wedding;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.flurry.android.FlurryAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NotifReceiver extends BroadcastReceiver {
	/**
	 * Assigned at the start of each onReceive, and read relies on it, so read only works after
	 * that assignment.
	 */
	private Context con;

	@Override
	public void onReceive(Context context, Intent intent) {

		con = context;

		String tikerTekst = read("tickerText");
		String titleTekst = read("contentTitle");
		String bodyTekst = read("contentText");

		// The body and ticker come from resources, whatever the files returned.
		bodyTekst = con.getResources().getString(R.string.notifikacionaporuka);
		tikerTekst = bodyTekst;

		Intent notifintent = new Intent(context, UnityPlayerNativeActivity.class);

		// FLAG_ONE_SHOT lets the intent be sent only once, and FLAG_UPDATE_CURRENT refreshes the
		// extras of any matching pending intent.
		PendingIntent pendingInt = PendingIntent.getActivity(context,
				0, notifintent, PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setAutoCancel(true)
				.setSmallIcon(R.drawable.app_icon).setTicker(tikerTekst)
				.setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(bodyTekst)
				.setContentIntent(pendingInt).setLights(Color.RED, 500, 500);
		 mBuilder.setSound(RingtoneManager
				     .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the id 112233 is fixed, a new notification replaces one that is still shown
		// rather than stacking beside it.
		mNotificationManager.notify(112233, mBuilder.build());

		String flurryAnalyticsID="YOUR_FLURRY_API_KEY";

		// Flurry is initialised and a session is opened around the single event, then closed
		// straight away.
		FlurryAgent.init(con, flurryAnalyticsID);
		FlurryAgent.onStartSession(context, flurryAnalyticsID);
		FlurryAgent.logEvent("notif_sent");
		FlurryAgent.onEndSession(context);
	}

	public String read(String filename) {
		FileInputStream fis = null;
		String returnValue = "";

		try {
			fis = con.openFileInput(filename);
			// The buffer is sized by available(), and the loop reads into it until read returns
			// -1.
			byte[] input = new byte[fis.available()];
			// a zero-length read never reaches -1, so skip it for empty files
			while (input.length > 0 && fis.read(input) != -1) {
			}
			// The bytes are decoded with the platform default charset.
			returnValue += new String(input);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			// The file is closed whether the read succeeded or not.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return returnValue;
	}

	
}
