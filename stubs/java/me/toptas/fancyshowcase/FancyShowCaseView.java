/*
 * Stand-in for the FancyShowCaseView library, which no reachable registry serves: an overlay added over the
 * activity showing its title or its custom layout; a touch closes it when closeOnTouch is on (the default).
 * It cuts no hole around the focused view.
 */
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView {
    public interface OnViewInflateListener {
        void onViewInflated(View view);
    }

    private final Builder builder;
    private FrameLayout overlay;
    Runnable dismissListener;

    private FancyShowCaseView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Activity activity = builder.activity;
        ViewGroup root = activity.findViewById(android.R.id.content);
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(builder.backgroundColor);
        if (builder.layout != 0) {
            View content = activity.getLayoutInflater().inflate(builder.layout, overlay, false);
            overlay.addView(content);
            builder.inflateListener.onViewInflated(content);
        } else {
            TextView title = new TextView(activity);
            title.setText(builder.title);
            if (builder.titleStyle != 0) title.setTextAppearance(builder.titleStyle);
            title.setGravity(builder.titleGravity);
            overlay.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (builder.closeOnTouch) overlay.setOnClickListener(v -> hide());
        root.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void hide() {
        removeView();
        if (dismissListener != null) dismissListener.run();
    }

    void removeView() {
        if (overlay != null && overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private int titleStyle;
        private int titleGravity = Gravity.CENTER;
        private boolean closeOnTouch = true;
        private int backgroundColor = 0xCC000000;
        private int layout;
        private OnViewInflateListener inflateListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleStyle(int style, int gravity) {
            titleStyle = style;
            titleGravity = gravity;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            this.closeOnTouch = closeOnTouch;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            // Ignored; the library cuts the focus area in this shape.
            return this;
        }

        public Builder focusOn(View view) {
            // Ignored, so the overlay covers the whole screen, while the library leaves the
            // focused view visible through a hole.
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder customView(int layout, OnViewInflateListener listener) {
            this.layout = layout;
            inflateListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
