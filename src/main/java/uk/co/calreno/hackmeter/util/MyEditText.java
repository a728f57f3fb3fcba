/*
 * Builds its two children in code rather than inflating a layout: a label stacked above a
 * single-line edit box. setHint puts the same text into both, getText and setText go to the edit
 * box, and FontManager reaches the children through the two getters.
 */
package uk.co.calreno.hackmeter.util;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A form field: its label above an edit box.
 */
public class MyEditText extends LinearLayout {

    private final TextView hint;
    private final EditText editText;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        hint = new TextView(context);
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(hint);
        // MATCH_PARENT makes the edit box span the full width, while the label keeps its default
        // wrap size.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getMyEditText() {
        return editText;
    }

    public TextView getHint() {
        return hint;
    }

    public void setHint(String text) {
        hint.setText(text);
        editText.setHint(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * The keyboard of the field: an e-mail address, a password, or words starting upper-case.
     */
    public void inputType(boolean email, boolean password, boolean capWords) {
        // The cases are exclusive and checked in this order, so email wins over password and
        // password wins over capWords; with all three false the field is plain text. Each
        // variation is ORed onto TYPE_CLASS_TEXT because a variation only applies within a class.
        int type = InputType.TYPE_CLASS_TEXT;
        if (email) {
            type |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (password) {
            type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (capWords) {
            type |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }
        editText.setInputType(type);
    }
}
