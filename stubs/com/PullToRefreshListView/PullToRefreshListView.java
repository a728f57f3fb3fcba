/*
 * Stand-in for the PullToRefresh-ListView widget (not served by any registry): a ListView with a
 * header row; pulling the list down from its top asks the listener to refresh.
 */
package com.PullToRefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL_DISTANCE = 150;

    private final TextView header;
    private OnRefreshListener onRefreshListener;
    private float downY = -1;
    private boolean refreshing;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 20, 0, 20);
        header.setText("Pull to refresh");
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText("Pull to refresh");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && event.getY() - downY > PULL_DISTANCE && !refreshing && onRefreshListener != null) {
                    refreshing = true;
                    header.setText("Loading...");
                    onRefreshListener.onRefresh();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }
}
