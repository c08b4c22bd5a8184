/*
 * Stand-in for the camera SDK's class of the same name, written from this plug-in's calls: the
 * real SDK is not served by any registry reachable here.
 */
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants.EZVideoLevel;

import java.util.ArrayList;

/**
 * Holds one camera's name, serial, number, sharing flag, video level and quality list in plain
 * fields; getVideoLevel turns the stored int into an EZVideoLevel through valueOf.
 */
public class EZCameraInfo {
    private String cameraName;
    private String deviceSerial;
    private int cameraNo;
    private int isShared;
    private int videoLevel;
    private ArrayList<EZVideoQualityInfo> videoQualityInfos;

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public void setCameraNo(int cameraNo) {
        this.cameraNo = cameraNo;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    public EZVideoLevel getVideoLevel() {
        return EZVideoLevel.valueOf(videoLevel);
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    public ArrayList<EZVideoQualityInfo> getVideoQualityInfos() {
        return videoQualityInfos;
    }

    public void setVideoQualityInfos(ArrayList<EZVideoQualityInfo> videoQualityInfos) {
        this.videoQualityInfos = videoQualityInfos;
    }
}
