// Stand-in for the BrandBoost SDK (the real SDK is not available): only the members this program uses.
package com.oblario.brandboost;

/**
 * Names the partner, site and game a campaign is requested for.
 */
public class GameSpecification {
    public final String partnerName;
    public final String siteName;
    public final String gameName;

    public GameSpecification(String partnerName, String siteName, String gameName) {
        this.partnerName = partnerName;
        this.siteName = siteName;
        this.gameName = gameName;
    }
}
