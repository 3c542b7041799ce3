/*
 * Login screen with two paths chosen by the serial switch: the serial path saves settings, opens
 * LocalControlService on the given port and goes straight to MainActivity, while the account path
 * calls AccountBiz.login and continues only on status 0. Both store the mode and the auto-login
 * choice in preferences and finish this activity on success.
 */
package com.app.ral.login;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.devlib.base.BaseActivity;
import com.app.devlib.biz.AccountBiz;
import com.app.devlib.service.LocalControlService;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.ToastUtils;
import com.app.ral.MainActivity;
import com.app.ral.R;

public class LoginActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    @Override
    public void initDatas() {
    }

    private String text(int id) {
        // Trimmed, so whitespace-only input counts as empty.
        return ((TextView) findViewById(id)).getText().toString().trim();
    }

    private void login() {
        // Captured for the callback, so the box state at click time is what gets saved.
        boolean isAuto = ((CompoundButton) findViewById(R.id.cb_auto_login)).isChecked();
        if (((CompoundButton) findViewById(R.id.switch_serial)).isChecked()) {
            String path = text(R.id.et_serial_path);
            if (TextUtils.isEmpty(path)) {
                ToastUtils.showShort(this, getString(R.string.empty_serial_path));
                return;
            }
            SharedPrefUtils.saveBooleanData(this, "switch_serial", true);
            SharedPrefUtils.saveData(this, "save_serialport", path);
            SharedPrefUtils.saveBooleanData(this, "auto_login", isAuto);
            // open logs its own errors, so the activity moves on even when the port fails to open.
            LocalControlService.get().setSerialPath(path).setBaudRate(9600).open();
            openActivity(new Intent(this, MainActivity.class), true);
            return;
        }
        String username = text(R.id.et_username);
        String password = text(R.id.et_password);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, getString(R.string.empty_account));
            return;
        }
        AccountBiz.login(this, username, password, (status, msg, object) -> {
            // Any non-zero status, including -1 for a network failure, shows the message and stays
            // on this screen.
            if (status != 0) {
                ToastUtils.showShort(this, msg);
                return;
            }
            SharedPrefUtils.saveBooleanData(this, "switch_serial", false);
            // Username and password are saved only after a successful login.
            SharedPrefUtils.saveData(this, "username", username);
            SharedPrefUtils.saveData(this, "password", password);
            SharedPrefUtils.saveBooleanData(this, "auto_login", isAuto);
            openActivity(new Intent(this, MainActivity.class), true);
        });
    }
}
