/*
 * Stand-in for the camera SDK's class of the same name, written from this plug-in's calls: the
 * real SDK is not served by any registry reachable here.
 */
package com.videogo.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch handling of the video: a second tap within the double-tap timeout zooms, calling
 * onDoubleClick when canZoom allows it; any other tap calls onSingleClick. Pinch and drag are not
 * detected by this stand-in.
 */
public abstract class CustomTouchListener implements View.OnTouchListener {
    private long lastTapTime = -1;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long time = event.getEventTime();
            if (lastTapTime >= 0 && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastTapTime = -1;
                if (canZoom(1)) {
                    onDoubleClick(v, event);
                }
            } else {
                lastTapTime = time;
                onSingleClick();
            }
        }
        return true;
    }

    public abstract void onSingleClick();

    public abstract void onDoubleClick(View v, MotionEvent e);

    public abstract boolean canZoom(float pinchDirection);

    public abstract boolean canDrag(int direction);

    public abstract void onZoom(float zoom);

    public abstract void onZoomChange(float startRatio, CustomRect oRect, CustomRect curRect);

    public abstract void onDrag(int moveDirection, float offsetX, float offsetY);

    public abstract void onEnd(int action);
}
