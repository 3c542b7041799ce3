/*
 * Main screen of the pad app: a three-page ViewPager (home, room, me) with a drop-down menu for
 * switching pages, plus dialogs for box status and app updates. The saved "switch_serial" flag
 * picks the mode. In network mode it fetches the box list, opens MQTT, loads the first box's
 * system state and checks for a newer app version. In local mode it builds the home page from
 * LocalControlService's system info. The home page is only created once that state is known, and
 * the pager adapter is set each time it is created. A local broadcast later refreshes box status,
 * MQTT subscriptions and page data.
 */
package com.app.ral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.devlib.app.App;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.biz.SystemBiz;
import com.app.devlib.event.StringEvent;
import com.app.devlib.models.AppVersionBean;
import com.app.devlib.models.SystemStateBean;
import com.app.devlib.service.LocalControlService;
import com.app.devlib.service.VersionUpgradeService;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.ToastUtils;
import com.app.devlib.util.Utils;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.ral.home.HomeFragment;
import com.app.ral.me.MeFragment;
import com.app.ral.room.RoomFragment;
import com.app.ral.views.MenuPop;
import com.app.ral.views.dialogs.ConfirmDialog;
import com.app.ral.views.dialogs.VersionUpGradeDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends CBaseActivity {

    /**
     * Menu button that opens a fresh MenuPop on each click.
     */
    private View btn_menu;
    private ViewPager viewpager;
    private MenuPop menuPop;
    /**
     * The room and me pages are created once and reused by every adapter instance; only the home
     * page is rebuilt when new system state arrives.
     */
    private final RoomFragment roomFragment = new RoomFragment();
    private final MeFragment meFragment = new MeFragment();
    private HomeFragment homeFragment;
    /**
     * Non-null while the offline warning is showing, so checkBoxStatus never stacks a second copy.
     */
    ConfirmDialog boxOfflineDialog = null;
    private VersionUpGradeDialog upGradeDialog;
    /**
     * Handles the local "com.app.ral.CHANGE_BOX_ACTION" broadcast: it checks the new box status (0
     * if the extra is absent), resubscribes MQTT topics, and posts RECONNECT so the pages reload
     * their data.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 0);
            checkBoxStatus(status);
            MqttBiz.getInstance().subscribeTopics();
            EventBus.getDefault().post(new StringEvent().setTitle(StringEvent.RECONNECT));
        }
    };
    /**
     * Time of the last back press that showed the exit hint; 0 means no press yet.
     */
    long exitTime = 0;

    @Override
    public void initViews() {
        btn_menu = getView(R.id.btn_menu);
        viewpager = getView(R.id.viewpager);
    }

    @Override
    public void initListeners() {
        // Makes the button square, using getViewWidth(160) for both width and height.
        btn_menu.getLayoutParams().height = btn_menu.getLayoutParams().width = getViewWidth(160);

        // Any open menu is dismissed before a new one is built, so only one popup exists at a
        // time.
        btn_menu.setOnClickListener(v -> {
            if (menuPop != null) {
                menuPop.dismiss();
                menuPop = null;
            }
            menuPop = new MenuPop(this);
            menuPop.setMenuSelectListener(type -> changeMenu(type));
            // Dismissing the popup restores full window alpha, undoing the dim set just below.
            menuPop.setOnDismissListener(() -> showPopBg(false));
            menuPop.showAsDropDown(v, 200, -getViewHeight(10));
            showPopBg(true);
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps the base class's fragment field pointed at the visible page, so permission
                // results with other request codes reach that page.
                fragment = (position == 0) ? homeFragment : (position == 1) ? roomFragment : meFragment;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Registered here and unregistered in onDestroy, which ties the receiver to this
        // activity's lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.app.ral.CHANGE_BOX_ACTION"));
    }

    private void showPopBg(boolean isShow) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.7 dims the whole window behind the popup; 1.0 restores it.
        lp.alpha = isShow ? 0.7f : 1.0f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void initDatas() {
        // Same flag Welcome reads. When true, the app talks to the box over a local serial link
        // instead of the network.
        boolean isLocalConnect = SharedPrefUtils.obtainBooleanData(getApplicationContext(), "switch_serial", false);
        if (!isLocalConnect) {
            refreshBoxs();
            checkAppUpdate();
        } else {
            initLocalControlServer();
        }
    }

    private void initLocalControlServer() {
        // Home is built from the local service's system info instead of a network request. The
        // adapter can only be set after this, because getItem(0) returns homeFragment.
        SystemStateBean systemStateBean = LocalControlService.get().getSystemInfo();
        fragment = homeFragment = new HomeFragment(systemStateBean);
        viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
    }

    private void checkAppUpdate() {
        SystemBiz.appVersion(this, (status, msg, object) -> {
            // Prompts only when the server's version number is strictly above the installed
            // version code; a null result or an equal number does nothing.
            if (null != object && object.number > Utils.obtainVersionCode(getApplicationContext())) {
                appUpdate(object);
            }
        });
    }

    private void appUpdate(AppVersionBean object) {
        upGradeDialog = new VersionUpGradeDialog(this)
                .setUpgradeText(object.msg)
                .setUpgradeUrl(object.downloadUrl);
        // The dialog cannot be dismissed by back or an outside tap, so the user has to take the
        // upgrade path.
        upGradeDialog.setCancelable(false);
        upGradeDialog.setCanceledOnTouchOutside(false);
        upGradeDialog.show();
    }

    private void refreshBoxs() {
        BoxBiz.getBoxs(this, (status, msg, object) -> {
            if (object != null && !object.isEmpty()) {
                // Only the first box's status is checked for the offline warning.
                int boxStatus = object.get(0).status;
                checkBoxStatus(boxStatus);
                // When MQTT fails to open with the fetched boxes, a version warning is shown.
                // Confirming it starts a new MainActivity and finishes this one, which runs the
                // whole load again.
                if (!MqttBiz.getInstance().setBoxs(object).open(getApplicationContext())) {
                    runOnUiThread(() -> {
                        new ConfirmDialog(this)
                                .setShowBtnNo(2)
                                .setTitle(getString(R.string.check_version))
                                .setContent(getString(R.string.warn_update_version))
                                .setGravity(Gravity.CENTER)
                                .setRight(getString(R.string.i_know))
                                .setClickListener(new ConfirmDialog.OnClickListener() {
                                    @Override
                                    public void onRightClick() {
                                        startActivity(new Intent(MainActivity.this, MainActivity.class));
                                        finish();
                                    }

                                    @Override
                                    public void onLeftClick() {
                                    }
                                }).show();
                    });
                }
                // Runs whether or not MQTT opened, so the home page still loads.
                refreshSystemState();
            }
        });
    }

    public void checkBoxStatus(int boxStatus) {
        // Status 2 triggers the offline warning; any other value leaves the dialog alone.
        if (2 == boxStatus && boxOfflineDialog == null) {
            boxOfflineDialog = new ConfirmDialog(this);
            boxOfflineDialog.setShowBtnNo(2)
                    .setTitle(getString(R.string.device_offline_title))
                    .setContent(getString(R.string.device_offline_text))
                    .setGravity(Gravity.CENTER)
                    .setRight(getString(R.string.i_know))
                    .setClickListener(new ConfirmDialog.OnClickListener() {
                        @Override
                        public void onRightClick() {
                            // Clearing the field lets a later status of 2 show the warning again.
                            boxOfflineDialog = null;
                        }

                        @Override
                        public void onLeftClick() {
                        }
                    }).show();
        }
    }

    /**
     * Closes and forgets the offline warning so checkBoxStatus can show it again.
     */
    public void closeBoxStatus() {
        if (boxOfflineDialog != null) {
            closeDialog(boxOfflineDialog);
            boxOfflineDialog = null;
        }
    }

    private void refreshSystemState() {
        // Fetches state for App.selectBoxDeviceNo. The reply is handled on the UI thread because
        // it replaces the home fragment and the adapter.
        BoxBiz.getSystemState(this, App.selectBoxDeviceNo, (status, msg, object) -> {
            runOnUiThread(() -> {
                if (object != null) {
                    fragment = homeFragment = new HomeFragment(object);
                    viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
                }
            });
        });
    }

    /**
     * Menu types 0, 1 and 2 map directly to pager positions; any other value is ignored.
     */
    private void changeMenu(int type) {
        switch (type) {
            case 0:
                viewpager.setCurrentItem(0);
                break;
            case 1:
                viewpager.setCurrentItem(1);
                break;
            case 2:
                viewpager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.main_layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 111 is the storage request for the update download. A grant starts the upgrade and a
        // denial shows a toast; both return without calling super. An empty result falls through
        // to super.
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (upGradeDialog != null) {
                    upGradeDialog.startVersionUpGrade();
                }
                return;
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtils.showLong(this, "需要前往手机设置 授权App存储相关权限才能正常下载更新版本（如相册）", Gravity.CENTER);
                return;
            }
        } else {
            // Every other request code goes to the page last recorded as current.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Same index-to-page mapping as onPageScrolled: 0 home, 1 room, anything else me.
            return position == 0 ? homeFragment : position == 1 ? roomFragment : meFragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so the pager rebuilds its pages instead
            // of keeping an old home fragment.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Example: a press at t=10000 with exitTime 0 gives 10000
        // > 2000, so it shows the hint and sets exitTime=10000. A press at t=11500 gives 1500, so
        // the activity finishes and the process ends.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showShort(getApplicationContext(), getString(R.string.double_click_exit));
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Only network mode started the upgrade service and MQTT, so only that mode shuts them
        // down.
        if (!SharedPrefUtils.obtainBooleanData(getApplicationContext(), "switch_serial", false)) {
            stopService(new Intent(this, VersionUpgradeService.class));
            MqttBiz.getInstance().close();
        }
    }

    /**
     * Runs off the main thread. Any exception from the refresh is caught and printed so the event
     * thread keeps running.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(StringEvent event) {
        if (event.getTitle().equals(StringEvent.RECONNECT)) {
            try {
                System.out.println("mainActivity refreshData");
                homeFragment.refreshData();
                // The room page is refreshed only after it has set itself up.
                if (roomFragment.isInit) {
                    roomFragment.refreshData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
