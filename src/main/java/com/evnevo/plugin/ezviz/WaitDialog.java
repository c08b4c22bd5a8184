package com.evnevo.plugin.ezviz;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text, shown while the screen waits for the camera or the backend.
 */
public class WaitDialog extends Dialog {
    private final TextView tvWait;

    public WaitDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0x99000000);
        layout.addView(new ProgressBar(context));
        tvWait = new TextView(context);
        tvWait.setTextColor(Color.WHITE);
        layout.addView(tvWait);
        setContentView(layout);
    }

    public void setWaitText(String text) {
        tvWait.setText(text);
    }
}
