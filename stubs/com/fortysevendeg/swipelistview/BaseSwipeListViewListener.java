/*
 * Stand-in for the SwipeListView widget (not served by any registry): a row is a frame with its
 * back view under its front view; swiping the front left opens the row, swiping right closes it,
 * tapping it reports a front-view click.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    @Override
    public void onClickFrontView(int position) {
    }
}
