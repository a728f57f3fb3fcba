/*
 * Supplies tab views to the pager tab strip. Each getView inflates a new TextView from the layout,
 * titles it from the entry at that position and applies the app font.
 */
package uk.co.calreno.hackmeter.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.TabsAdapter;

import uk.co.calreno.hackmeter.App;

/**
 * One tab per page, inflated from the given layout, showing the page's title.
 */
public class SwipeyTabAdapter implements TabsAdapter {

    private final Context context;
    private final SparseArray<String> titles;
    private final int layout;

    public SwipeyTabAdapter(Context context, SparseArray<String> titles, int layout) {
        this.context = context;
        this.titles = titles;
        this.layout = layout;
    }

    @Override
    public View getView(int position) {
        // The layout's root must be a TextView. A position missing from titles gets null from
        // SparseArray.get and shows no text.
        TextView tab = (TextView) LayoutInflater.from(context).inflate(layout, null);
        tab.setText(titles.get(position));
        App.fontManager.setTypeFace(tab);
        return tab;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
