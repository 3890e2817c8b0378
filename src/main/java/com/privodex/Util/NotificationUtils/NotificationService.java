/*
 * A started, unbound service that makes one synchronous preference write per start and then stops
 * itself, keeping no state between starts.
 */
package com.privodex.Util.NotificationUtils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app icon's badge count: each start stores the int extra pref_badge_count (0 clears
 * it) in the "pref" preferences under the same key, then the service stops.
 */
public class NotificationService extends Service {

	/**
	 * The same key as AlarmTriggerManager.PREF_BADGE_COUNT, for the extra and the preference.
	 */
	public static final String PREF_BADGE_COUNT = "pref_badge_count";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra writes nothing.
		if (intent != null && intent.hasExtra(PREF_BADGE_COUNT)) {
			int count = intent.getIntExtra(PREF_BADGE_COUNT, 0);
			getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
					.putInt(PREF_BADGE_COUNT, count).commit();
		}
		// stopSelf(startId) stops the service only if no later start has arrived, so a queued
		// start still gets its write.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
