/*
 * Stand-in for the camera SDK's class of the same name, written from this plug-in's calls: the
 * real SDK is not served by any registry reachable here.
 */
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;
    public String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{errorCode=" + errorCode + ", description='" + description + "'}";
    }
}
