/*
 * Base type for row holders, built from the row view they describe.
 */
package com.calnorix.templateproject.extensions;

import android.view.View;

/**
 * Holder of a list row's views, kept in the row's tag by IAdapter.
 */
public class IHolder {

    public IHolder(View convertView) {
    }
}
