// Stand-in for the support library's SwipeRefreshLayout: holds one child; a downward drag beyond
// the touch slop while that child can't scroll further up starts refreshing and calls
// OnRefreshListener.onRefresh() once; setRefreshing(false) ends it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean tracking;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return true;
    }

    // Returns true when this event started a refresh, so the drag is taken from the child.
    private boolean trackDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                tracking = true;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && isEnabled() && !refreshing && !childCanScrollUp()
                        && ev.getY() - downY > touchSlop) {
                    tracking = false;
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                    return true;
                }
                return false;
            default:
                tracking = false;
                return false;
        }
    }

    private boolean childCanScrollUp() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child != null && child.canScrollVertically(-1);
    }
}
