/*
 * Stand-in for the camera SDK's class of the same name, written from this plug-in's calls: the
 * real SDK is not served by any registry reachable here.
 */
package com.videogo.util;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, int resId, int errorCode) {
        showToast(context, getErrorTip(context, resId, errorCode));
    }

    /**
     * The text of resId followed by the error code, e.g. "播放失败(400001)".
     */
    public static String getErrorTip(Context context, int resId, int errorCode) {
        return context.getString(resId) + "(" + errorCode + ")";
    }

    public static String date2String(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
