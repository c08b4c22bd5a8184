/*
 * A click listener base that drops clicks arriving less than 200 ms after the last accepted click
 * and forwards the rest to onClickEffective.
 */
package com.evnevo.plugin.ezviz;

import android.view.View;

public abstract class OnClickEffectiveListener implements View.OnClickListener {
    /**
     * The field is static, so the 200 ms window is shared by all instances, and a click on one
     * view can suppress a click on another.
     */
    private static long lastClickTime;

    /**
     * 判断是否快速点击， 如果两次点击间隔太快不算有效点击
     * @return  true，过快的二次点击对外不响应
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Rejected clicks leave lastClickTime unchanged, so the window runs from the last accepted
        // click: of clicks at 0, 150 and 250 ms, the first and third are accepted.
        if (time - lastClickTime < 200) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View view) {
        if (isFastDoubleClick()) {
            return;
        }
        onClickEffective(view);
    }

    /**
     * 非快速点击才响应
     * @param view  view
     */
    public abstract void onClickEffective(View view);
}
