/*
 * A WebView built from layout XML through its two-argument constructor, adding nothing.
 */
package v2.app.ipwebsurf.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
