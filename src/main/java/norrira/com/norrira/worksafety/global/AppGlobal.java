package norrira.com.norrira.worksafety.global;

/**
 * 全局状态: the session filled by LoginAct and read by every screen.
 */
public class AppGlobal {
    /** SharedPreferences file of the app (userName, passWord, server). */
    public static String prefsName = "worksafety";
    /** A "403" waits for a new login instead of being delivered (HttpRequester). */
    public static boolean loginRequired = false;
    /** Offline mode skips the camera SDK initialisation. */
    public static boolean offline = false;
    public static boolean loggedIn;
    public static String loginName;
    public static String avatarUrl;
    public static String userId;
    /** Login token, sent with every request by HeaderInterceptor. */
    public static String token;
}
