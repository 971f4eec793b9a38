// Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical LinearLayout holding the
// refreshable view T. A downward drag while T is at its top calls onPullDownToRefresh, an upward
// drag while T is at its end calls onPullUpToRefresh, each only where the Mode allows it; the
// view then stays refreshing until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START(true, false),
        BOTH(true, true);

        final boolean fromStart;
        final boolean fromEnd;

        Mode(boolean fromStart, boolean fromEnd) {
            this.fromStart = fromStart;
            this.fromEnd = fromEnd;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    // Holds the "last updated" label shown by the pull indicator.
    public class LoadingLayoutProxy {
        private CharSequence lastUpdatedLabel;

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
            onStateChanged();
        }

        public CharSequence getLastUpdatedLabel() {
            return lastUpdatedLabel;
        }
    }

    private final T refreshableView;
    private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean tracking;
    private float downY;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.refreshableView = refreshableView;
        addView(refreshableView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // Called when the refreshing state or the label changes, to update the pull indicator.
    protected abstract void onStateChanged();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        onStateChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPull(ev);
        return true;
    }

    // Returns true when this event started a refresh, so the drag is taken from the child.
    private boolean trackPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                tracking = true;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!tracking || !isEnabled() || refreshing) {
                    return false;
                }
                float dy = ev.getY() - downY;
                if (dy > touchSlop && mode.fromStart && !canScroll(-1)) {
                    startRefresh(true);
                    return true;
                }
                if (dy < -touchSlop && mode.fromEnd && !canScroll(1)) {
                    startRefresh(false);
                    return true;
                }
                return false;
            default:
                tracking = false;
                return false;
        }
    }

    private boolean canScroll(int direction) {
        // A view not laid out yet shows nothing, so it is at both its top and its end.
        return refreshableView.getHeight() > 0 && refreshableView.canScrollVertically(direction);
    }

    private void startRefresh(boolean pullDown) {
        tracking = false;
        refreshing = true;
        onStateChanged();
        if (listener == null) {
            return;
        }
        if (pullDown) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
    }
}
