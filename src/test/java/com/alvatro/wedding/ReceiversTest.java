/*
 * Robolectric tests of the app's two broadcast paths: a boot broadcast that re-arms the daily
 * reminder after a delay, and the reminder alarm's PendingIntent, which posts the notification and
 * logs an analytics event. Both use UnityPlayerNativeActivityTest's static helpers to launch the
 * activity, list the alarms and check a reminder's shape.
 */
package com.alvatro.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void bootSetsTheDailyReminderAfter15Seconds() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// The receiver that the manifest registers for boot; its shadow later gives the pending
		// result of the broadcast once it has been delivered.
		BroadcastReceiver receiver = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(boot).get(0);
		app.sendBroadcast(boot);
		// At one millisecond short of 15 s, no alarm is set yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14999));
		assertTrue(UnityPlayerNativeActivityTest.alarms().isEmpty());
		// The broadcast stays open while it waits, so Android keeps the process alive.
		Future<?> broadcast = shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture();
		assertFalse(broadcast.isDone());

		// This last millisecond reaches 15000 ms, so the alarm is set and the broadcast finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, UnityPlayerNativeActivityTest.alarms().size());
		assertTrue(broadcast.isDone());
		// The first trigger after boot is this time tomorrow with the seconds zeroed; unlike the
		// one set at launch, it keeps the current minute.
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DATE, 1);
		expected.set(Calendar.SECOND, 0);
		UnityPlayerNativeActivityTest.assertDailyReminder(UnityPlayerNativeActivityTest.alarms().get(0), expected);
	}

	@Test
	public void reminderNotificationOpensTheGame() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		UnityPlayerNativeActivityTest.launch();
		PendingIntent daily = UnityPlayerNativeActivityTest.alarms().get(0).operation;
		// Launch logs events of its own, so clearing them leaves the notification's event at index
		// 0.
		FlurryAgent.loggedEvents.clear();

		// Fired twice, the reminder still leaves only one notification, which is found under id
		// 112233.
		daily.send();
		daily.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(notifications).size());
		Notification reminder = shadowOf(notifications).getNotification(112233);
		assertEquals(app.getString(R.string.app_name), reminder.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.notifikacionaporuka), reminder.extras.getString(Notification.EXTRA_TEXT));
		// Auto-cancel means that tapping the notification removes it.
		assertTrue((reminder.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("notif_sent", FlurryAgent.loggedEvents.get(0));
	}
}
