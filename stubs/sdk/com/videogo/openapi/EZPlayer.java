/*
 * Stand-in for the camera SDK's class of the same name, written from this plug-in's calls: the
 * real SDK is not served by any registry reachable here, and it works through native code against
 * real cameras and their cloud. It plays no video; it keeps the state of what the screen asked for,
 * logs each device command and reports through the handler as the screen expects.
 */
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.Calendar;

public class EZPlayer {
    /**
     * Width and height of the picture at video levels 0 to 3.
     */
    private static final int[][] VIDEO_SIZES = {{640, 360}, {960, 540}, {1280, 720}, {1920, 1080}};
    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private boolean realPlaying;
    private int[] videoSize = VIDEO_SIZES[0];
    /**
     * Playback: its end (null when no playback runs), the position at the last start, seek or
     * pause, and the clock time from which it moves on (-1 while paused).
     */
    private Calendar playbackStop;
    private long playbackPosition;
    private long playbackMovingSince = -1;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The stand-in draws no video on the surface.
     */
    public void setSurfaceHold(SurfaceHolder surfaceHolder) {
    }

    public boolean startRealPlay() {
        videoSize = VIDEO_SIZES[sdk.getVideoLevel(deviceSerial, cameraNo)];
        realPlaying = true;
        log("startRealPlay " + videoSize[0] + "x" + videoSize[1]);
        send(100, null);
        send(102, null);
        send(134, videoSize[0] + ":" + videoSize[1]);
        return true;
    }

    public boolean stopRealPlay() {
        realPlaying = false;
        log("stopRealPlay");
        return true;
    }

    public boolean startPlayback(Calendar startTime, Calendar stopTime) {
        playbackStop = stopTime;
        playbackPosition = startTime.getTimeInMillis();
        playbackMovingSince = SystemClock.elapsedRealtime();
        log("startPlayback " + startTime.getTime() + " - " + stopTime.getTime());
        send(205, null);
        return true;
    }

    public void stopPlayback() {
        if (playbackStop != null) {
            playbackStop = null;
            log("stopPlayback");
            send(221, null);
        }
    }

    public boolean pausePlayback() {
        Calendar osdTime = getOSDTime();
        if (osdTime == null) {
            return false;
        }
        playbackPosition = osdTime.getTimeInMillis();
        playbackMovingSince = -1;
        log("pausePlayback");
        return true;
    }

    public boolean resumePlayback() {
        if (playbackStop == null) {
            return false;
        }
        playbackMovingSince = SystemClock.elapsedRealtime();
        log("resumePlayback");
        return true;
    }

    public boolean seekPlayback(Calendar time) {
        if (playbackStop == null) {
            return false;
        }
        playbackPosition = time.getTimeInMillis();
        if (playbackMovingSince >= 0) {
            playbackMovingSince = SystemClock.elapsedRealtime();
        }
        log("seekPlayback " + time.getTime());
        return true;
    }

    /**
     * The time of the picture that playback shows now; null when no playback runs. Reaching the
     * end of the recording reports the end of playback (201).
     */
    public Calendar getOSDTime() {
        if (playbackStop == null) {
            return null;
        }
        long position = playbackPosition;
        if (playbackMovingSince >= 0) {
            position += SystemClock.elapsedRealtime() - playbackMovingSince;
        }
        if (position >= playbackStop.getTimeInMillis()) {
            position = playbackStop.getTimeInMillis();
            send(201, null);
        }
        return EZOpenSDK.calendar(position);
    }

    /**
     * A picture of the video size while live play or playback runs, else null.
     */
    public Bitmap capturePicture() {
        if (!realPlaying && playbackStop == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(videoSize[0], videoSize[1], Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        log("capturePicture");
        return bitmap;
    }

    public boolean openSound() {
        log("openSound");
        return true;
    }

    public boolean closeSound() {
        log("closeSound");
        return true;
    }

    public boolean startVoiceTalk(boolean isDeviceTalkBack) {
        log("startVoiceTalk deviceTalkBack=" + isDeviceTalkBack);
        send(113, null);
        return true;
    }

    public boolean stopVoiceTalk() {
        log("stopVoiceTalk");
        send(115, null);
        return true;
    }

    public boolean setDisplayRegion(int left, int top, int right, int bottom) {
        log("setDisplayRegion " + left + "," + top + "," + right + "," + bottom);
        return true;
    }

    public void release() {
        realPlaying = false;
        playbackStop = null;
        handler = null;
        log("release");
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    private void log(String msg) {
        EZOpenSDK.log(deviceSerial + "_" + cameraNo + " " + msg);
    }
}
