/*
 * Keeps one MQTT client connected to the broker in AppData.appConf and subscribed to the selected
 * box's topic, and turns its traffic into EventBus events. Use setBoxs to settle the selection,
 * open to connect asynchronously with automatic reconnect, and close to tear down; subscribing
 * happens in connectComplete after each connect.
 */
package com.app.devlib.util.mqtt;

import android.content.Context;

import com.app.devlib.app.App;
import com.app.devlib.event.StringEvent;
import com.app.devlib.models.BoxBean;
import com.app.devlib.util.AppData;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * A message on the selected box's topic, or a reconnect, posts RECONNECT.
 */
public class MqttBiz implements MqttCallbackExtended {
    private static final MqttBiz instance = new MqttBiz();
    private MqttAsyncClient client;
    private IMqttToken connecting;
    private String topic;

    public static MqttBiz getInstance() {
        return instance;
    }

    /**
     * Keeps the selection if the list still holds it, else takes the first box; an empty list
     * makes get(0) throw.
     */
    public MqttBiz setBoxs(List<BoxBean> boxs) {
        for (BoxBean box : boxs) {
            if (box.deviceNo.equals(App.selectBoxDeviceNo)) {
                return this;
            }
        }
        App.selectBoxDeviceNo = boxs.get(0).deviceNo;
        return this;
    }

    public boolean open(Context context) {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        try {
            // Any failure in this block leaves client null and returns false; the client ID is
            // random for each open.
            client = new MqttAsyncClient(AppData.appConf, MqttAsyncClient.generateClientId(), new MemoryPersistence());
            client.setCallback(this);
            connecting = client.connect(options);
            return true;
        } catch (Exception e) {
            client = null;
            return false;
        }
    }

    public void subscribeTopics() {
        try {
            if (client != null && client.isConnected()) {
                if (topic != null) {
                    // Dropping the old topic keeps one box topic at a time, e.g. switching from
                    // box/A to box/B.
                    client.unsubscribe(topic);
                }
                topic = "box/" + App.selectBoxDeviceNo;
                client.subscribe(topic, 1);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (client == null) {
            return;
        }
        // Waits at most 1 s; a timeout or connect error is ignored and teardown goes on.
        try {
            // A client cannot close while it connects.
            connecting.waitForCompletion(1000);
        } catch (MqttException ignored) {
        }
        try {
            client.disconnectForcibly(0, 1000);
            client.close(true);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // With client null, close returns early and subscribeTopics does nothing until the next
        // open.
        client = null;
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // The default clean session drops subscriptions, so every connect must subscribe again.
        subscribeTopics();
        if (reconnect) {
            postReconnect();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Any payload on the subscribed topic posts the event; its content is not read.
        postReconnect();
    }

    private void postReconnect() {
        EventBus.getDefault().post(new StringEvent().setTitle(StringEvent.RECONNECT));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
