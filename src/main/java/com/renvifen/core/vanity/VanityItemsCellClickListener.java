/*
 * Receives a tapped grid cell's vanity item along with the domain it was shown under.
 */
package com.renvifen.core.vanity;

import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;

public interface VanityItemsCellClickListener {
    public void onClick(VanityItem item, VanityDomain domain);
}
