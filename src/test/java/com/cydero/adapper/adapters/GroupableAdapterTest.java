/*
 * Builds a GroupableAdapter over an unsorted list of fruit names, grouped by their upper-cased
 * first letter, and checks the rows it renders. Each group header comes before its items, and both
 * headers and items are in natural order; header rows are disabled and item rows enabled. It then
 * adds a model to the same list and checks that notifyDataSetChanged places it under its existing
 * group.
 */
package com.cydero.adapper.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupableAdapterTest {

    /**
     * Used for both items and headers: one fixed layout, with the row's text set to
     * String.valueOf(model), so a Character header shows as its letter and a String item as
     * itself.
     */
    private static class TextProvider<T> extends ModelDrivenViewProviderImpl<T, TextView> {
        @Override
        protected List<Integer> defineLayouts() {
            return Collections.singletonList(android.R.layout.simple_list_item_1);
        }

        @Override
        public int getLayout(T model) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onPostRecycle(TextView view, ViewGroup parent, T model) {
            view.setText(String.valueOf(model));
        }
    }

    @Test
    public void rowsShowTheModelsSortedUnderTheirGroupHeaders() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> fruits = new ArrayList<>(Arrays.asList("banana", "avocado", "cherry", "apple"));
        GroupableAdapter<String, TextView, Character, TextView> adapter = new GroupableAdapter<>(context, fruits,
                new TextProvider<String>(), new GroupComparatorImpl<String, Character>() {
                    @Override
                    public Character getGroup(String item) {
                        // "apple" and "avocado" both map to 'A', so they share one header.
                        return Character.toUpperCase(item.charAt(0));
                    }

                    @Override
                    protected int groupCompare(Character lhs, Character rhs) {
                        return lhs.compareTo(rhs);
                    }

                    @Override
                    protected int itemCompare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }
                }, new TextProvider<Character>());
        // getView is given a parent to build rows against; a plain FrameLayout is enough here.
        ViewGroup parent = new FrameLayout(context);

        List<String> shown = new ArrayList<>();
        // Three groups plus four items make getCount 7, headers included.
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((TextView) adapter.getView(i, null, parent)).getText().toString());
        }
        assertEquals(Arrays.asList("A", "apple", "avocado", "B", "banana", "C", "cherry"), shown);
        // Position 0 is the "A" header, which is not selectable; position 1 is "apple".
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));

        // A model added to the list shows up, in its group, after notifyDataSetChanged.
        fruits.add("blueberry");
        adapter.notifyDataSetChanged();
        assertEquals(8, adapter.getCount());
        // Rows now run A, apple, avocado, B, banana, blueberry, so blueberry lands at 5, after
        // banana in group B. The count grows from 7 to 8 with no new header.
        TextView row = (TextView) adapter.getView(5, null, parent);
        assertEquals("blueberry", row.getText().toString());
    }
}
