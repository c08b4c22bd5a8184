/*
 * An indeterminate progress spinner, set up from layout attributes and switched to indeterminate
 * mode in its constructor.
 */
package com.evnevo.plugin.ezviz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading spinner on the video.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
