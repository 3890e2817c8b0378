/*
 * Holds a fixed snapshot of one notification entry, with the zero-based month passed in by
 * NotificationDateInfo.getDateInfo, which AlarmTriggerManager reads when building an alarm intent
 * and computing its trigger time.
 */
package com.privodex.Util.NotificationUtils;

import android.content.Context;

//전달되는 NotificationDateInfo를 통해 만들어지나 잠시 들을 담아놓았다가 날리는 용도 NotificationDateInfo와 구분을 지어주려고 구분했습니다.
public class NotificationDate {

    private String dateName;
    private String message;
    private int req_index;

    private int month;
    private int date;
    private int hourOfDay;

    public NotificationDate(String dateName, String message, int req, int month, int date, int hourOfDay){
        this.dateName = dateName;
        this.message = message;

        this.req_index = req;

        this.month = month;
        this.date = date;
        this.hourOfDay = hourOfDay;
    }

    public String getDateName(){
        return dateName;
    }

    /**
     * message is a string resource name resolved at call time, so the text follows the current
     * locale. An unknown name gives id 0, and getString then throws Resources.NotFoundException.
     */
    public String getMessage(Context context){
        int resID = context.getResources().getIdentifier(message, "string", context.getPackageName());
        return context.getString(resID);
    }

    public int getReqIndex(){
        return req_index;
    }

    public int getMonth(){
        return month;
    }

    public int getDate(){
        return date;
    }

    public int getHourOfDay(){
        return hourOfDay;
    }

    /**
     * Debug text, logged in test mode; it shows the raw resource name rather than the resolved
     * message.
     */
    public String toStringDate(){
        return "-----------------------------name" + " : " + dateName + "\n" + "message : " + message +
                "\n" + "req : " + req_index + "\n" + "month : " + month + "\n" + "date : " + date + "\n" + "hour : " + hourOfDay + "\n";

    }

}
