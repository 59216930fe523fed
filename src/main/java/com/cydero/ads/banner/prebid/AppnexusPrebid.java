package com.cydero.ads.banner.prebid;

import android.text.TextUtils;

import com.appnexus.prebid.ANTargeting;
import com.cydero.ads.Ads;
import com.cydero.ads.networks.appnexus.AppnexusConfig;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the Appnexus prebid targeting keywords to a MoPub banner's keywords for one request, and
 * takes them off again. Without a configured account nothing is added.
 */
public class AppnexusPrebid {

    private final AppnexusConfig config;

    public AppnexusPrebid(AppnexusConfig config) {
        this.config = config;
    }

    public void setPreBidKeywords(MoPubView view) {
        String preBidKeywords = getPreBidKeywords();
        if (!preBidKeywords.isEmpty()) {
            view.setKeywords(join(Ads.getKeywordStore().toMopubString(), preBidKeywords));
        }
    }

    public void removePreBidKeywords(MoPubView view) {
        if (!getPreBidKeywords().isEmpty()) {
            view.setKeywords(Ads.getKeywordStore().toMopubString());
        }
    }

    private boolean isEnabled() {
        return config != null && !TextUtils.isEmpty(config.accountId);
    }

    /**
     * The Appnexus custom keywords, comma separated; empty when prebid is off or has none.
     */
    private String getPreBidKeywords() {
        if (!isEnabled()) {
            return "";
        }
        List<String> keywords = new ArrayList<String>();
        for (Object keyword : ANTargeting.getCustomKeywords()) {
            if (keyword != null) {
                keywords.add(keyword.toString());
            }
        }
        return TextUtils.join(",", keywords);
    }

    private static String join(String keywords, String preBidKeywords) {
        return TextUtils.isEmpty(keywords) ? preBidKeywords : keywords + "," + preBidKeywords;
    }
}
