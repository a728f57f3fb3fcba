/*
 * A single callback through which an adapter hands out the view of its active row.
 */
package com.calnorix.templateproject.adapter;

import android.view.View;

/**
 * Told when the adapter binds the row at its active position.
 */
public interface MenuListener {

    void onActiveViewChanged(View view);
}
