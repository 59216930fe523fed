package com.renvifen.core.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

/**
 * Utility class for dealing with a length of time or a period.
 */
public class Duration implements Parcelable, Serializable {
	private static final String TAG = Duration.class.getCanonicalName();
	/**
	 * Each constant reads the one before it during static init, so they must stay in this order:
	 * 60,000 / 3,600,000 / 86,400,000 / 604,800,000 ms.
	 */
	public static final Duration MINUTE = new Duration(60L * 1000L);
	public static final Duration HOUR = new Duration(60L * MINUTE.durationInMs);
	public static final Duration DAY = new Duration(24L * HOUR.durationInMs);
	public static final Duration WEEK = new Duration(7L * DAY.durationInMs);
	private long durationInMs;

	public Duration(long duration) {
		this.durationInMs = duration;
	}

	/**
	 * Convenience constructor for <code>Duration</code>, which allows the caller to pass an
	 * amount of time in colon-separated form.
	 * <p/>
	 * For example, if the caller passed the string "1.02:30:15", then the duration created would be
	 * an amount of time that is equal to one day, two hours, thirty minutes and fifteen seconds.
	 *
	 * @param formatted a colon separated string of numbers representing hours, minutes and seconds,
	 *                  optionally prefixed with a day count separated by a period
	 */
	public Duration(String formatted) {
		// The last component is seconds, and each earlier one is multiplied by a further 60.
		// "1.02:30:15" gives 86,400,000 + 7,200,000 + 1,800,000 + 15,000 = 95,415,000 ms. "30:15"
		// means 30 min 15 s. A day prefix is read only on the first component.
		String[] components = formatted.split(":");
		for (int i = 0; i < components.length; i++) {
			String component = components[i];
			if (i == 0 && component.contains(".")) {
				String[] dayAndComponent = component.split("\\.");
				int days = Integer.parseInt(dayAndComponent[0], 10);
				this.durationInMs += DAY.durationInMs * days;
				component = dayAndComponent[1];
			}
			double operand = Double.parseDouble(component);
			double multiplier = Math.pow(60, components.length - i - 1);
			// Components may have fractions. The compound += truncates the double sum to a whole
			// long.
			this.durationInMs += (multiplier * operand) * 1000;
		}
	}

	/**
	 * Returns the given duration in units of hours:minutes:seconds (e.g. "2:50:35" means two hours, fifty minutes and thirty five seconds)
	 *
	 * @return a formatted string representing the given duration
	 */
	@Override
	public String toString() {
		// Days are folded into hours. 95,415,000 ms prints "26:30:15", and 61 hours prints as 61.
		long tempDuration = durationInMs / 1000;
		int seconds = (int) (tempDuration % 60);
		tempDuration -= seconds;
		int minutes = (int) ((tempDuration / 60) % 60);
		tempDuration -= minutes * 60;
		int hours = (int) (tempDuration / Math.pow(60, 2));
		return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the millisecond count is written. CREATOR reads it back through the long
		// constructor.
		dest.writeLong(durationInMs);
	}

	public static Parcelable.Creator<Duration> CREATOR = new Parcelable.Creator<Duration>() {

		@Override
		public Duration createFromParcel(Parcel source) {
			return new Duration(source.readLong());
		}

		@Override
		public Duration[] newArray(int size) {
			return new Duration[size];
		}
	};
}
