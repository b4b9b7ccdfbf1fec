/*
 * Stand-in for the CircleProgressBar library, which no reachable registry serves: a plain determinate
 * progress bar; setMax and setProgress are ProgressBar's own.
 */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {
    public CircleProgressBar(Context context, AttributeSet attrs) {
        // Fixed to the horizontal bar style, so it draws no ring as the library's view does.
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
    }
}
