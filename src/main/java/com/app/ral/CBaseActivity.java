/*
 * Base activity that registers with EventBus for its lifetime and scales sizes from a 1920 by 1080
 * design to App.width and App.height.
 */
package com.app.ral;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class CBaseActivity extends BaseActivity {
    protected Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws on register unless the subclass declares a @Subscribe method.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    public int getViewWidth(int designWidth) {
        // Multiplies before dividing to keep precision: width 1280 and design 960 give 640.
        return App.width * designWidth / 1920;
    }

    public int getViewHeight(int designHeight) {
        return App.height * designHeight / 1080;
    }

    public void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
