/*
 * Finds the lowest common ancestor of two views in an Android view tree. The two-view entry point
 * climbs from the first view to the top of its tree, then the recursive overload searches down
 * from that root. The result is the deepest group whose subtree holds both views, or one of the
 * views itself when it contains the other. It is null when neither view is found.
 */
package com.renvifen.core.util.mask;

import android.view.View;
import android.view.ViewGroup;

import com.cydero.adapper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LcaUtils {

    public static View lca(View view1, View view2) {
        View root = findRoot(view1);
        if (root instanceof ViewGroup) {
            return lca((ViewGroup)root, view1, view2);
        }
        return null;
    }

    private static View findRoot(View view) {
        View root = view;
        // Climbs while the parent is a ViewGroup and stops at a null or non-ViewGroup parent, so
        // the result is the topmost view of the tree.
        while (root.getParent() instanceof ViewGroup) {
            root = (View)root.getParent();
        }
        return root;
    }

    public static View lca(ViewGroup root, View view1, View view2) {
        // A root that equals either target is returned without searching below it, so when view1
        // contains view2 the answer is view1.
        if (root == null || root.equals(view1) || root.equals(view2)) {
            return root;
        }
        List<View> returns = new ArrayList<View>();
        for (View child : ViewUtils.getChildren(root)) {
            if (child instanceof ViewGroup) {
                View result = lca((ViewGroup) child, view1, view2);
                if (result != null) {
                    returns.add(result);
                }
            } else if (child.equals(view1) || child.equals(view2)) {
                returns.add(child);
            }
        }
        if (returns.isEmpty()) {
            return null;
        }
        // Hits from two or more children mean the targets lie in different branches, so this root
        // is the common ancestor. A single hit is passed up unchanged, even when it is only one of
        // the targets.
        if (returns.size() > 1) {
            return root;
        }
        return returns.get(0);
    }

}
