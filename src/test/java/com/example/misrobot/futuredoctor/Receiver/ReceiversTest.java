/*
 * Feeds broadcast intents directly into the heartbeat and network receivers and checks what they
 * leave behind: log lines under the heartbeat receiver's tag, calls on a network status callback,
 * and lines in a log file. The heartbeat test shows that battery readings cached from one intent
 * appear in the device-info line printed after a later heartbeat, and that repeated triggers start
 * that work once. The network test also sends one broadcast through the app, so the receiver the
 * app registers itself is covered.
 */
package com.example.misrobot.futuredoctor.Receiver;

import static com.example.misrobot.futuredoctor.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.example.utils.FilePathUtil;
import com.example.utils.HeartBeat.HeartBeatBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * The heartbeat receiver logs under its class name, so counting log entries for this tag
     * counts device-info reports.
     */
    private static final String HEARTBEAT_TAG = HeartBeatBroadcastReceiver.class.getName();

    @Test
    public void heartbeatStartsTheDeviceInfoThreadOnceWithTheBatteryLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HeartBeatBroadcastReceiver receiver = new HeartBeatBroadcastReceiver();
        // Battery values are converted before they are printed: level 45 of scale 50 gives 90%,
        // voltage 3850 mV gives 3.85v, and temperature 275 in tenths of a degree gives 27.5°C.
        receiver.onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_VOLTAGE, 3850)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 275).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        // The heartbeat action and boot-completed both reach the receiver after the battery
        // intent, yet only one log entry must appear.
        receiver.onReceive(app, new Intent("com.example.utils.Common.HeartBeat"));
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil("the device info", () -> !ShadowLog.getLogsForTag(HEARTBEAT_TAG).isEmpty());
        // The pause gives a second device-info thread time to log if one had been started, so a
        // count of one is a real check.
        Thread.sleep(200);
        assertEquals(1, ShadowLog.getLogsForTag(HEARTBEAT_TAG).size());
        String info = ShadowLog.getLogsForTag(HEARTBEAT_TAG).get(0).msg;
        assertTrue(info, info.startsWith("设备型号："));
        assertTrue(info, info.contains("电池电量：90%\n电池电压：3.85v\n电池类型：Li-ion\n电池温度：27.5°C"));

        // A fresh receiver handed a custom action, with the same name in the actionName extra,
        // logs a second line; that line carries no battery fields.
        HeartBeatBroadcastReceiver renamed = new HeartBeatBroadcastReceiver();
        renamed.onReceive(app, new Intent("com.example.exam.Beat").putExtra("actionName", "com.example.exam.Beat"));
        waitUntil("the renamed heartbeat", () -> ShadowLog.getLogsForTag(HEARTBEAT_TAG).size() == 2);
        assertTrue(!ShadowLog.getLogsForTag(HEARTBEAT_TAG).get(1).msg.contains("电池"));
    }

    @Test
    public void networkChangesReachTheCallbackAndDisconnectsAreLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        // The callback records each call as text, so the order and arguments of every notification
        // can be compared as one list.
        NetworkConnectChangedReceiver receiver = new NetworkConnectChangedReceiver(new NetworkConnectChangedReceiver.NetworkStatusCallback() {
            @Override
            public void onNetworkConnected(int networkCode) {
                calls.add("connected " + networkCode);
            }

            @Override
            public void onStatusChanged(int network, boolean connected) {
                calls.add("status " + network + " " + connected);
            }
        });
        // Type TYPE_WIFI is the constant 1, which is the network code in the expected calls below.
        NetworkInfo wifiUp = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifiDown = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        // Four broadcasts must yield exactly three calls in this order: wifi up, connected, wifi
        // down.
        receiver.onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        receiver.onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiUp));
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifiUp));
        receiver.onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiDown));
        assertEquals(List.of("status 1 true", "connected 1", "status 1 false"), calls);

        // Each disconnect, the first one too, writes a line to Log.txt.
        File log = new File(FilePathUtil.getLogDirPath() + "Log.txt");
        // The logged line is a yyyy-MM-dd HH:mm:ss timestamp followed directly by the message,
        // with no separator between them.
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifiDown));
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\dWIFI网络Disconnected!"));

        // The receiver that the app registers at its start gets the system's broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifiDown));
        // sendBroadcast only queues delivery; idling the main looper runs the registered receiver,
        // which appends a second line to the same file.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Files.readAllLines(log.toPath()).size());
    }
}
