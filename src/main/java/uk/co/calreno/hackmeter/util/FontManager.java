/*
 * Holds one sans-serif typeface and applies it to TextViews, whether passed in directly or found
 * by id under a root; other views, nulls included, are skipped.
 */
package uk.co.calreno.hackmeter.util;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Applies the app's typeface to text views.
 */
public class FontManager {

    private final Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);

    public void setTypeFace(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    public void setTypefaceByView(View... views) {
        for (View view : views) {
            setTypeFace(view);
        }
    }

    public void setTypefaceById(View root, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            // A MyEditText is a layout rather than a TextView, so its edit box and label get the
            // typeface separately; an id not found under root gives null, which is ignored.
            if (view instanceof MyEditText) {
                setTypefaceByView(((MyEditText) view).getMyEditText(), ((MyEditText) view).getHint());
            } else {
                setTypeFace(view);
            }
        }
    }
}
