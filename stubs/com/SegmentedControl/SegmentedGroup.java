/*
 * Stand-in for the segmented control widget (not served by any registry): a horizontal
 * RadioGroup whose checked button is filled with the tint colour, the others outlined by it.
 */
package com.SegmentedControl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SegmentedGroup extends RadioGroup {

    private int tintColor = Color.rgb(0x33, 0xb5, 0xe5);

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        updateBackground();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RadioButton) {
                ((RadioButton) getChildAt(i)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        updateBackground();
                    }
                });
            }
        }
        updateBackground();
    }

    private void updateBackground() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton) {
                boolean checked = ((RadioButton) child).isChecked();
                child.setBackgroundColor(checked ? tintColor : Color.TRANSPARENT);
                ((RadioButton) child).setTextColor(checked ? Color.WHITE : tintColor);
            }
        }
    }
}
