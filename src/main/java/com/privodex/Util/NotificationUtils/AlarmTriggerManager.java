/*
 * Schedules and cancels one-shot wake-up alarms delivered to AlarmReceiver, each keyed by the req
 * index of an entry in NotificationDateInfo.notiDateInfo, which must be populated before setAlarm
 * runs. setAlarm looks up the entry by position and cancels any alarm already registered under
 * that request code. It then packs name, message and position into the broadcast intent and sets
 * an RTC_WAKEUP alarm at the time from setTriggerTime. setTriggerTime also records the chosen date
 * through NotificationDateInfo, and sendFlurryDateInfo later reads that date back and reports it
 * through FlurryLogEventCommon.
 */
package com.privodex.Util.NotificationUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privodex.Util.FlurryLogEventCommon;

import java.util.ArrayList;
import java.util.Calendar;

//Alarm 등록 및 해제를 해주는 매니져
public class AlarmTriggerManager {

    /**
     * When true, setTriggerTime ignores the stored month, day and hour and fires each position a
     * few seconds apart shortly after now, and it logs the entry.
     */
    private static boolean isTest = false;


    /**
     * Key for the badge count extra sent to NotificationService; the three EXTRA_ suffixes below
     * get the package name prefixed when used on alarm intents.
     */
    public static final String PREF_BADGE_COUNT = "pref_badge_count";
    public static final String EXTRA_NOTIFICATION_INFO = "_extra_notification_info";
    public static final String EXTRA_NOTIFICATION_MESSAGE = "_extra_notification_message";
    public static final String EXTRA_NOTIFICATION_POSITION = "_extra_notification_position";


