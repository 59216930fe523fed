package com.renvifen.core.util.dispatch.actions;

import android.net.Uri;

import com.renvifen.core.util.HashMapBuilder;
import com.renvifen.core.util.dispatch.LinkAction;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class is a Hashmap of other Linkable objects for creating a recursive linking structure. Each Linkable
 * optionally holds a LinkAction class that is instantiated when the path resolves to it.
 */
public class Linkable extends HashMapBuilder<String, Linkable> {
    private Class<? extends LinkAction> clazz;

    public Linkable(Class<? extends LinkAction> clazz) {
        this.clazz = clazz;
    }

    public Class<? extends LinkAction> getClazz() {
        return clazz;
    }

    /**
     * The class needs a public constructor taking a Map. Otherwise the exception propagates and
     * getLinkAction returns null.
     */
    public LinkAction newLinkAction(Uri uri) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<? extends LinkAction> clazz = getClazz();
        if (clazz != null) {
            Constructor<? extends LinkAction> constructor = clazz.getConstructor(Map.class);
            return constructor.newInstance(getParams(uri));
        }
        return null;
    }

    private Map<String, String> getParams(Uri uri) {
        Map<String, String> params = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            // Keys are lowercased, so keys that differ only in case collapse into one entry. Each
            // key keeps the first value given for it.
            params.put(key.toLowerCase(Locale.US), uri.getQueryParameter(key));
        }
        return params;
    }

    // Walks the path segments down the tree, consuming them, and builds the action of the deepest match
    public static LinkAction getLinkAction(Uri uri, List<String> path, Linkable current) {
        try {
            if (path.isEmpty()) {
                return current.getClazz() == null ? null : current.newLinkAction(uri);
            }
            Linkable child = current.get(path.get(0));
            // For an unknown segment the current node's own action answers, e.g.
            // game/tournament/xyz gives TournamentLink.
            if (child == null) {
                return current.getClazz() == null ? null : current.newLinkAction(uri);
            }
            // A leaf ends the walk, and any remaining segments are ignored.
            if (child.isEmpty()) {
                return child.getClazz() == null ? null : child.newLinkAction(uri);
            }
            // This consumes the caller's list, so it must be mutable. A fixed-size list throws
            // UnsupportedOperationException, which is not caught.
            path.remove(0);
            return getLinkAction(uri, path, child);
        }
        catch (IllegalArgumentException | IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            // Reflection failures, including any thrown by the action's constructor, resolve to no
            // action.
            return null;
        }
    }
}
