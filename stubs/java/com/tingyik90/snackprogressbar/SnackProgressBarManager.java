/*
 * Stand-in for the SnackProgressBar library, which no reachable registry serves: shows a SnackProgressBar
 * through Material's Snackbar in the given colours. Bars that block user input are not supported.
 */
package com.tingyik90.snackprogressbar;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.snackbar.Snackbar;

public class SnackProgressBarManager {
    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;

    private final View view;
    private int overlayColor;
    private int backgroundColor;
    private int messageTextColor;
    private boolean roundedCorners;
    private boolean disabled;
    private Snackbar snackbar;

    public SnackProgressBarManager(View view, LifecycleOwner lifecycleOwner) {
        // The lifecycle owner is ignored, so nothing dismisses the bar when it is destroyed,
        // unlike the library.
        this.view = view;
    }

    public void setOverlayLayoutColor(int colorRes) {
        // Only stored; no overlay is ever drawn in this colour.
        overlayColor = colorRes;
    }

    public void setBackgroundColor(int colorRes) {
        backgroundColor = colorRes;
    }

    public void setMessageTextColor(int colorRes) {
        messageTextColor = colorRes;
    }

    public void useRoundedCornerBackground(boolean rounded) {
        roundedCorners = rounded;
    }

    public void show(SnackProgressBar bar, int duration) {
        if (disabled) return;
        dismissAll();
        snackbar = Snackbar.make(view, bar.message, duration);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(view.getContext(), backgroundColor));
        if (roundedCorners) background.setCornerRadius(8 * view.getResources().getDisplayMetrics().density);
        snackbar.getView().setBackground(background);
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        text.setTextColor(ContextCompat.getColor(view.getContext(), messageTextColor));
        snackbar.show();
    }

    public void dismissAll() {
        if (snackbar != null) snackbar.dismiss();
        snackbar = null;
    }

    public void disable() {
        dismissAll();
        disabled = true;
    }
}
