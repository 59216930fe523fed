package com.cydero.adapper.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The direct children of the group, in drawing order, as a snapshot list.
     */
    public static List<View> getChildren(ViewGroup viewGroup) {
        List<View> children = new ArrayList<>(viewGroup.getChildCount());
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            children.add(viewGroup.getChildAt(i));
        }
        return children;
    }
}
