package com.renvifen.core.util;

import com.renvifen.core.Res;
import com.renvifen.dice.free.R;

import java.util.Date;

/**
 * Controller for generating language strings that describe some time in
 * the past, i.e. "8 hours ago"
 * 
 */
public final class TimeAgoParser {
   /**
    * This function will generate a string that represents some time ago since
    * the previous date.
    * 
    * @param since Date to compare with the current date. This date must be in the past.
    * @return String
    */
   public static String getFrom(Date since) {
      Date now = new Date();

      long difference;
      try {
         // Milliseconds to whole seconds. A null since throws here and is treated as the epoch.
         difference = (now.getTime() - since.getTime()) / 1000;
      } catch (NullPointerException ex) {
         difference = (now.getTime() - new Date(0).getTime()) / 1000;
      }

      return intervalToTimeAgo(difference);
   }

   private static String intervalToTimeAgo(long interval) {
      double seconds = interval;
      double minutes = 60;
      double hours = 60 * minutes;
      double days = 24 * hours;
      double weeks = 7 * days;

      String returnLanguage = "";

      // Minutes round up: 30s gives 1 minute and 0s gives 0. Hours round down: 90 minutes gives 1
      // hour. Days and weeks round up: 25 hours gives 2 days and 15 days gives 3 weeks.
      if (seconds < hours) {
         returnLanguage = Res
               .pluralPhrase(R.plurals.x_minutes_ago, (int) Math.ceil(seconds / minutes))
               .format().toString();
      } else if (seconds < days) {
         returnLanguage = Res
               .pluralPhrase(R.plurals.x_hours_ago, (int) Math.floor(seconds / hours))
               .format().toString();
      } else if (seconds < 2 * weeks) {
         // days are shown for up to two weeks
         returnLanguage = Res
               .pluralPhrase(R.plurals.x_days_ago, (int) Math.ceil(seconds / days))
               .format().toString();
      } else {
         returnLanguage = Res
               .pluralPhrase(R.plurals.x_weeks_ago, (int) Math.ceil(seconds / weeks))
               .format().toString();
      }

      return returnLanguage;
   }
}
