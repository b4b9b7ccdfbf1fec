/*
 * Checks, without the server, that TestActivity loads a fixed page with JavaScript on and that its
 * WebChromeClient answers geolocation prompts by the location permission.
 */
package v2.app.ipwebsurf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import v2.app.ipwebsurf.R;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void loadsTheTestPageAndAnswersGeolocationByThePermission() {
        StringBuilder answers = new StringBuilder();
        TestActivity screen = Robolectric.setupActivity(TestActivity.class);
        WebView web = screen.findViewById(R.id.webView_content);
        assertEquals("http://surfmirror.example/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Without the permission the callback is held back and fine location is requested instead.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("a", (origin, allow, retain) -> answers.append(origin + allow + " "));
        assertEquals("", answers.toString());
        assertEquals("android.permission.ACCESS_FINE_LOCATION", shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with a denial answers the held origin a with false.
        screen.onRequestPermissionsResult(1, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{PackageManager.PERMISSION_DENIED});

        shadowOf(screen.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("b", (origin, allow, retain) -> answers.append(origin + allow + " "));
        // Trace: a gets false after the denial; once the permission is granted, b is answered true
        // at once without a new request.
        assertEquals("afalse btrue ", answers.toString());
    }
}
