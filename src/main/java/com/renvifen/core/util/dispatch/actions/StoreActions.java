/*
 * Store branch of the link tree: store alone or an unknown next segment resolves to StoreLink, and
 * open and purchase are leaves with that same class.
 */
package com.renvifen.core.util.dispatch.actions;

import com.renvifen.core.purchasing.StoreLink;
import com.renvifen.core.scratchers.link.ScratchersLink;
import com.renvifen.core.social.aid.AidLink;

public class StoreActions {
    /**
     * Because this node's class is StoreLink, store/scratchers alone builds StoreLink, and only
     * store/scratchers/open reaches ScratchersLink.
     */
    public static final Linkable SCRATCHERS_ACTION_MAP = new Linkable(StoreLink.class);
    public static final Linkable AID_ACTION_MAP = new Linkable(AidLink.class);
    public static final Linkable ACTION_MAP = new Linkable(StoreLink.class);

    static {
        SCRATCHERS_ACTION_MAP.with("open", new Linkable(ScratchersLink.class));
        AID_ACTION_MAP.with("open", new Linkable(AidLink.class));
        ACTION_MAP.with("open", new Linkable(StoreLink.class))
                .with("purchase", new Linkable(StoreLink.class))
                .with("scratchers", SCRATCHERS_ACTION_MAP)
                .with("aid", AID_ACTION_MAP);
    }
}
