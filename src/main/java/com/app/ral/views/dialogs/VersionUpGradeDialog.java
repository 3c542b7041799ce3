/*
 * Upgrade prompt: shows a text, and its button starts the update for the URL given to
 * setUpgradeUrl once write-storage permission is held, otherwise asks for that permission.
 */
package com.app.ral.views.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.ral.R;
import com.app.ral.utils.UpdateVersion;

public class VersionUpGradeDialog extends Dialog {
    private final Activity activity;
    private final TextView upgradeTextTv;
    private String upgradeUrl;

    public VersionUpGradeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_version_upgrade);
        upgradeTextTv = findViewById(R.id.tv_upgrade_text);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        findViewById(R.id.btn_upgrade).setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(activity, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                startVersionUpGrade();
            } else {
                // The answer goes to the activity's onRequestPermissionsResult under request code
                // 111; the dialog stays open and nothing starts here.
                ActivityCompat.requestPermissions(activity, permissions, 111);
            }
        });
    }

    public VersionUpGradeDialog setUpgradeText(String upgradeText) {
        upgradeTextTv.setText(upgradeText);
        return this;
    }

    public VersionUpGradeDialog setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
        return this;
    }

    public void startVersionUpGrade() {
        // Dismisses first, then hands the stored URL, null if setUpgradeUrl was never called, to
        // UpdateVersion.
        dismiss();
        UpdateVersion.updateVersion(activity, upgradeUrl);
    }
}
