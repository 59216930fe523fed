/*
 * Holds a three-part version number, either parsed from a dotted string or given as integers, and
 * prints it back as "major.minor.hotfix". MAJOR_MINOR maps a version to a new copy whose hotfix is
 * 0, so 2.3.4 becomes 2.3.0.
 */
package com.renvifen.core.util;

import com.cydero.functional.Endomorphism;

// An application version of the form 'major.minor.hotfix' (e.g. '2.3.4').
public class AppVersion {
	private static final String TAG = AppVersion.class.getCanonicalName();

	public static final Endomorphism<AppVersion> MAJOR_MINOR = new Endomorphism<AppVersion>() {
		@Override
		public AppVersion evaluate(AppVersion appVersion) {
			return new AppVersion(appVersion.major, appVersion.minor, 0);
		}
	};

	private int major;
	private int minor;
	private int hotfix;

	public AppVersion(String version) {
		// split takes a regex, so the dot is escaped. Missing parts stay 0, so "2" becomes 2.0.0.
		// Parts after the third are ignored, and a non-numeric part throws NumberFormatException.
		String[] components = version.split("\\.");
		if (components.length > 0) {
			major = Integer.parseInt(components[0], 10);
		}
		if (components.length > 1) {
			minor = Integer.parseInt(components[1], 10);
		}
		if (components.length > 2) {
			hotfix = Integer.parseInt(components[2], 10);
		}
	}

	public AppVersion(int major, int minor, int hotfix) {
		this.major = major;
		this.minor = minor;
		this.hotfix = hotfix;
	}


	@Override
	public String toString() {
		return this.major + "." + this.minor + "." + this.hotfix;
	}


}