    public static ArrayList<NotificationDateInfo> dateList = new ArrayList<NotificationDateInfo>();




    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent. This therefore reports
     * whether a broadcast PendingIntent for AlarmReceiver with this request code currently exists;
     * intent extras are not part of the match.
     */
    public static boolean hasAlarm(Context context, int reqNumber) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, reqNumber, intent, PendingIntent.FLAG_NO_CREATE);

        return pIntent != null;
    }

    // 알람 설정
    public static void setAlarm(Context context, int position){
        // -1 is the receiver's default when the position extra is missing, so such calls do
        // nothing.
        if(position != -1) {
            NotificationDate date = NotificationDateInfo.notiDateInfo.get(position).getDateInfo();
            int req = date.getReqIndex();


            // Cancelling first keeps at most one pending alarm per request code, even when the new
            // extras differ.
            releaseAlarm(context, req);
            String appName = context.getPackageName();
            //notification의 정보, 시간등을 설정한다.
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.putExtra(appName + EXTRA_NOTIFICATION_INFO, date.getDateName());
            alarmIntent.putExtra(appName + EXTRA_NOTIFICATION_MESSAGE, date.getMessage(context));
            alarmIntent.putExtra(appName + EXTRA_NOTIFICATION_POSITION, position);

            // Request code req keeps each entry's PendingIntent distinct, and FLAG_UPDATE_CURRENT
            // swaps in the new extras when one already exists.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, req, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Get the AlarmManager Service
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


            // Schedule the alarm!
            alarmManager.set(AlarmManager.RTC_WAKEUP, setTriggerTime(context, position,date), pendingIntent);
        }
    }

    // 삭제 처리
    public static void releaseAlarm(Context context, int reqNumber){
        //알람이 이미 등록되었는지 확인을 한다.
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Only an existing PendingIntent is cancelled. When none exists, nothing is registered
        // under this code, and the call returns without creating one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, reqNumber, intent, PendingIntent.FLAG_NO_CREATE);

        if (pIntent != null && pIntent != null) {

            //알람 매니저에 취소를 알린다.
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, reqNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm is removed from AlarmManager and the PendingIntent itself is then
            // cancelled, so a later FLAG_NO_CREATE lookup, as in hasAlarm, returns null.
            alarmManager.cancel(cancelPendingIntent);
            pIntent.cancel();
        }
    }

    //알람 호출 시간 세팅
    private static long setTriggerTime(Context context, int notiPosition, NotificationDate date) {

        //현재 시간 고정
        long atime = System.currentTimeMillis();

        //현재시간
        Calendar curTime=Calendar.getInstance();

        // Example in normal mode: stored month index 2 (March), day 1, hour 9 gives March 1 at
        // 09:00:00.000 this year. If now is already later, the year is incremented so the alarm
        // falls on next year's March 1.
        int month;
        int day;
        int hourOfDay = 0;
        int testSeconds = 0;

        // Test mode targets midnight today, which is normally already past, so the later branch
        // resets it to one minute after now. Its second is the current second plus ten per
        // position: second 30 at position 2 gives second 50 of the next minute. A lenient Calendar
        // rolls values above 59 into the following minute.
        if(isTest) {
            month = curTime.get(Calendar.MONTH);
            day = curTime.get(Calendar.DAY_OF_MONTH);
            testSeconds = curTime.get(Calendar.SECOND) + 10 * notiPosition;
        }
        else{
            month = date.getMonth();
            day = date.getDate();
            hourOfDay = date.getHourOfDay();
        }

        Calendar alarmTime = Calendar.getInstance();

        //목표 시간 설정
        alarmTime.set(Calendar.YEAR, curTime.get(Calendar.YEAR));
        alarmTime.set(Calendar.MONTH, month);
        alarmTime.set(Calendar.DAY_OF_MONTH, day);
        alarmTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        alarmTime.set(Calendar.MINUTE, 0);
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);

        if(isTest) {
            if (curTime.after(alarmTime)) {
                alarmTime.set(Calendar.YEAR, curTime.get(Calendar.YEAR));
                alarmTime.set(Calendar.MONTH, curTime.get(Calendar.MONTH));
                alarmTime.set(Calendar.DAY_OF_MONTH, curTime.get(Calendar.DAY_OF_MONTH));
                alarmTime.set(Calendar.HOUR_OF_DAY, curTime.get(Calendar.HOUR_OF_DAY));
                alarmTime.set(Calendar.MINUTE, curTime.get(Calendar.MINUTE) + 1);
                alarmTime.set(Calendar.SECOND, testSeconds);
                alarmTime.set(Calendar.MILLISECOND, 0);
            }
        }
        else{

            //명세하는 시간보다 현재 시간이 이후면 다음 해로 설정
            if (curTime.after(alarmTime)) {
                alarmTime.set(Calendar.YEAR, curTime.get(Calendar.YEAR) + 1);
                alarmTime.set(Calendar.MONTH, month);
                alarmTime.set(Calendar.DAY_OF_MONTH, day);
                alarmTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                alarmTime.set(Calendar.MINUTE, 0);
                alarmTime.set(Calendar.SECOND, 0);
                alarmTime.set(Calendar.MILLISECOND, 0);
            }
        }


        //flurry를 보내기 위해서 설정된 날짜를 저장
        NotificationDateInfo.saveAlarmDateForFlurry(context,date.getDateName(), alarmTime);


        // The date was saved before the one-day adjustment below, so the recorded yyyyMMdd is the
        // computed calendar date without any added day.
        long btime = alarmTime.getTimeInMillis();


        //현재시간 - 등록한 시간 초과 -> 하루 더해줌
        long triggerTime = btime;
        // atime is read before curTime, so 24 hours are added only when the computed time is
        // earlier than that first reading.
        if(atime > btime){
            triggerTime +=  (long) (1000 * 60 * 60) * 24;
        }
        if(isTest)
            Log.i("test", date.toStringDate());


        return triggerTime;
    }


    //저장된 알람 날짜를 flurry로 보냄
    public static void sendFlurryDateInfo(Context context, String name){
        //설정된 날짜를 이름으로 가져옴
        String timeForFlurry = NotificationDateInfo.getAlarmDataForFlurry(context, name);
        // name must be the date name used when the alarm was set. With no saved entry the value is
        // null, and it is still logged and passed on.
        Log.e("test","send Flurr : " + timeForFlurry);

        //flurry 데이터를 보냄
        FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.OpenWithLocalNotification.toString(),
                FlurryLogEventCommon.FlurryKey.NotificationDate.toString(), timeForFlurry);
    }
}
