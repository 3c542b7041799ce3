/*
 * Robolectric test base: before each test it ensures one mosquitto broker per JVM, starts a local
 * HTTP service from stubs/service.json whose appConfig data names that broker, and points
 * ApiRequest at it; after each test it destroys started activities, stops the service and clears
 * shared statics. waitFor idles the main looper while polling, so main-thread callbacks run during
 * waits.
 */
package com.app.ral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.devlib.app.App;
import com.app.devlib.util.AppData;
import com.app.devlib.util.retrofit.ApiRequest;
import com.app.stubs.ServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The host's part: the service stand-in, mosquitto, the activities, waits that run the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    static ServiceStandIn service;
    static String broker;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void serve() throws IOException {
        // The broker outlives single tests; only the first test in the JVM starts it.
        if (broker == null) {
            int port;
            // Binding port 0 picks a free port; the socket closes before mosquitto binds it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process mosquitto = new ProcessBuilder("mosquitto", "-p", "" + port)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // The broker is stopped when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(mosquitto::destroy));
            // Polls until a TCP connection to the loopback port succeeds, so the broker is
            // listening before any test uses it.
            waitFor(() -> {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
            broker = "tcp://127.0.0.1:" + port;
        }
        service = new ServiceStandIn("stubs/service.json");
        // Set before init, which reads the api.base property when it builds the service.
        System.setProperty("api.base", service.start());
        // The appConfig reply then carries this broker's URI in appConf.
        service.data.getAsJsonObject("appConfig").addProperty("appConf", broker);
        ApiRequest.getInstace().init(context(), "https://service.example/");
    }

    @After
    public void tearDown() {
        // Reverses setup's lifecycle steps for each activity started through start.
        started.forEach(controller -> controller.pause().stop().destroy());
        started.clear();
        service.stop();
        // These statics would otherwise carry into the next test.
        App.selectBoxDeviceNo = null;
        AppData.appConf = null;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(context(), activityClass));
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup runs create, start, postCreate and resume, and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        return controller.get();
    }

    static void endVideo(Activity welcome) {
        // Invokes the completion listener the activity set on its video view, as if playback
        // ended.
        shadowOf((VideoView) welcome.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
    }

    static Intent nextStarted() {
        // Waits until an activity start is recorded, then removes it from the queue.
        waitFor(() -> app().peekNextStartedActivity() != null);
        return app().getNextStartedActivity();
    }

    static void assertStarted(Class<?> activityClass) {
        assertEquals(activityClass.getName(), nextStarted().getComponent().getClassName());
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void waitFor(BooleanSupplier condition) {
        // Up to 15 s; each pass idles the main looper and parks 20 ms.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000);
        }
        // A final idle runs tasks posted while the condition was turning true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
