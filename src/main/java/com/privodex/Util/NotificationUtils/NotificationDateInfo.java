/*
 * Turns one XML element into a notification entry, and the shared static notiDateInfo list holds
 * the entries that AlarmTriggerManager and AlarmReceiver index by position. getDateInfo hands out
 * a NotificationDate built from the fields for scheduling. The static helpers store and fetch the
 * computed alarm date per entry name in the private "pref" SharedPreferences file, as a yyyyMMdd
 * string.
 */
package com.privodex.Util.NotificationUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

//내부용 xml로 파싱된 정보를 담고 있는 class입니다.
//알람매니저에 넘겨져야 되는 정보 및 flurry에 넘겨져야 되는정보를 추려주는 class

public class NotificationDateInfo {

    /**
     * Positions carried in alarm intents index into this list, so its order must match between
     * setting an alarm and receiving it.
     */
    public static ArrayList<NotificationDateInfo> notiDateInfo = new ArrayList<NotificationDateInfo>();

    private String name;
    private int req;

    private int month; //주의 실제 계산되는 시간은 이 월에서 1을 뺀 값이다. 12월 31일이면 실제 계산되는 달은 12 - 1 = 11월 (1월이 0)
    private int date;
    private int hour;

    private String message;

    /**
     * Expects an Element with name, req, month, date, hour and message attributes. A missing or
     * non-numeric number attribute makes Integer.parseInt throw NumberFormatException, and a node
     * that is not an Element fails the cast.
     */
    public NotificationDateInfo(Node nNode){
        Element eElement = (Element) nNode;
        name = eElement.getAttribute("name");
        req = Integer.parseInt(eElement.getAttribute("req"));

        month = Integer.parseInt(eElement.getAttribute("month")) - 1;
        date = Integer.parseInt(eElement.getAttribute("date"));
        hour = Integer.parseInt(eElement.getAttribute("hour"));
        message = eElement.getAttribute("message");
    }

    public String getName(){
        return name;
    }

    public NotificationDate getDateInfo(){
        return new NotificationDate(name,message,req,month,date,hour);
    }

    /**
     * Exact, case-sensitive match on the entry name.
     */
    public boolean isSelectedNotification(String name){
        return this.name.equals(name);
    }


    //flurry를 보내기 위한 설정 시간을 저장
    public static void saveAlarmDateForFlurry(Context context, String name, Calendar time) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        String year = String.valueOf(time.get(Calendar.YEAR));
        String month;
        String date;

        // Calendar months are zero-based, so 1 is added back. For example, month index 11 becomes
        // 12 and day 5 is padded to 05, giving the year followed by 1205.
        int int_month = time.get(Calendar.MONTH) + 1;
        if(int_month < 10) {
            month = "0" +String.valueOf(int_month);
        }
        else{
            month = String.valueOf(int_month);
        }
        int int_date = time.get(Calendar.DATE);
        if(int_date < 10){
            date = "0" + String.valueOf(int_date);
        }
        else{
            date = String.valueOf(int_date);
        }

        String saveTime = year + month + date;

        // Keyed by entry name, so rescheduling the same entry overwrites its earlier date; commit
        // writes synchronously.
        editor.putString(name.toString(), saveTime);
        editor.commit();

    }

    //저장된 shared사용해서 설정 시간 가져옴 return : name - targetTime (yyyyMMdd형식)
    public static String getAlarmDataForFlurry(Context context,String name) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Returns null when nothing was saved for name.
        return pref.getString(name.toString(), null);
    }
}
