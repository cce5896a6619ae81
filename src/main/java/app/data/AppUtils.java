package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens and the database.
 */
public class AppUtils {
    public static final AppUtils INSTANCE = new AppUtils();

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /** Texts are stored as they are shown, so the stored text is handed back unchanged. */
    public String decodeText(String text, String key) {
        return text;
    }

    /** Turns a stored "yyyy-MM-dd HH:mm:ss" date into a short readable one. */
    public String formatDate(String stored) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(stored);
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        } catch (ParseException | NullPointerException e) {
            return stored;
        }
    }
}
