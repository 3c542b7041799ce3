/*
 * Exercises MainActivity against the loopback service and an MQTT broker: live temperature and
 * humidity, switching boxes and the offline dialog, the popup menu and its pages, double back to
 * exit, and the upgrade download into a notification and an installer intent. Tests edit
 * service.data before starting the activity; homeFollowsMessagesAndBoxChanges also edits it
 * afterwards and publishes on MQTT so the screen picks up the new value. The @Before points
 * AppData.appConf at the broker unless a test clears it.
 */
package com.app.ral;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.devlib.util.AppData;
import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.utils.UpdateVersion;
import com.app.ral.views.dialogs.VersionUpGradeDialog;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Locale;

public class MainActivityTest extends Host {
    /**
     * Permission array handed back in the simulated permission results.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void fetchAppConf() {
        AppData.appConf = broker;
    }

    @Test
    public void homeFollowsMessagesAndBoxChanges() throws Exception {
        // Under a German locale a locale-following format would print 23,5; the assertions expect
        // a dot, so this checks that the number format does not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> text(main, R.id.tv_temperature).equals("温度 23.5℃"));
        assertEquals("湿度 45%", text(main, R.id.tv_humidity));
        assertNull(ShadowDialog.getLatestDialog());

        // The new temperature goes into the served data first; the one-byte retained QoS 1 message
        // on box/RL0001 then has to make the screen show 25.0.
        service.data.getAsJsonObject("systemState").getAsJsonObject("RL0001").addProperty("temperature", 25);
        MqttClient publisher = new MqttClient(broker, "publisher", null);
        publisher.connect();
        publisher.publish("box/RL0001", new byte[1], 1, true);
        publisher.disconnect();
        waitFor(() -> text(main, R.id.tv_temperature).equals("温度 25.0℃"));

        ListView boxList = main.findViewById(R.id.box_list);
        // Item 1 is offline; choosing it loads its own reading (19.0) and shows boxOfflineDialog,
        // and choosing item 0 again hides it.
        assertEquals("卧室  离线", boxList.getItemAtPosition(1));
        shadowOf(boxList).performItemClick(1);
        waitFor(() -> text(main, R.id.tv_temperature).equals("温度 19.0℃"));
        Dialog offline = main.boxOfflineDialog;
        assertTrue(offline.isShowing());
        shadowOf(boxList).performItemClick(0);
        assertFalse(offline.isShowing());
    }

    @Test
    public void offlineBoxAndNoBrokerShowDialogsOnce() {
        // Box 0 is marked offline and AppData.appConf is cleared, so starting shows two dialogs,
        // one for each condition.
        service.data.getAsJsonArray("boxs").get(0).getAsJsonObject().addProperty("status", 2);
        AppData.appConf = "";
        MainActivity main = start(MainActivity.class);
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        // A second offline report must not add a dialog: the count stays 2 and the first shown is
        // still boxOfflineDialog.
        main.checkBoxStatus(2);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertSame(main.boxOfflineDialog, ShadowDialog.getShownDialogs().get(0));

        // The right button of the latest dialog restarts the app: a new MainActivity is queued and
        // this one finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertStarted(MainActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuSwitchesPagesAndBackTwiceExits() {
        SharedPrefUtils.saveData(context(), "username", "admin");
        MainActivity main = start(MainActivity.class);
        ViewPager viewpager = main.findViewById(R.id.viewpager);
        waitFor(() -> viewpager.getAdapter() != null);
        int[] entries = {R.id.menu_home, R.id.menu_room, R.id.menu_me};
        // Order 1, 0, 2 uses every entry once and reaches page 0 from another page; the window
        // dims to alpha 0.7 while the menu shows and returns to 1 when an entry closes it.
        for (int page : new int[]{1, 0, 2}) {
            click(main, R.id.btn_menu);
            PopupWindow menu = app().getLatestPopupWindow();
            assertEquals(0.7f, main.getWindow().getAttributes().alpha, 0);
            menu.getContentView().findViewById(entries[page]).performClick();
            assertFalse(menu.isShowing());
            assertEquals(1f, main.getWindow().getAttributes().alpha, 0);
            assertEquals(page, viewpager.getCurrentItem());
        }
        // The Me page loads the version and the saved username.
        waitFor(() -> text(main, R.id.tv_version).equals("版本：1.3.4"));
        assertEquals("用户名：admin", text(main, R.id.tv_user_name));

        main.onBackPressed();
        assertEquals(main.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second back calls System.exit; this manager turns the exitVM check into a
        // SecurityException so the JVM survives, and allows every other permission because
        // checkPermission does nothing for them.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException();
                }
            }
        });
        try {
            main.onBackPressed();
            fail("no exit");
        } catch (SecurityException exit) {
            // Finishing has already begun before the exit call throws.
            assertTrue(main.isFinishing());
        } finally {
            // Removed in finally so a failed assertion cannot leave exits blocked for later tests.
            System.setSecurityManager(null);
        }
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(context().getSystemService(NotificationManager.class));
    }

    @Test
    public void newerVersionDownloadsToTheInstaller() throws Exception {
        // Number 135 is above the installed 1.3.4 that the Me page shows, so the upgrade dialog
        // appears; it cannot be cancelled.
        service.data.getAsJsonObject("appVersion").addProperty("number", 135);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionUpGradeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_upgrade_text)).getText().toString());
        dialog.findViewById(R.id.btn_upgrade).performClick();
        // Upgrading first asks for storage permission with request code 111; a denial only shows
        // the toast, while a grant posts notification 4136 and starts the installer through the
        // file provider.
        assertEquals(111, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(111, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要前往手机设置 授权App存储相关权限才能正常下载更新版本（如相册）", ShadowToast.getTextOfLatestToast());

        main.onRequestPermissionsResult(111, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(notifications().getNotification(4136));
        assertEquals("com.app.lvxi_pad.fileProvider", nextStarted().getData().getAuthority());
        File apk = new File(main.getExternalFilesDir(null), "lvxi_pad.apk");
        assertEquals("lvxi_pad 1.3.5 package", Files.readString(apk.toPath()));
    }

    @Test
    public void aFailedDownloadNotifies() {
        UpdateVersion.updateVersion(start(MainActivity.class), System.getProperty("api.base") + "download/missing.apk");
        waitFor(() -> notifications().getNotification(4137) != null);
        assertEquals("下载失败", notifications().getNotification(4137).extras.getString(Notification.EXTRA_TITLE));
    }
}
