/*
 * Stand-in for the camera SDK's class of the same name, written from this plug-in's calls: the
 * real SDK is not served by any registry reachable here, and it works through native code against
 * real cameras and their cloud. It plays no video; it keeps the state of what the screen asked for,
 * logs each device command and reports through the handler as the screen expects.
 */
package com.videogo.openapi;

import android.app.Application;
import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants.EZPTZAction;
import com.videogo.openapi.EZConstants.EZPTZCommand;
import com.videogo.openapi.EZConstants.EZVideoRecordType;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EZOpenSDK {
    static final String TAG = "EZOpenSDK";
    /**
     * Length of each recording that searchRecordFileFromDevice finds.
     */
    static final long RECORD_LENGTH = 30 * 60 * 1000L;
    private static EZOpenSDK instance;
    private final Map<String, Integer> videoLevels = new HashMap<>();

    /**
     * The stand-in logs every device command whatever is asked here.
     */
    public static void showSDKLog(boolean show) {
    }

    public static boolean initLib(Application application, String appKey) {
        instance = new EZOpenSDK();
        log("initLib appKey=" + appKey);
        return true;
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    /**
     * The stand-in asks no cloud, so the token is only logged as set.
     */
    public void setAccessToken(String accessToken) {
        log("setAccessToken");
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }

    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        if (videoLevel < 0 || videoLevel > 3) {
            throw new BaseException(400002, "invalid video level " + videoLevel);
        }
        videoLevels.put(deviceSerial + "_" + cameraNo, videoLevel);
        log("setVideoLevel " + deviceSerial + "_" + cameraNo + " level=" + videoLevel);
        return true;
    }

    int getVideoLevel(String deviceSerial, int cameraNo) {
        Integer level = videoLevels.get(deviceSerial + "_" + cameraNo);
        return level == null ? 0 : level;
    }

    public boolean controlPTZ(String deviceSerial, int cameraNo, EZPTZCommand command, EZPTZAction action, int speed) throws BaseException {
        log("controlPTZ " + deviceSerial + "_" + cameraNo + " " + command.getCommand() + " " + action.getAction() + " speed=" + speed);
        return true;
    }

    /**
     * The device records without a break: the asked range is cut into recordings of RECORD_LENGTH
     * from its start, none later than now.
     */
    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar startTime,
                                                               Calendar endTime, EZVideoRecordType recordType) throws BaseException {
        long end = Math.min(endTime.getTimeInMillis(), System.currentTimeMillis());
        List<EZDeviceRecordFile> files = new ArrayList<>();
        for (long start = startTime.getTimeInMillis(); start < end; start += RECORD_LENGTH) {
            files.add(new EZDeviceRecordFile(calendar(start), calendar(Math.min(start + RECORD_LENGTH, end))));
        }
        log("searchRecordFileFromDevice " + deviceSerial + "_" + cameraNo + " found " + files.size());
        return files;
    }

    static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    static void log(String msg) {
        Log.i(TAG, msg);
    }
}
