// Stand-in for Android-PullToRefresh's PullToRefreshListView: wraps a ListView whose first row
// is the pull indicator (a non-selectable header TextView), so positions handed to item click
// and long-click listeners count that row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final TextView indicator;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        getRefreshableView().addHeaderView(indicator, null, false);
        onStateChanged();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected void onStateChanged() {
        String text = isRefreshing() ? "正在刷新…" : "下拉刷新";
        CharSequence label = getLoadingLayoutProxy().getLastUpdatedLabel();
        indicator.setText(label == null ? text : text + "\n最后更新：" + label);
    }
}
