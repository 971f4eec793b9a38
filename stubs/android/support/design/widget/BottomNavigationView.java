// Stand-in for the design library's BottomNavigationView: a horizontal bar with one tappable
// TextView (the item's title) per entry of the menu named by app:menu. Tapping an entry calls
// the listener; the entry becomes the checked one (its TextView selected) only if that returns
// true.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class BottomNavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        menu = new PopupMenu(context, this).getMenu();
        int menuId = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NS, "menu", 0);
        if (menuId != 0) {
            new MenuInflater(context).inflate(menuId, menu);
        }
        for (int i = 0; i < menu.size(); i++) {
            addItemView(context, menu.getItem(i));
        }
        if (menu.size() > 0) {
            check(menu.getItem(0));
        }
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    private void addItemView(Context context, final MenuItem item) {
        TextView view = new TextView(context);
        view.setText(item.getTitle());
        view.setGravity(Gravity.CENTER);
        view.setClickable(true);
        view.setOnClickListener(v -> {
            if (listener == null || listener.onNavigationItemSelected(item)) {
                check(item);
            }
        });
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void check(MenuItem checked) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setChecked(item == checked);
            getChildAt(i).setSelected(item == checked);
        }
    }
}
