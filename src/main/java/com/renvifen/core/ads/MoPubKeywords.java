/*
 * Builds the comma-joined keyword string used for MoPub requests. The constructor adds a device
 * entry on Kindle, the Facebook attribution keyword and the app version, each as "key:value", e.g.
 * "device:kindlefire,version:<bundle> <version>".
 */
package com.renvifen.core.ads;

import com.renvifen.core.util.Config;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

public class MoPubKeywords {
	private ArrayList<String> keywords = new ArrayList<String>();

	public MoPubKeywords() {
		if (Config.isKindle())
			add("device", "kindlefire");
		addFacebook();
		addVersion();
	}

	public void add(String key, String value) {
		keywords.add(key + ":" + value);
	}

	@Override
	public String toString() {
		return StringUtils.join(keywords, ",");
	}

	private void addFacebook() {
		String fbAttrId = FacebookProvider.getFacebookAttributionKeyword();
		if (fbAttrId != null)
			keywords.add(fbAttrId);
	}

	private void addVersion() {
		add("version", Config.BUNDLE.name() + " " + Config.VERSION);
	}

}
