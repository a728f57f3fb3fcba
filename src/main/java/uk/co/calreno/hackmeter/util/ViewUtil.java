/*
 * Static view helpers: sizing a ListView to its content, setting text with null shown as empty,
 * and toggling a swiped row's back view.
 */
package uk.co.calreno.hackmeter.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ViewUtil {

    /**
     * Makes a list inside a scroll view as tall as all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // The list must already have a width, since every row is measured with AT_MOST that
        // current width.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is created fresh with no convertView, so the adapter's getView must work
            // without a recycled view.
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 40 pixels with a 2-pixel divider give 120 + 2
        // * 2 = 124, and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /** Sets the text, empty for null. */
    public static void setTexNull(TextView view, String text) {
        view.setText(text == null ? "" : text);
    }

    /**
     * Shows a row's back view when it is swiped open to the left, hides it when swiped right.
     */
    public static void showView(boolean right, View back) {
        if (back != null) {
            back.setVisibility(right ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
