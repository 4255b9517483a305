/*
 * Formats timestamps and second counts as display strings. getWeeOfToday gives local midnight
 * shifted by a number of days. The single-timestamp getDayStr tests an instant against half-open
 * day windows built from those midnights and labels it today, tomorrow, the day after or
 * yesterday, falling back to a full date. The range overload calls it twice and splits its output
 * at the single space. The two second formatters share one hour/minute/second split and differ
 * only in separators.
 */
package com.quarolix.base.utils

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtil {
    @JvmStatic
    private fun getWeeOfToday(day: Int? = 0): Long {
        val cal = Calendar.getInstance()
        // Calendar's lenient rollover handles the shift across month ends, so day 31 plus 1
        // becomes the first of the next month; a null shift counts as 0.
        cal[Calendar.DAY_OF_MONTH] = cal[Calendar.DAY_OF_MONTH] + (day ?: 0)
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.timeInMillis
    }

    //今天/明天/后天/昨天 HH:mm，其余为 yyyy/MM/dd HH:mm
    @JvmStatic
    fun getDayStr(millis: Long): String {
        val today = getWeeOfToday()
        val date = Date(millis)
        val time = SimpleDateFormat("HH:mm", Locale.CHINA)
        // Each window is [midnight, midnight + 24h); today is checked first, then tomorrow, the
        // day after and yesterday.
        return if (millis >= today && millis < (today + DateUtils.DAY_IN_MILLIS)) {
            String.format("今天 %s", time.format(date))
        } else if (getWeeOfToday(1).let { millis >= it && millis < (it + DateUtils.DAY_IN_MILLIS) }) {
            String.format("明天 %s", time.format(date))
        } else if (getWeeOfToday(2).let { millis >= it && millis < (it + DateUtils.DAY_IN_MILLIS) }) {
            String.format("后天 %s", time.format(date))
        } else if (getWeeOfToday(-1).let { millis >= it && millis < (it + DateUtils.DAY_IN_MILLIS) }) {
            String.format("昨天 %s", time.format(date))
        } else {
            // Anything outside the four windows, such as three days ahead or two days back, gets
            // the full date.
            SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA).format(date)
        }
    }

    //起止时间及时长(小时)，同一天时结束时间只显示时分
    @JvmStatic
    fun getDayStr(sMillis: Long, eMillis: Long, duration: Int): String {
        val dayStr = getDayStr(sMillis)
        val eDayStr = getDayStr(eMillis)
        // Both output forms contain exactly one space, so index 0 is the day label or date and
        // index 1 is the HH:mm time.
        val eStr = eDayStr.split(" ")[1]
        val sDay = dayStr.split(" ")[0]
        val eDay = eDayStr.split(" ")[0]
        // The duration is divided by 60, so 90 gives 1.5 and the text "1.5h", while 120 gives
        // "2.0h".
        val time = (duration.toFloat() / 60)
        val rTime = (time.toString() + "h")
        // Same label: "今天 09:00—10:30, 1.5h". Different labels: the end keeps its label and spaces
        // are stripped, as in "今天09:00—明天01:00".
        return if (sDay == eDay) {
            String.format("%s—%s, %s", dayStr, eStr, rTime)
        } else {
            String.format(
                "%s—%s, %s",
                dayStr.replace(" ", "").trim(),
                eDayStr.replace(" ", "").trim(),
                rTime
            )
        }
    }

    @JvmStatic
    fun second2String(second: Int): String {
        var elapsedSecond = second
        // For example, 3725 gives hour 1 and leaves 125, then minute 2 and second 5, which prints
        // "01:02:05"; 125 alone prints "02:05" because the hour part is dropped at 0.
        val hour = elapsedSecond / 60 / 60
        // Only values 0 to 9 get a leading zero; 10 or more and negative parts print as they are.
        val hourString = if (0 <= hour && hour <= 9) {
            "0$hour"
        } else {
            "$hour"
        }
        elapsedSecond %= 60 * 60
        val minute = elapsedSecond / 60
        val minuteString = if (0 <= minute && minute <= 9) {
            "0$minute"
        } else {
            "$minute"
        }
        elapsedSecond %= 60
        val secondString = if (0 <= elapsedSecond && elapsedSecond <= 9) {
            "0$elapsedSecond"
        } else {
            "$elapsedSecond"
        }
        return if (hour > 0) {
            String.format(
                "%s:%s:%s",
                hourString,
                minuteString,
                secondString
            )
        } else {
            String.format(
                "%s:%s",
                minuteString,
                secondString
            )
        }
    }

    @JvmStatic
    fun second2ChineseString(second: Int): String {
        // Same split as second2String with Chinese unit labels: 3725 gives "01小时02分钟05秒", and 125
        // gives "02分钟05秒".
        var elapsedSecond = second
        val hour = elapsedSecond / 60 / 60
        val hourString = if (0 <= hour && hour <= 9) {
            "0$hour"
        } else {
            "$hour"
        }
        elapsedSecond %= 60 * 60
        val minute = elapsedSecond / 60
        val minuteString = if (0 <= minute && minute <= 9) {
            "0$minute"
        } else {
            "$minute"
        }
        elapsedSecond %= 60
        val secondString = if (0 <= elapsedSecond && elapsedSecond <= 9) {
            "0$elapsedSecond"
        } else {
            "$elapsedSecond"
        }
        return if (hour > 0) {
            String.format(
                "%s小时%s分钟%s秒",
                hourString,
                minuteString,
                secondString
            )
        } else {
            String.format(
                "%s分钟%s秒",
                minuteString,
                secondString
            )
        }
    }
}
