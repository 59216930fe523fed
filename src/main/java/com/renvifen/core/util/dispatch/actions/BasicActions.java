/*
 * Root of the segment tree, joining the store, game and app branches; an empty or unknown first
 * segment resolves to HomeLink.
 */
package com.renvifen.core.util.dispatch.actions;

public class BasicActions {
    public static final Linkable ACTION_MAP = new Linkable(HomeLink.class);

    static {
        ACTION_MAP.with("store", StoreActions.ACTION_MAP)
                .with("game", GameActions.ACTION_MAP)
                .with("app", AppActions.ACTION_MAP);
    }
}
