/*
 * Drives login end to end: where the splash screen routes, login by name and password against the
 * loopback service, and serial login to the controller over a socat pty pair, checking toasts and
 * which activity starts next. Within each test the steps depend on their order, because each step
 * leaves preferences or service data behind for the next Welcome start. The serial tests need
 * socat on the PATH; ptyPair gives the app target/ttyApp while a device thread serves
 * target/ttyDev.
 */
package com.app.ral;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.app.devlib.service.LocalControlService;
import com.app.devlib.util.AppData;
import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.login.LoginActivity;
import com.app.stubs.ControllerStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class LoginTest extends Host {

    @Test
    public void splashRoutesToLoginWithoutAGoodAutoLogin() {
        Welcome welcome = start(Welcome.class);
        assertEquals("8 秒后跳转", text(welcome, R.id.pass_tv));
        // Polls until AppData.appConf equals the broker address, so the video ends only once that
        // value is in place.
        waitFor(() -> broker.equals(AppData.appConf));
        endVideo(welcome);
        assertStarted(LoginActivity.class);

        // A saved auto login with a wrong password must still route to LoginActivity.
        SharedPrefUtils.saveBooleanData(context(), "auto_login", true);
        SharedPrefUtils.saveData(context(), "username", "admin");
        SharedPrefUtils.saveData(context(), "password", "wrong");
        endVideo(start(Welcome.class));
        assertStarted(LoginActivity.class);

        SharedPrefUtils.saveData(context(), "password", "123456");
        service.data.addProperty("tokenDays", 0.5);
        endVideo(start(Welcome.class));
        assertStarted(LoginActivity.class);
    }

    @Test
    public void serverLoginSavesTheNextStartsLogin() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, "admin");
        click(login, R.id.btn_login);
        // Name without password fails locally with the empty_account toast, before any request.
        assertEquals(login.getString(R.string.empty_account), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // The toast carries the msg the service returns for a failed login and arrives after an
        // HTTP round trip, so it is polled for rather than read at once.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app().peekNextStartedActivity());

        type(login, R.id.et_password, "123456");
        // Ticking auto login here is what lets the Welcome start below go straight to
        // MainActivity.
        click(login, R.id.cb_auto_login);
        click(login, R.id.btn_login);
        assertStarted(MainActivity.class);
        endVideo(start(Welcome.class));
        assertStarted(MainActivity.class);
    }

    /**
     * Removes old links first, so the exists() poll below can only succeed on the links this socat
     * makes; raw,echo=0 passes bytes unchanged and echoes nothing back, and the shutdown hook ends
     * socat with the JVM.
     */
    private static void ptyPair() throws Exception {
        new File("target/ttyApp").delete();
        new File("target/ttyDev").delete();
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=target/ttyApp", "pty,raw,echo=0,link=target/ttyDev").start();
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        waitFor(() -> new File("target/ttyDev").exists());
    }

    @Test
    public void serialLoginShowsTheControllerAndIsSaved() throws Exception {
        ptyPair();
        // Register 0 holds 215 and register 1 holds 40, shown below as 21.5℃ (215 / 10) and 40%.
        new ControllerStandIn("target/ttyDev", 215, 40).start();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.switch_serial);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.empty_serial_path), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_serial_path, "target/ttyApp");
        click(login, R.id.cb_auto_login);
        click(login, R.id.btn_login);
        // Starts MainActivity from the intent the login queued, so that the screen shows the
        // values read from the controller.
        MainActivity main = start(MainActivity.class, nextStarted());
        assertEquals("温度 21.5℃", text(main, R.id.tv_temperature));
        assertEquals("湿度 40%", text(main, R.id.tv_humidity));

        Welcome welcome = start(Welcome.class);
        // A touch on the video followed by its end must still give exactly one MainActivity start.
        welcome.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 0, 0, 0));
        endVideo(welcome);
        assertStarted(MainActivity.class);
        // Gives any second start 200 ms and one more waitFor pass to get queued; none may follow.
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(app().peekNextStartedActivity());
    }

    @Test
    public void aBadCrcOrASilentPortGivesNull() throws Exception {
        ptyPair();
        byte[] request = new byte[8];
        new Thread(() -> {
            try (RandomAccessFile device = new RandomAccessFile("target/ttyDev", "rw")) {
                device.readFully(request);
                // A valid-looking reply (byte count 4, values 215 and 40) with a wrong CRC; after
                // it the port stays silent for 3 s.
                device.write(new byte[]{1, 3, 4, 0, (byte) 215, 0, 40, 0x12, 0x34});
                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        LocalControlService.get().setSerialPath("target/ttyApp").open();
        long start = System.currentTimeMillis();
        // The reply with the bad CRC must give null, and do so well before the timeout seen on the
        // second call.
        assertNull(LocalControlService.get().getSystemInfo());
        assertTrue(System.currentTimeMillis() - start < 900);
        // The app's request: slave 1, function 3, start register 0, count 2, then its CRC.
        assertEquals("[1, 3, 0, 0, 0, 2, -60, 11]", Arrays.toString(request));
        assertNull(LocalControlService.get().getSystemInfo());
        // On a port that no longer answers, the call returns null only after waiting at least one
        // second, counted from the first call's start.
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }
}
