/*
 * Popup menu of three entries; a click passes the entry's index, 0 to 2 in ENTRIES order, to the
 * listener and then dismisses.
 */
package com.app.ral.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.app.ral.R;

public class MenuPop extends PopupWindow {
    private static final int[] ENTRIES = {R.id.menu_home, R.id.menu_room, R.id.menu_me};
    private OnMenuSelectListener menuSelectListener;

    public MenuPop(Activity activity) {
        // Focusable and sized to content; inflating with no parent drops the root's layout params.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < ENTRIES.length; i++) {
            // A per-iteration copy, since the lambda cannot capture the changing loop variable.
            int type = i;
            getContentView().findViewById(ENTRIES[i]).setOnClickListener(v -> {
                // setMenuSelectListener must be called before any click.
                menuSelectListener.onMenuSelect(type);
                dismiss();
            });
        }
    }

    public void setMenuSelectListener(OnMenuSelectListener menuSelectListener) {
        this.menuSelectListener = menuSelectListener;
    }

    public interface OnMenuSelectListener {
        void onMenuSelect(int type);
    }
}
