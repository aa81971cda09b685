/*
 * Schedules a repeating wake-up alarm that broadcasts to NotifReceiver. onReceive waits 15 seconds
 * on a Handler. VratiDatumZaNotif then builds a start time one day ahead at the current hour and
 * minute, and ZakaziNotifikaciju registers that time with AlarmManager. The application context is
 * kept in con because the alarm is set after onReceive has returned.
 */
package com.alvatro.wedding;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver
{
	/**
	 * Set in onReceive before the delayed task runs, and used by ZakaziNotifikaciju to build the
	 * intent and reach AlarmManager.
	 */
	private Context con;
	private Calendar cal;
	

	/**
	 * When true, the alarm first fires one minute from now and then repeats every minute instead
	 * of daily.
	 */
	boolean testNotifikacija = false;

	    /**
	     * The daily repeat interval.
	     */
	    long danUMiliSekundama = AlarmManager.INTERVAL_DAY;

	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.e("Boot Receiver Calendar", "Started");
		con = context.getApplicationContext();
		
		
		// Keeps the broadcast open until the delayed task has run, so the process is not killed
		// as idle before the alarm is set. Android 2.3 (API 9 and 10) has no goAsync.
		final PendingResult broadcast = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? goAsync() : null;
		  
		   // The Handler is bound to the looper of the thread running onReceive, so the Runnable
		   // runs on that same thread 15000 ms later.
		   final Handler handlerMB = new Handler(); 
		   handlerMB.postDelayed(new Runnable() {
		     @Override
		     public void run() { 
		       ZakaziNotifikaciju(VratiDatumZaNotif());
       			Log.e("Calendar", "Started exit");
       			if (broadcast != null)
       				broadcast.finish();
		     } 
		    	 
		   }, 15000); 
        
        
	}
	
	public void ZakaziNotifikaciju(Calendar datum) 
	{
		Intent intent = new Intent(con, NotifReceiver.class);
		// Because the Intent and request code 123456 stay the same, setRepeating replaces any
		// earlier alarm for this intent instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(con, 123456,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) con
				.getSystemService(Context.ALARM_SERVICE);

		if (testNotifikacija) {
			alarmManager.setRepeating(
					AlarmManager.RTC_WAKEUP,
					Calendar.getInstance().getTimeInMillis() + 60 * 1000,
					60 * 1000, pendingIntent);
		} else {
			// First fires at datum and then again every INTERVAL_DAY, which is 24 hours.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					datum.getTimeInMillis(), danUMiliSekundama, pendingIntent); // svakog
																					// dana
		}
	}
	
	public Calendar VratiDatumZaNotif()
	{
		Calendar calendar = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();

		// A call at 18:42:37 yields 18:42:00 on the following day, because seconds are zeroed and
		// one date is added.
		calendar2.set(Calendar.DAY_OF_WEEK, calendar.get(Calendar.DAY_OF_WEEK)); 
		calendar2.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY)); // 24 sata sistem
		calendar2.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
		calendar2.set(Calendar.SECOND, 0);
		// add carries over month and year ends, so a call on the 31st moves to the 1st.
		calendar2.add(Calendar.DATE, 1);

		 DateFormat formatter = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");

		Log.i("datumlog", "Vreme za zakazivanje");
		Log.i("datumlog", formatter.format(calendar2.getTime()));

		return calendar2;
	}
}
