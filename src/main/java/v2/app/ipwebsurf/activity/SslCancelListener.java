/*
 * Dialog button listener that cancels the pending SSL error handler, so the WebView stops loading
 * the page whose certificate check failed.
 */
package v2.app.ipwebsurf.activity;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener {
    final SslErrorHandler sslHandler;

    SslCancelListener(WebSurfEmailActivity activity, SslErrorHandler handler) {
        this.sslHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.sslHandler.cancel();
    }
}
