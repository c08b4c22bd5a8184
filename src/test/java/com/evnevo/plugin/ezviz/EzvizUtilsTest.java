/*
 * Exercises EzvizUtils against a running ShopBackend loaded from the camera table. It covers
 * upload credentials, file and stream uploads, the camera list and log posting, each of which
 * succeeds only for token tk and tenant 9 and fails for another token, tenant or path. Upload
 * outcomes arrive as Messages on a main-looper Handler; the test collects them and reads them
 * after idling the looper. It also checks the duration label format and the 200 ms tap guard.
 */
package com.evnevo.plugin.ezviz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import luwu.ShopBackend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EzvizUtilsTest {
    private ShopBackend backend;
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Android recycles a Message once handleMessage returns, so a copy is kept rather than
            // msg itself.
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    @Before
    public void startBackend() throws Exception {
        backend = ShopBackend.start(0, "tk", "9", Paths.get("stubs/backend/luwu/cameras.tsv"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private Message lastMessage() {
        // Delivers whatever the uploads posted to the main looper before the newest message is
        // read.
        ShadowLooper.idleMainLooper();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void credentialIsGivenOnlyForTheUsersTokenAndTenant() {
        HWCredential credential = EzvizUtils.getHWCredential(backend.url(), "tk", "9", "shop1");
        assertEquals(backend.url(), credential.endpoint);
        assertEquals(ShopBackend.BUCKET, credential.bucket);
        // The prefix is the shop id, then a 36-character id of hex digits and dashes, then a
        // slash.
        assertTrue(credential.prefix, credential.prefix.matches("shop1/[-0-9a-f]{36}/"));
        assertFalse(credential.ak.isEmpty() || credential.sk.isEmpty() || credential.token.isEmpty());
        // A wrong token, a wrong tenant or a wrong path each yields null rather than an exception.
        assertNull(EzvizUtils.getHWCredential(backend.url(), "wrong", "9", "shop1"));
        assertNull(EzvizUtils.getHWCredential(backend.url(), "tk", "8", "shop1"));
        assertNull(EzvizUtils.getHWCredential(backend.url() + "/missing", "tk", "9", "shop1"));
    }

    @Test
    public void filesAndStreamsAreUploadedUnderThePrefix() throws Exception {
        File file = File.createTempFile("shot", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        EzvizUtils.uploadFile(handler, file.getPath(), backend.url(), "tk", "9", "shop1");
        Message msg = lastMessage();
        assertEquals(EzvizUtils.MSG_UPLOAD_SUCCESS, msg.what);
        String url = (String) msg.obj;
        // The returned URL encodes the object key's slashes as %2F; the key is rebuilt from shop1
        // onward to read the stored bytes back.
        assertTrue(url, url.startsWith(backend.url() + "/ezviz/shop1%2F") && url.endsWith("%2F" + file.getName()));
        assertArrayEquals(new byte[]{1, 2, 3}, backend.object(url.substring(url.indexOf("shop1")).replace("%2F", "/")));

        // The stream overload takes a file name in place of a path and stores the stream's bytes.
        EzvizUtils.uploadFile(handler, "a.png", new ByteArrayInputStream(new byte[]{4}), backend.url(), "tk", "9", "shop1");
        url = (String) lastMessage().obj;
        assertArrayEquals(new byte[]{4}, backend.object(url.substring(url.indexOf("shop1")).replace("%2F", "/")));

        // With a wrong token, both overloads report MSG_GET_HW_TOKEN_FAILED instead of uploading.
        EzvizUtils.uploadFile(handler, file.getPath(), backend.url(), "wrong", "9", "shop1");
        assertEquals(EzvizUtils.MSG_GET_HW_TOKEN_FAILED, lastMessage().what);
        EzvizUtils.uploadFile(handler, "a.png", new ByteArrayInputStream(new byte[]{4}), backend.url(), "wrong", "9", "shop1");
        assertEquals(EzvizUtils.MSG_GET_HW_TOKEN_FAILED, lastMessage().what);
        // Four calls produced four messages, so each upload posts exactly one.
        assertEquals(4, messages.size());
    }

    @Test
    public void cameraListIsTheShopsRecordsEmptyWithoutCamerasAndNullWhenRefused() {
        List<CameraRp.RecordsBean> cameras = EzvizUtils.getCameraListByShopId(backend.url(), "tk", "9", "1001");
        // Shop 1001 has four cameras; the third one's code carries a camera number after the
        // underscore, and its properties hold a picUrl on the backend.
        assertEquals(4, cameras.size());
        assertEquals("仓库后门", cameras.get(2).getName());
        assertEquals("E10000002_2", cameras.get(2).getCode());
        assertEquals("{\"picUrl\":\"" + backend.url() + "/pics/E10000002_2.png\"}", cameras.get(2).getProperties());
        // An unknown shop gives an empty list while a refused call gives null, so callers can tell
        // the two apart.
        assertTrue(EzvizUtils.getCameraListByShopId(backend.url(), "tk", "9", "9999").isEmpty());
        assertNull(EzvizUtils.getCameraListByShopId(backend.url(), "wrong", "9", "1001"));
        assertNull(EzvizUtils.getCameraListByShopId(backend.url() + "/missing", "tk", "9", "1001"));
    }

    @Test
    public void logIsPostedAsJson() {
        HashMap<String, Object> log = new HashMap<>();
        log.put("title", "播放监控");
        EzvizUtils.uploadLog(backend.url(), "tk", "9", log);
        // The post with the wrong token is not stored, so exactly one log is kept, holding the map
        // as JSON text.
        EzvizUtils.uploadLog(backend.url(), "wrong", "9", log);
        assertEquals(1, backend.logs.size());
        assertEquals("{\"title\":\"播放监控\"}", backend.logs.get(0));
    }

    @Test
    public void durationsReadHoursMinutesAndSeconds() {
        // Hours are not capped at two digits: 360000 s is 100 h 0 min 0 s, read 100:00:00, while
        // 3599 s is 0 h 59 min 59 s, read 00:59:59.
        int[] seconds = {0, 9, 61, 600, 3540, 3599, 3600, 36061, 360000};
        String[] labels = {"00:00:00", "00:00:09", "00:01:01", "00:10:00", "00:59:00", "00:59:59", "01:00:00", "10:01:01", "100:00:00"};
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(labels[i], EzvizUtils.convToUIDuration(seconds[i]));
        }
    }

    @Test
    public void tapsCloserThan200msAreDropped() throws Exception {
        // The guard keeps its last tap time in static state, so the test first waits past 200 ms
        // from any earlier tap; the immediate second call then counts as a double tap.
        Thread.sleep(201);
        assertFalse(OnClickEffectiveListener.isFastDoubleClick());
        assertTrue(OnClickEffectiveListener.isFastDoubleClick());
        Thread.sleep(201);
        assertFalse(OnClickEffectiveListener.isFastDoubleClick());
    }
}
