package com.renvifen.core.util;

import android.os.Looper;
import android.widget.Toast;

import com.renvifen.core.Application;

import timber.log.Timber;

/**
 * Use the static methods of this class.
 * <p>
 * This class takes care of:
 * <ul>
 * <li>checking for UI thread
 * <li>accepting any sequence for show
 * <li>accepting resource ids or a CharSequence if no formatting is required
 * </ul>
 * </p>
 */
public class SafeToast {
   private static final String TAG = SafeToast.class.getCanonicalName();

   /**
    * Basic safe show.
    * 
    * @param toast CharSequence so you can have formatting
    * @param length final int Toast.LENGTH which is either LENGTH_LONG or LENGTH_SHORT
    */
   public static void show(CharSequence toast, int length) {
      // This is null on a thread without a looper. Null never equals the main looper, so such
      // calls only log.
      final Looper looper = Looper.myLooper();

      if (toast == null) {
         Timber.w("Ignoring null toast");
      } else {

         // Toasts are shown only when called on the main thread. On other threads the text is
         // logged, not posted to the main thread.
         if (looper == Looper.getMainLooper()) {
            Toast.makeText(Application.getContext(), toast, length).show();
         } else {
            Timber.d("Not showing toast: %s", toast);
         }
      }
   }

   /**
    * calls show(getString(id))
    * 
    * @param id final int corresponding to R.string id
    * @param duration final int corresponding to Toast.LENGTH
    */
   public static void show(int id, int duration) {
      show(Application.getContext().getString(id), duration);
   }

   /**
    * Shows the toast with LENGTH_LONG.
    * 
    * @param toast The string you want to show, passed directly to show(CharSequence) as-is.
    */
   public static void showLong(CharSequence toast) {
      show(toast, Toast.LENGTH_LONG);
   }


   /**
    * Shows the toast with LENGTH_SHORT.
    * 
    * @param toast The string you want to show, passed directly to show(CharSequence) as-is.
    */
   public static void showShort(CharSequence toast) {
      show(toast, Toast.LENGTH_SHORT);
   }

   /**
    * Shows the toast with LENGTH_LONG.
    * 
    * @param resId corresponds to a resource id of a string resource.
    * @param args String.format arguments.
    */
   public static void showLong(int resId, Object... args) {
      // args are applied with String.format rules, using the string resource as the format.
      show(Application.getContext().getString(resId, args), Toast.LENGTH_LONG);
   }

   /**
    * Shows the toast with LENGTH_SHORT.
    * 
    * @param resId corresponds to a resource id of a string resource.
    * @param args String.format arguments.
    */
   public static void showShort(int resId, Object... args) {
      show(Application.getContext().getString(resId, args), Toast.LENGTH_SHORT);
   }

}
