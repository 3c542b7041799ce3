/*
 * Template activity whose onCreate sets the layout from getContentView, then calls initViews,
 * initListeners and initDatas in that order, so listener and data code find the views already
 * inflated.
 */
package com.app.devlib.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        initViews();
        initListeners();
        initDatas();
    }

    public abstract int getContentView();

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initDatas();

    public void openActivity(Intent intent, boolean finishThis) {
        startActivity(intent);
        // Finishing after startActivity takes this screen off the back stack.
        if (finishThis) {
            finish();
        }
    }
}
