/*
 * A horizontal progress dialog that shows byte counts scaled to KB or MB.
 */
package com.cydero.utils.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

public class DownloadProgressDialog extends ProgressDialog {
  private int divisor;
  private final Context context;
  private boolean maxSet = false;
  
  public DownloadProgressDialog(Context context, String title) {
    super(context);
    this.context = context;
    initialize(title);
  }

  public Context getDialogContext() {
    return context;
  }

  private void initialize(String title) {
    setIcon(android.R.drawable.stat_sys_download);
    setTitle(title);
    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
  }

  /**
   * The unit is chosen on the first update and then kept. A total above 10,000,000 bytes uses MB
   * (divisor 1,000,000), otherwise KB (divisor 1,000). For example, a total of 25,000,000 gives
   * max 25, and a value of 12,500,000 then shows 12; integer division drops the remainders.
   */
  public void update(int value, int total) {
    if (!maxSet) {  
      final int MEGABYTE_SIZE_BOUNDARY = 10000000;
      final int SIZE_UNIT_SCHEME = total > MEGABYTE_SIZE_BOUNDARY ? 2 : 1;

      // The number format is set only on API levels that offer setProgressNumberFormat; on older
      // levels only the numbers are scaled.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        String format;
        switch (SIZE_UNIT_SCHEME) {
          case 2:
            format = "%1d/%2d MB";
            break;
          case 1:
          default:
            format = "%1d/%2d KB";
            break;
        }
        setProgressNumberFormat(format);
      }
      
      switch (SIZE_UNIT_SCHEME) {
        case 2:
          divisor = 1000000;
          break;
        case 1:
        default:
          divisor = 1000;
          break;
      }
        
      setMax(total / divisor);
      
      maxSet = true;
    }
    setProgress(value / divisor);
  }
}
