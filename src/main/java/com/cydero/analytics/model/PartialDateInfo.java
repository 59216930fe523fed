package com.cydero.analytics.model;

import com.cydero.analytics.util.LogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Year, month and day, where -1 marks an unknown part; month runs from 1 to 12.
 */
public class PartialDateInfo {

    private final int year;
    private final int month;
    private final int day;

    private PartialDateInfo(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * create a partial date based on a full date
     */

    public static  PartialDateInfo fromDate(Date d) {
        PartialDateInfo rv = null;

        if( d != null) {
            // Fields are read in UTC, so the day does not shift with the device time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.setTime(d);

            // Calendar.MONTH is zero-based; adding 1 stores 1 to 12.
            rv = new PartialDateInfo(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            // A date that fails the check gives null, the same as a null input.
            if (!rv.assertValid()) {
                LogUtils.log("Invalid date %s", d);
                rv = null;
            }
        }

        return rv;
    }

    /**
     * age in whole years (of 365 days) for the user, or -1 if the year is unknown.
     */
    public long age() {
        long rv;
        if( this.year == -1) {
            rv = -1;
        } else {
            // if we have partial dates, assume the EARLIEST possible date for whatever's
            // missing.  e.g. non-specified month implies january, non-specified day implies
            // day 1.
            // Date.UTC expects a zero-based month.
            long ms = Date.UTC(
                    this.year - 1900,
                    this.month == -1 ? 0 : this.month - 1,
                    this.day != -1 ? this.day : 1,
                    0,
                    0,
                    0
            );

            // Converts ms to days, then to 365-day years with no leap days. Integer division
            // truncates, e.g. 729 days gives 1.
            rv = (System.currentTimeMillis() - ms) / 3600 / 1000 / 24 / 365;
        }

        return rv;
    }

    private boolean assertValid() {
        // a full date needs a year >= -1, a month from 1 to 12 and a day that fits the month
        // (February up to 29); a date without a day needs a known year and a valid month

        boolean rv;

        LogUtils.log(this.toString());

        // With a month or day missing, it passes only if the year is known, the month is valid and
        // the day is unknown.
        if( this.month <= 0 || this.day <= 0 ) {

            rv = this.month > 0 && this.month <= 12 && this.day == -1 && this.year > -1;


        } else if( this.year < -1 || this.month > 12) {
            rv = false;

        } else {
            rv  = true;

            // February allows 29 in any year; leap years are not checked.
            switch (this.month) {
                case 2:
                    if( this.day > 29) {
                        rv = false;
                    }
                    break;
                
                case 4:
                case 6:
                case 9:
                case 11:
                    if( this.day > 30) {
                        rv = false;
                    }
                    break;
                
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    if( rv && this.day > 31) {
                        rv = false;
                    }
                    break;

                default:
                    rv = false;
            }


        }

        return rv;
        
    }

    @Override
    public String toString() {
        String rv = "";
        // A year of 0 or below prints "-". For example, 2020, 3, 7 gives 2020-03-07, and an
        // unknown day drops the last part.
        rv += this.year > 0 ? "" + this.year : "-";
        rv += "-";
        rv += this.month >= 10 ? this.month : this.month > 0 ? "0" + this.month : "-";
        rv += this.day >= 10 ? "-" + this.day : this.day > 0 ? "-0" + this.day : "";

        return rv;
    }
}
