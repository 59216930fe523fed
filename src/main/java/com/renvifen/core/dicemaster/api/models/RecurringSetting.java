package com.renvifen.core.dicemaster.api.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Daily schedule for a recurring tower: start time of day, length in minutes, and the weekdays it
 * runs.
 */
public class RecurringSetting {
    private List<String> weekdayIndices;
    private String startTime;
    private int scheduledMinutes;

    public List<String> getWeekdayIndices() {
        return weekdayIndices;
    }

    /**
     * Reads startTime as a 12-hour clock time with AM/PM, such as "09:30PM", in Los Angeles time.
     * Then it moves that time of day onto today's date in Los Angeles. Returns epoch
     * millis, or -1 when startTime cannot be parsed; no exception reaches the caller.
     */
    public long getStartTime() {
        DateFormat formatter;
        // offset by timezone
        formatter = new SimpleDateFormat("hh:mma", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));

        long time = -1;
        try {
            Calendar calendar = Calendar.getInstance(formatter.getTimeZone());
            calendar.setTime(formatter.parse(startTime));
            Calendar now = new GregorianCalendar(formatter.getTimeZone());
            calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
            Date date = calendar.getTime();
            time = date.getTime();
        } catch (ParseException e) {
            Timber.e("Couldn't parse the start time for recurring tower...");
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Example: scheduledMinutes of 90 gives the start time plus 5,400,000 ms. A failed parse still
     * adds the minutes to -1.
     */
    public long getEndTime() {
        return getStartTime() + TimeUnit.MINUTES.toMillis(scheduledMinutes);
    }
}
