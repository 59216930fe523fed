/*
 * Builds a store link for a package by picking a URL pattern from Config.STORE, then opens it with
 * a view intent.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class Update {
   private static final String TAG = Update.class.getCanonicalName();

   public static void openMarketForPackage(Context context, String packageName) {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketLinkForPackage(packageName))));
   }

   public static String getMarketLinkForPackage(String packageName) {
      String result;
      // Every store other than AmazonMarketplace uses the default market-scheme pattern.
      switch (Config.STORE) {
         case AmazonMarketplace:
            result = "http://www.amazon.com/gp/mas/dl/android?p=%s";
            break;
         default:
            result = "market://details?id=%s";
            break;
      }

      // The package name fills the single %s, and Locale.US keeps the result the same whatever the
      // device locale.
      return String.format(Locale.US, result, packageName);
   }
}
