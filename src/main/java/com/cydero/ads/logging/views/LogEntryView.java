/*
 * Renders one log entry as multi-line text: a timestamp line, the layer, then network, ad type and
 * event type, followed by one line per extra key/value pair when there are any.
 */
package com.cydero.ads.logging.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.cydero.ads.utils.logging.LogEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LogEntryView extends TextView implements Populatable<LogEntry> {
  /**
   * One formatter is shared by every instance. Locale.US keeps the digits the same on any device,
   * and the pattern gives a two-digit year with a 24-hour clock, e.g. "24-03-05 14:07:09".
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.US);

  public LogEntryView(Context context){
    super(context);
  }

  public LogEntryView(Context context, AttributeSet attrs){
    super(context, attrs);
  }

  public LogEntryView(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);
  }

  @Override
  public void setModel(LogEntry item) {
    // Output shape, e.g. "24-03-05 14:07:09:\nlayer\nnet - banner : click" with the extras
    // appended to the end.
    this.setText(String.format("%s:\n%s\n%s - %s : %s%s",
      dateFormat.format(item.getDate()),
      item.getLayer(), item.getNetwork(), item.getAdType(), item.getEventType(), formatExtras(item)));
  }

  @SuppressWarnings("unchecked")
  private String formatExtras(LogEntry item) {
    List<String> extras = new ArrayList<>();

    for (Pair<String, Object> extra: item.getExtras()) {
      extras.add(String.format("%s : %s", extra.first, extra.second));
    }

    // The leading newline is added only when extras exist, so an entry without extras ends right
    // after the event type.
    return !extras.isEmpty()? "\n" + TextUtils.join("\n", extras) : "";
  }
}
