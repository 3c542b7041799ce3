/*
 * Untitled dialog with a title, content text and two buttons; setters return the dialog for
 * chaining, and either button dismisses it and then calls the matching listener method, so the
 * listener must be set before a click.
 */
package com.app.ral.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.ral.R;

public class ConfirmDialog extends Dialog {
    private OnClickListener clickListener;

    public ConfirmDialog(Context context) {
        super(context);
        // Must come before setContentView; a window feature cannot be requested once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.btn_left).setOnClickListener(v -> {
            dismiss();
            clickListener.onLeftClick();
        });
        findViewById(R.id.btn_right).setOnClickListener(v -> {
            dismiss();
            clickListener.onRightClick();
        });
    }

    private TextView textView(int id) {
        return findViewById(id);
    }

    public ConfirmDialog setShowBtnNo(int showBtnNo) {
        // Only 2 hides the left button; any other value shows it.
        findViewById(R.id.btn_left).setVisibility(showBtnNo == 2 ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        textView(R.id.tv_title).setText(title);
        return this;
    }

    public ConfirmDialog setContent(String content) {
        textView(R.id.tv_content).setText(content);
        return this;
    }

    public ConfirmDialog setGravity(int gravity) {
        // Gravity applies to the content text, not to the dialog window.
        textView(R.id.tv_content).setGravity(gravity);
        return this;
    }

    public ConfirmDialog setRight(String right) {
        textView(R.id.btn_right).setText(right);
        return this;
    }

    public ConfirmDialog setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public interface OnClickListener {
        void onRightClick();

        void onLeftClick();
    }
}
