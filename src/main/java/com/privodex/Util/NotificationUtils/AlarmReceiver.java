/*
 * Handles a scheduled alarm broadcast. It reads the date name, message and list position that
 * AlarmTriggerManager.setAlarm put in the intent under package-name-prefixed keys, and parses the
 * notification XML when the shared NotificationDateInfo list is empty. It then branches on whether
 * the app's own process is in the foreground. In the foreground it only schedules the alarm for
 * that position again. Otherwise it posts a notification that opens MainActivity and starts
 * NotificationService with a badge count.
 */
package com.privodex.Util.NotificationUtils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.R;
import com.privodex.Util.XmlParser.XmlParser;

import java.util.List;

//setAlarm를 통한 시간이 되면 처리되는 역할
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Fixed id used for every notification posted here, so cancel and notify on it replace
     * whatever this receiver showed before rather than stacking entries.
     */
    private final int NOTIFICATION_ID = 22022;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name prefixes each extra key, matching the keys built in
        // AlarmTriggerManager.setAlarm; the position defaults to -1 when absent, and setAlarm
        // treats -1 as a no-op.
        String appName = context.getPackageName();


        // 0. Intent에서 정보 얻어오기.
        String name = intent.getStringExtra(appName + AlarmTriggerManager.EXTRA_NOTIFICATION_INFO);
        String message = intent.getStringExtra(appName + AlarmTriggerManager.EXTRA_NOTIFICATION_MESSAGE);
        int notiPosition = intent.getIntExtra(appName + AlarmTriggerManager.EXTRA_NOTIFICATION_POSITION, -1);

        // 1. xml파서를 이용하여 Notification 받는 시간 리스트를 받아온다.
        if(NotificationDateInfo.notiDateInfo == null || NotificationDateInfo.notiDateInfo.isEmpty()){
            // The list is static and starts empty in a fresh process, so the notification XML is
            // parsed here before setAlarm indexes into the list by position.
            XmlParser parser = new XmlParser();
            parser.parseNotificationXML(context);
        }


        boolean isRunning = isRunningProcess(context);
        if(isRunning){

            // Posts nothing here. The same position is rescheduled, and because its time has
            // normally just passed, setTriggerTime moves it to the same month, day and hour next
            // year.
            AlarmTriggerManager.setAlarm(context, notiPosition);

        }else {// 실행 중일 때와 아닐때 처리가 조금 다르다.

            int badgeno = 1;

            // 2. 원하는 시간 경과시 띄울곳 설정, Notification 띄울때 추가하고 싶은 효과 등등을 부여할 수 있다.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // This extra uses the bare EXTRA_NOTIFICATION_INFO key without the package prefix, so
            // the opened activity must read it under that key.
            Intent resultIntent = new Intent(context, MainActivity.class);
            // Notification으로 이동될 activity로 정보 전달가능
            resultIntent.putExtra(AlarmTriggerManager.EXTRA_NOTIFICATION_INFO, name.toString());

            // Adding MainActivity's declared parent stack before its intent makes Back from the
            // opened activity follow that hierarchy.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, whose extras are overwritten with the latest name.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 decodes the large icon at two bytes per pixel instead of four, without
            // alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            NotificationCompat.Builder mBuilder;
            // Up to Jelly Bean the notification is auto-cancelled on tap. Newer versions instead
            // get an expandable BigTextStyle so a long message can be shown in full.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {

                // The vibrate pattern waits 200 ms, then vibrates for 200 ms; the LED blinks
                // green, 1000 ms on and 1000 ms off.
                mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.noti_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon, options))
                            .setAutoCancel(true)
                            .setTicker(message)
                            .setContentTitle(context.getResources().getString(R.string.and_app_name))
                            .setContentText(message)
                            .setSound(alarmSound)
                            .setVibrate(new long[]{200, 200})
                            .setLights(Color.GREEN, 1000, 1000).setContentIntent(resultPendingIntent);

                mNotificationManager.cancel(NOTIFICATION_ID);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

            } else {

                int iconId;
                // The comparison is exact equality, so only that one release uses the system info
                // icon; every other version above Jelly Bean keeps the app's own small icon.
                if (Common.API_VERSION == Build.VERSION_CODES.LOLLIPOP) {
                    iconId = android.R.drawable.ic_menu_info_details;
                } else {
                    iconId = R.drawable.noti_icon;
                }

                mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(iconId)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon, options))
                        .setTicker(message)
                        .setContentTitle(context.getResources().getString(R.string.and_app_name))
                        .setContentText(message)
                        .setSound(alarmSound)
                        .setVibrate(new long[]{200, 200})
                        .setLights(Color.GREEN, 1000, 1000).setContentIntent(resultPendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(context.getResources().getString(R.string.and_app_name)).bigText(message));

                mNotificationManager.cancel(NOTIFICATION_ID);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }

            // 3. 뱃지 카운트를 서비스에 전달한다.
            Intent badgeIntent = new Intent(context, NotificationService.class);
            // The count sent is always 1, the value set above, not an accumulated total.
            badgeIntent.putExtra(AlarmTriggerManager.PREF_BADGE_COUNT, badgeno);
            context.getApplicationContext().startService(badgeIntent);

        }

    }

    /**
     * Returns true when any running process is in the foreground and its name equals the package
     * name, ignoring case. The loop keeps scanning after a match, but the result is the same as
     * stopping early.
     */
    private boolean isRunningProcess(Context context){
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> proceses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : proceses) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (process.processName.equalsIgnoreCase(context.getPackageName())) {
                    isRunning = true;
                }
            }
        }
        return isRunning;
    }
}
