/*
 * Helpers that format a year, month and day as a string with 年, 月 and 日 markers, and that count
 * whole days between two calendars.
 */
package com.quarolix.www.com.utils;

import java.util.Calendar;

public class DateUtils {

    public static String getDateStr(int year, int month, int day){
        StringBuilder sb = new StringBuilder();
        // The month arrives zero-based and is incremented here. Month 0 with day 5 becomes 01月05日,
        // with each part padded to two digits.
        month ++;
        if(month < 10){
            if(day < 10){
                sb.append(year).append("年").append("0").append(month).append("月").append("0").append(day).append("日");
            }else{
                sb.append(year).append("年").append("0").append(month).append("月").append(day).append("日");
            }
        }else{
            if(day < 10){
                sb.append(year).append("年").append(month).append("月").append("0").append(day).append("日");
            }else{
                sb.append(year).append("年").append(month).append("月").append(day).append("日");
            }
        }
        return sb.toString();
    }

    public static int getDisDay(Calendar date, Calendar other){
        long time1 = date.getTimeInMillis();
        long time2 = other.getTimeInMillis();
        long diff = time1 - time2;
        // Dividing by a double and then casting truncates toward zero, so 36 hours gives 1 and
        // minus 36 hours gives -1. The result is positive when date is later than other.
        return (int)(diff/(24 * 60 * 60 *1000.0));
    }
}
