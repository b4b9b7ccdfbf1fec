/*
 * Mutable static server addresses, login paths and language groups; tests repoint baseUrl at their
 * own server.
 */
package v2.app.ipwebsurf;

public class AppConfig {
    public static String baseUrl = "https://www.surfservice.example";
    public static String backupBaseUrl = "http://surfmirror.example";
    public static String loginRedirectPath = "/login.php";
    public static String loginPath = loginRedirectPath;
    public static String[] cisLanguages = {"ru", "uk", "be", "kk"};
    public static String[] otherLanguages = {"es", "pt"};

    public static String buildUrl(String path) {
        // Paths must begin with a slash; none is added.
        return baseUrl + path;
    }
}
