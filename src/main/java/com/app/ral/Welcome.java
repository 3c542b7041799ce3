/*
 * Splash screen that plays a bundled video, shows an 8-second countdown, then decides where to go:
 * the serial-port main screen, an automatic login, or the login page. Touching the video or
 * letting it finish both call checkAutoLogin, which can fire more than once, so the isRedirect
 * flag allows only one navigation. initDatas sets the API base URL and loads the app config while
 * the video plays.
 */
package com.app.ral;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseActivity;
import com.app.devlib.biz.AccountBiz;
import com.app.devlib.biz.SystemBiz;
import com.app.devlib.service.LocalControlService;
import com.app.devlib.util.AppData;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.retrofit.ApiRequest;
import com.app.devlib.util.retrofit.TokenUtils;
import com.app.ral.login.LoginActivity;
import com.app.ral.views.CustomVideoView;

import java.util.Timer;
import java.util.TimerTask;

public class Welcome extends BaseActivity {
    CustomVideoView mVideoView;
    MediaController mMediaController;
    private TextView pass_tv;
    /**
     * Set once a navigation has started; goHome and the serial branch both check it so a second
     * touch or completion does nothing.
     */
    private boolean isRedirect;
    /**
     * Countdown value. Ticks show 8 down to 0 (nine updates), then the -1 check stops
     * rescheduling.
     */
    private int time = 8;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick reschedules itself after 1000 ms; goHome and the serial timer remove
            // pending ticks so the label stops updating.
            if (msg.what == 0) {
                if (time >= 0) {
                    pass_tv.setText(time + " 秒后跳转");
                    time--;
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initViews() {
        App.getScreenSize(this);
        pass_tv = findViewById(R.id.pass_tv);
        ImageView top_img = findViewById(R.id.top_img);
        ImageView bottom_img = findViewById(R.id.bottom_img);
        // Images scale from a 1920-wide design. With App.width 1280: top height 1280*610/1920 =
        // 406, bottom width 1280*373/1920 = 248, bottom height 248*139/373 = 92 (integer
        // division).
        top_img.getLayoutParams().height = App.width * 610 / 1920;
        bottom_img.getLayoutParams().width = App.width * 373 / 1920;
        bottom_img.getLayoutParams().height = bottom_img.getLayoutParams().width * 139 / 373;

        mVideoView = findViewById(R.id.video_view);
        // 按 1920 x 1080 比例，以高为基准换算宽
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(App.physicalHeight * 1920 / 1080, App.physicalHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mVideoView.setLayoutParams(layoutParams);

        // Scale-with-crop fills the oversized view without letterboxing.
        mVideoView.setOnPreparedListener(mp -> mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING));
        mMediaController = new MediaController(this);
        // A touch skips the video. Returning false leaves the event unconsumed.
        mVideoView.setOnTouchListener((v, event) -> {
            if (mVideoView != null) {
                mVideoView.stopPlayback();
                mVideoView = null;
            }
            checkAutoLogin();
            return false;
        });

        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.login;// 获取视频文件地址
        Uri uri = Uri.parse(uriPath);// 将路径装换成uri
        mVideoView.setVideoURI(uri);       //播放地址
        mVideoView.setMediaController(mMediaController);
        // The controller is attached but hidden, so no playback controls appear.
        mMediaController.setVisibility(View.GONE);
        mVideoView.seekTo(0);
        mVideoView.requestFocus();
        mVideoView.start();
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
        mVideoView.setOnCompletionListener(mp -> {
            if (mVideoView != null) {
                mVideoView.stopPlayback();
                mVideoView = null;
            }
            checkAutoLogin();
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initDatas() {
        // Must run before any request, because getAppConfig and the later login use this client.
        ApiRequest.getInstace().init(this, "https://service.example/");
        SystemBiz.getAppConfig(this, (status, msg, object) -> {
            if (object != null) {
                AppData.appConf = object.appConf;
            }
        });
    }

    /**
     * 检测自动登录
     */
    private void checkAutoLogin() {
        // Without auto-login the code falls straight to goHome(true), which opens LoginActivity.
        boolean isAuto = SharedPrefUtils.obtainBooleanData(this, "auto_login", false);
        if (isAuto) {
            boolean isSwitch = SharedPrefUtils.obtainBooleanData(getApplicationContext(), "switch_serial", false);
            if (isSwitch) {
                String path = SharedPrefUtils.obtainData(getApplicationContext(), "save_serialport", "");
                // Serial mode opens the saved port at 9600 baud, then opens main after 5000 ms.
                // This path bypasses goHome and its token check.
                if (isRedirect) {
                    return;
                }
                isRedirect = true;
                LocalControlService.get().setSerialPath(path).setBaudRate(9600).open();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside run stops the timer thread after its single run.
                        timer.cancel();
                        runOnUiThread(() -> {
                            if (mVideoView != null) {
                                mVideoView.stopPlayback();
                                mVideoView.suspend();
                                mVideoView = null;
                            }
                            handler.removeMessages(0);
                            openActivity(new Intent(Welcome.this, MainActivity.class), true);
                        });
                    }
                }, 5000);
                return;
            }
            String tmpUsername = SharedPrefUtils.obtainData(this, "username", null);
            String tempPassword = SharedPrefUtils.obtainData(this, "password", null);
            // Both stored credentials must be non-empty. Otherwise control falls through to
            // goHome(true) and the login page.
            if (!TextUtils.isEmpty(tmpUsername) && !TextUtils.isEmpty(tempPassword)) {
                ApiRequest.username = tmpUsername;
                ApiRequest.password = tempPassword;
                if (mVideoView != null) {
                    mVideoView.stopPlayback();
                    mVideoView.suspend();
                    mVideoView = null;
                }
                AccountBiz.login(this, tmpUsername, tempPassword, (status, msg, object) -> {
                    // A nonzero status counts as first run and opens the login page; status 0 lets
                    // goHome pick a screen from the token expiry.
                    goHome(status != 0);
                });
                return;
            }
        }
        goHome(true);
    }

    private void goHome(boolean isFirst) {
        handler.removeMessages(0);
        if (!isRedirect) {
            // A missing "expire" value reads as 0.
            long expire = SharedPrefUtils.obtainLongData(getApplicationContext(), "expire", 0);
            int isExpire = TokenUtils.checkIsExpire(expire);
            isRedirect = true;
            // MainActivity opens only when the login succeeded and checkIsExpire returned 1 or
            // more; otherwise LoginActivity.
            openActivity(new Intent(this, isFirst || isExpire < 1 ? LoginActivity.class : MainActivity.class), true);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.welcome;
    }
}
