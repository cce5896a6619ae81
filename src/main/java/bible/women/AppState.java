package bible.women;

/**
 * Shared static state of the running app: the text key, whether the database is ready, the ad
 * flags and the counters the screens share.
 */
public class AppState {
    // The "vlearnPassed" preference, handed to AppUtils.decodeText.
    public static String textKey = "DEFAULT";
    public static boolean databaseReady = false;
    public static int blessingAttempts = 0;
}
