// Stand-in for the Vungle SDK (the real SDK is not available): only the members this program uses.
package com.vungle.publisher;

/**
 * Options for one playAd call.
 */
public class AdConfig {
    /**
     * These options are only stored: this stub's playAd ignores its config, while the real SDK
     * applies them to the ad it plays.
     */
    private boolean incentivized;
    private String incentivizedUserId;
    private String incentivizedCancelDialogTitle;
    private String incentivizedCancelDialogBodyText;
    private String incentivizedCancelDialogCloseButtonText;
    private String incentivizedCancelDialogKeepWatchingButtonText;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setIncentivizedUserId(String userId) {
        this.incentivizedUserId = userId;
    }

    public void setIncentivizedCancelDialogTitle(String title) {
        this.incentivizedCancelDialogTitle = title;
    }

    public void setIncentivizedCancelDialogBodyText(String bodyText) {
        this.incentivizedCancelDialogBodyText = bodyText;
    }

    public void setIncentivizedCancelDialogCloseButtonText(String text) {
        this.incentivizedCancelDialogCloseButtonText = text;
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String text) {
        this.incentivizedCancelDialogKeepWatchingButtonText = text;
    }
}
