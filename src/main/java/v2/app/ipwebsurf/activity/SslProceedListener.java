/*
 * Dialog button listener that first records on WebSurfEmailActivity that the SSL error was
 * accepted, then lets the handler proceed, so the WebView keeps loading despite the certificate
 * error.
 */
package v2.app.ipwebsurf.activity;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener {
    final SslErrorHandler sslHandler;
    final WebSurfEmailActivity activity;

    SslProceedListener(WebSurfEmailActivity activity, SslErrorHandler handler) {
        this.activity = activity;
        this.sslHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.sslErrorAccepted = true;
        this.sslHandler.proceed();
    }
}
