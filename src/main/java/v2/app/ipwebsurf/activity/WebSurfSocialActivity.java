/*
 * The surf cycle on the social-surf page, used both to ask for tasks and to report them done.
 */
package v2.app.ipwebsurf.activity;

import v2.app.ipwebsurf.AppConfig;

public class WebSurfSocialActivity extends WebSurfingActivity {
    @Override
    protected String taskUrl() {
        return AppConfig.baseUrl + "/surf_social.php";
    }
}
