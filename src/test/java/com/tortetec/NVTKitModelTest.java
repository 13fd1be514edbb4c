/*
 * Tests NVTKitModel's status notifications against the dashcam server, and the whole-word file
 * name check. Each message reaches a Handler on the main looper, which stores msg.obj, and waitFor
 * idles that looper until the expected status turns up.
 */
package com.tortetec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NVTKitModelTest extends WithDashcam {
    private final List<Object> statuses = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            statuses.add(msg.obj);
        }
    };

    @After
    public void stopListening() {
        // Unregisters after each test so the listener does not outlive this test's handler.
        NVTKitModel.removeWifiEventListener();
    }

    @Test
    public void statusTypedIntoTheDeviceReachesTheHandler() throws Exception {
        NVTKitModel.setWifiEventListener(handler);
        send("31");
        waitFor(() -> statuses.contains("31"));
    }

    @Test
    public void unreachableDeviceReportsCannotConnect() throws Exception {
        System.setProperty("device.ip", "127.0.0.2:1");
        NVTKitModel.setWifiEventListener(handler);
        waitFor(() -> statuses.contains("-1001"));
    }

    @Test
    public void jpgMustStandAsAWholeWord() {
        assertTrue(Util.isContainExactWord("2024_0101_121500_004.JPG", "JPG"));
        assertFalse(Util.isContainExactWord("2024_0101_121500_004.JPGX", "JPG"));
        // Here "JPG" is followed by "2", a word character, so no word boundary exists and nothing
        // matches.
        assertFalse(Util.isContainExactWord("2024_0101_JPG2.MP4", "JPG"));
    }
}
