/*
 * Stand-in for the SwipeListView widget (not served by any registry): a row is a frame with its
 * back view under its front view; swiping the front left opens the row, swiping right closes it,
 * tapping it reports a front-view click.
 */
package com.fortysevendeg.swipelistview;

public interface SwipeListViewListener {

    void onStartOpen(int position, int action, boolean right);

    void onStartClose(int position, boolean right);

    void onClickFrontView(int position);
}
