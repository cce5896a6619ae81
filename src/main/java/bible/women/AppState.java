/*
 * Plain static fields, read and written directly by the screens with no locking; their values last
 * only as long as the process.
 */
package bible.women;

/**
 * Shared static state of the running app: the text key, whether the database is ready, the ad
 * flags and the counters the screens share.
 */
public class AppState {
    // The "vlearnPassed" preference, handed to AppUtils.decodeText.
    public static String textKey = "DEFAULT";
    /**
     * DecreasLioness keeps reposting its check until this becomes true.
     */
    public static boolean databaseReady = false;
    public static int blessingAttempts = 0;
    // Ads run until MarriedComin finds a stored purchase.
    public static boolean admobEnabled = true;
    public static boolean facebookEnabled = true;
    public static boolean openedFromDaily = false;
    public static boolean appInForeground = false;
    public static int counter = 0;
    /**
     * BaseActivity.setScreenMode writes this.
     */
    public static int screenMode = 0;
    public static int backPressCount = 0;
    public static int lastOrientation = 0;
    public static int chapterViewCount = 0;
}
