/*
 * Callback contract through which a view reports a click on one of its items, passing the clicked
 * view and the item's position.
 */
package uk.co.calreno.hackmeter.listener;

import android.view.View;

public interface MySwitchViewListener {
    void onItemClick(View v, int position);
}
