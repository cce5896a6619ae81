/*
 * Gathers the helpers the screens share, reached through the single INSTANCE: mark colours, list
 * and view utilities, sharing and screen launching, verse pictures, lists kept as JSON in the
 * "BiblePreferences" store, the daily-verse start-up work, dialogs and ad settings. Most settings
 * are read from those preferences, with a resource value as the default. For the daily verse,
 * runStartupTasks schedules the DailyReminder alarm and stores the day's verse under "dailyVerse",
 * while shouldRunStartup compares a saved day with today so that work runs once a day; the
 * receiver calls both before posting its notification. Every screen launch passes through start,
 * which adds a new-task flag outside an activity and ignores a target no app handles.
 */
package app.data;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import bible.women.AppState;
import bible.women.MainActivity;
import bible.women.R;
import bible.women.ironstaye.DecreasLioness;
import bible.women.ironstaye.PreciouAbout;
import bible.women.ironstaye.PriesNostril;
import bible.women.verse.VerseActivity;

/**
 * Helpers shared by the screens and the database.
 */
public class AppUtils {
    /**
     * One shared instance; besides the static tables, its only state is the Random used for
     * backgrounds.
     */
    public static final AppUtils INSTANCE = new AppUtils();

    // The mark colours; a verse's mark is the position of its colour here plus one, 0 is unmarked.
    private static final String[] MARK_NAMES = {"bwovenIpekm", "xfiftietShealt", "iwrittDreams", "oamariReprov",
            "tmdtsrRachel", "pdevisinAffirm", "cjeriothSayingg", "tochraValley", "fsteadHorns", "zmidstGave"};
    /**
     * Parallel to MARK_NAMES: entry i is the colour of code i + 1, so both arrays must keep the
     * same order and length.
     */
    private static final int[] MARK_COLORS = {R.color.bwovenIpekm, R.color.xfiftietShealt, R.color.iwrittDreams,
            R.color.oamariReprov, R.color.tmdtsrRachel, R.color.pdevisinAffirm, R.color.cjeriothSayingg,
            R.color.tochraValley, R.color.fsteadHorns, R.color.zmidstGave};
    private final Random random = new Random();

    public SharedPreferences getPreferences(Context context) {
        // This class's own settings all live in this private file; only the reminder time is read
        // from the default preferences.
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /** Texts are stored as they are shown, so the stored text is handed back unchanged. */
    public String decodeText(String text, String key) {
        return text;
    }

    /** Encodes a record for storage in the preferences. */
    public String encode(String text) {
        // NO_WRAP keeps the result on a single line, e.g. "ab" becomes "YWI=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Turns a stored "yyyy-MM-dd HH:mm:ss" date into a short readable one. */
    public String formatDate(String stored) {
        try {
            // Parsing uses the device locale; a text not in that pattern throws ParseException and
            // a null one throws NullPointerException, and both hand the input back unchanged.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(stored);
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        } catch (ParseException e) {
            return stored;
        } catch (NullPointerException e) {
            return stored;
        }
    }

    // Marks

    public int getColorCode(String name) {
        // Linear search: the name at index 2 gives code 3, and an unknown or null name gives 0.
        for (int i = 0; i < MARK_NAMES.length; i++) {
            if (MARK_NAMES[i].equals(name)) return i + 1;
        }
        return 0;
    }

    public String getColorName(int code) {
        // Inverse of getColorCode: code 3 gives the name at index 2, while 0, negatives or
        // anything above the array length give null.
        return code >= 1 && code <= MARK_NAMES.length ? MARK_NAMES[code - 1] : null;
    }

    /** The colour of a mark by its name; an unknown name gives the plain row background. */
    public int getColorByName(Context context, String name) {
        int code = getColorCode(name);
        // Code 0 selects the plain background; otherwise code - 1 indexes MARK_COLORS, which is
        // why the two arrays must line up.
        return ContextCompat.getColor(context, code == 0 ? R.color.yheshbonPiece : MARK_COLORS[code - 1]);
    }

    /** Fades a row's background from one colour to another. */
    public void animateBackground(Context context, final View view, int colorFrom, int colorTo, int duration, int daily) {
        // A row that is not there, such as a null from getViewByPosition, is skipped.
        if (view == null) {
            return;
        }
        // ofArgb interpolates each colour channel separately, so the fade passes through blended
        // colours instead of jumping.
        ValueAnimator animator = ValueAnimator.ofArgb(colorFrom, colorTo);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    // Lists and views

    /** The row shown at a list position, or a new one when it is scrolled off the screen. */
    public View getViewByPosition(int position, ListView list) {
        // With the first visible position at 10 and 5 children, rows 10 to 14 are on screen and
        // position 12 is child 2.
        int first = list.getFirstVisiblePosition();
        int last = first + list.getChildCount() - 1;
        if (position < first || position > last) {
            // An off-screen position gets a freshly built row from the adapter with no recycled
            // view, so changes to it never show on screen; a missing adapter or a position past
            // its count gives null.
            return list.getAdapter() == null || position >= list.getAdapter().getCount() ? null
                    : list.getAdapter().getView(position, null, list);
        }
        return list.getChildAt(position - first);
    }

    public void animateListView(ListView list, int duration) {
        // Fades the whole list in, from transparent to opaque, over the given time.
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(duration);
        list.startAnimation(fade);
    }

    public void smoothScrollToTop(AbsListView list, int duration) {
        // Scrolls to position 0 with no offset from the top edge.
        list.smoothScrollToPositionFromTop(0, 0, duration);
    }

    public void showMessage(Context context, View view, String text, String length, int style) {
        if (view == null) {
            return;
        }
        // Any length other than exactly "LONG" gives the short snackbar; the context and style are
        // not read.
        Snackbar.make(view, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    public int dpToPx(Context context, float dp) {
        // At density 2.0, 8 dp becomes 16 px; rounding gives the nearest whole pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        // Inverse of dpToPx: 16 px at density 2.0 gives 8 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, which yields a height
        // of 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Shrinks the verse text size as the text grows, so a long verse still fits. */
    public float fitTextSize(int size, String text) {
        int length = text == null ? 0 : text.length();
        // Thresholds are checked from the longest down: a 300-character verse at size 20 gets 20 *
        // 0.75 = 15, while 150 characters or fewer, or a null text, keep the full size.
        if (length > 400) return size * 0.6f;
        if (length > 250) return size * 0.75f;
        if (length > 150) return size * 0.9f;
        return size;
    }

    // Window, font and night mode

    public void applyWindowStyle(Context context, Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.status_bar));
    }

    /** Applies the font scale to the activity's configuration. */
    public void applyFontScale(Activity activity, Configuration configuration, float scale) {
        // The update runs only when the scale changes, sparing a resource refresh; the passed
        // configuration object is changed in place.
        if (configuration.fontScale != scale) {
            configuration.fontScale = scale;
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }
    }

    public void applyUserSetting(String key) {
        AppState.textKey = key;
    }

    public String defaultVersionTime() {
        // Default for the "verTime" setting, in the HH:mm form that scheduleDailyReminder splits
        // on the colon.
        return "08:00";
    }

    // Sharing and opening screens

    /** The shared text of a verse with its reference: "Other" and "WA" add the app's store link. */
    public String buildShareText(Context context, String kind, String book, String chapter, String verse, String text) {
        // The reference reads e.g. "Ruth 1:16". "FB" gives the quoted text and reference only,
        // "WA" puts the reference first between asterisks, and any other kind quotes the text and
        // appends the app name and store link.
        String reference = book + " " + chapter + ":" + verse;
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        switch (kind) {
            case "FB":
                return "\"" + text + "\" " + reference;
            case "WA":
                return "*" + reference + "*\n" + text + "\n\n" + context.getString(R.string.app_name) + ": " + link;
            default:
                return "\"" + text + "\" " + reference + "\n\n" + context.getString(R.string.app_name) + ": " + link;
        }
    }

    /** Opens the chapter screen on a verse. */
    public void openChapter(Context context, String bookName, int chapter, int book, int verse, int chapterCount, int daily, String origin) {
        Intent intent = new Intent(context, PriesNostril.class);
        intent.putExtra("Book", book);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        intent.putExtra("ushamefZykru", origin);
        start(context, intent);
    }

    /** Opens the verse screen on a verse over a background, where it is shared as an image. */
    public void shareAsImage(Context context, String origin, int chapterCount, String text, String bookName,
                             String verseNumber, int chapter, int book, int background) {
        Intent intent = new Intent(context, VerseActivity.class);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("v_text", text);
        intent.putExtra("b_name", bookName);
        // verseNumber must hold only digits; anything else throws NumberFormatException before the
        // screen opens.
        intent.putExtra("v_number", Integer.parseInt(verseNumber));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", book);
        intent.putExtra("imgBg", background);
        intent.putExtra("ushamefZykru", origin);
        start(context, intent);
    }

    /** Opens the app's web page for "str" (store) or "vid" (video). */
    public void openProduct(Context context, String who) {
        Intent intent = new Intent(context, PreciouAbout.class);
        intent.putExtra("whoUrl", who);
        start(context, intent);
    }

    /** Whether the store ("str") or video ("vid") page is offered. */
    public boolean isEnabled(Context context, String who) {
        // A stored "enabled_str" or "enabled_vid" flag wins; without one the resource default
        // applies, and any code other than "vid" uses the store's default.
        return getPreferences(context).getBoolean("enabled_" + who,
                context.getResources().getBoolean("vid".equals(who) ? R.bool.video_enabled : R.bool.store_enabled));
    }

    public void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openRateDialog(Context context) {
        // The flag is stored before the store opens, so it is set even when no app can show the
        // store page.
        getPreferences(context).edit().putInt("rateMeNow", 1).apply();
        openUrl(context, "market://details?id=" + context.getPackageName());
    }

    private void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context, such as the alarm receiver or the
        // application context, needs FLAG_ACTIVITY_NEW_TASK or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A target that no installed app handles is printed and ignored, and the caller
            // carries on.
            e.printStackTrace();
        }
    }

    /** Records the intro as done and goes home; the intro's last button has no other way out. */
    public void markCompleted(Context context, String screen) {
        // The key is the screen name plus "Completed", e.g. "IntroCompleted" for a screen passed
        // as "Intro".
        getPreferences(context).edit().putBoolean(screen + "Completed", true).apply();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("ushamefZykru", screen);
        start(context, intent);
        // Only an activity context can be finished; finishing it takes the intro off the back
        // stack once home has been started.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isAppInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isAppInstalled(context, "com.instagram.android");
    }

    public boolean isFacebookInstalled(Context context) {
        // Any one of the four packages counts; the checks stop at the first one found.
        return isAppInstalled(context, "com.facebook.katana") || isAppInstalled(context, "com.facebook.orca")
                || isAppInstalled(context, "com.facebook.android") || isAppInstalled(context, "com.facebook.lite");
    }

    // Verse pictures

    public int getRandomBackground(Context context) {
        TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.verse_backgrounds);
        // The count is read and the TypedArray recycled before use; the array must not be empty,
        // since nextInt(0) throws.
        int count = backgrounds.length();
        backgrounds.recycle();
        // The result is an index into verse_backgrounds, 0 to 7 for eight entries.
        return random.nextInt(count);
    }

    /** The background a shared verse picture gets. */
    public int getShareImageStyle(Context context) {
        return getRandomBackground(context);
    }

    public Drawable getBackgroundDrawable(Context context, int background) {
        TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.verse_backgrounds);
        // floorMod wraps any stored index into range: with 8 backgrounds, 9 gives 1 and -1 gives
        // 7.
        Drawable drawable = backgrounds.getDrawable(Math.floorMod(background, backgrounds.length()));
        backgrounds.recycle();
        return drawable;
    }

    /** Draws a laid-out view into a bitmap; null while it has no size. */
    public Bitmap captureView(View view) {
        // A view that has not been laid out has zero size, and createBitmap would throw, so null
        // is returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the picture as a JPEG file under the cache's images folder and hands back its Uri for
     * sharing; with watermark the app's name is drawn in the lower corner.
     */
    public Uri saveImage(Context context, Bitmap image, boolean watermark, String reference, String text,
                         String imageName, String folder, boolean share) {
        // A null image, such as one from captureView on a view with no size, gives null.
        if (image == null) {
            return null;
        }
        if (watermark) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // For a 1200-pixel-high image the text is 40 px high, right-aligned 40 px in from the
            // right edge, with its baseline 40 px above the bottom.
            paint.setTextSize(image.getHeight() / 30f);
            paint.setTextAlign(Paint.Align.RIGHT);
            // The text is drawn straight onto the passed bitmap, so the bitmap must be mutable,
            // and the caller's copy changes too.
            new Canvas(image).drawText(context.getString(R.string.app_name), image.getWidth() - paint.getTextSize(),
                    image.getHeight() - paint.getTextSize(), paint);
        }
        File dir = new File(context.getCacheDir(), "images/" + folder);
        // The result of mkdirs is not checked; a folder that already exists is fine, and a failure
        // surfaces as the IOException below.
        dir.mkdirs();
        // A name that is already used overwrites the earlier picture.
        File file = new File(dir, imageName + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 drops any transparency.
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            return null;
        }
        // The authority is the package name plus ".fileprovider"; a provider with that authority
        // must cover the cache images path, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    // Stored lists

    public ArrayList<String> loadStringList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // A missing key reads as "[]", which gives an empty list.
            JSONArray array = new JSONArray(getPreferences(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // A malformed value drops whatever was already read, so callers get either the full
            // list or an empty one.
            list.clear();
        }
        return list;
    }

    public void saveStringList(Context context, String key, ArrayList<String> list) {
        // Stored as a JSON array string, the form that loadStringList parses back.
        getPreferences(context).edit().putString(key, new JSONArray(list).toString()).apply();
    }

    // Start-up tasks

    /** Whether today's start-up tasks still have to run. */
    public boolean shouldRunStartup(Context context) {
        // The stored day is written only after a verse is chosen, so a failed pick is retried on
        // the next call; the empty default never equals a day.
        return !today().equals(getPreferences(context).getString("startupDay", ""));
    }

    /**
     * Sets the daily reminder, chooses the day's verse and stores it under "dailyVerse": 0 chapter
     * count, 1 text, 2 book, 3 book name, 4 verse number, 5 chapter, 6 the day, 7 background.
     */
    public void runStartupTasks(Context context) {
        // Rescheduling on every run replaces the earlier alarm, because the same request code and
        // FLAG_UPDATE_CURRENT match its PendingIntent.
        scheduleDailyReminder(context);
        BibleDatabase db = BibleDatabase.getInstance(context.getApplicationContext());
        // The database opened here is closed in the finally block, so it closes even when parsing
        // a field throws.
        db.openDatabase();
        try {
            ArrayList<String> blessing = db.getBlessing();
            // Anything other than five fields leaves both the day's verse and startupDay
            // untouched.
            if (blessing.size() == 5) {
                // blessing holds 0 verse number, 1 book, 2 chapter, 3 book name and 4 text,
                // reordered here into the dailyVerse layout; a non-numeric book throws
                // NumberFormatException.
                int book = Integer.parseInt(blessing.get(1));
                ArrayList<String> daily = new ArrayList<>();
                daily.add(String.valueOf(db.getChapterCount(book)));
                daily.add(blessing.get(4));
                daily.add(blessing.get(1));
                daily.add(blessing.get(3));
                daily.add(blessing.get(0));
                daily.add(blessing.get(2));
                daily.add(today());
                daily.add(String.valueOf(getRandomBackground(context)));
                saveStringList(context, "dailyVerse", daily);
                getPreferences(context).edit().putString("startupDay", today()).apply();
            }
        } finally {
            db.closeDatabase();
        }
    }

    /** Sets the daily reminder (DailyReminder) at the "verTime" setting, "HH:mm", repeating every day. */
    public void scheduleDailyReminder(Context context) {
        // Read from the default preferences, not from BiblePreferences; the value must be "HH:mm"
        // or parsing throws.
        String[] time = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("verTime", defaultVersionTime()).split(":");
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time that has already passed moves to tomorrow: with "08:00", at 09:30 the first alarm
        // is tomorrow at 08:00, while at 07:00 it is today.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_YEAR, 1);
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            // Inexact repeating lets the system shift the alarm to batch wake-ups; RTC_WAKEUP
            // fires on wall-clock time even while the device sleeps.
            alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    PendingIntent.getBroadcast(context, 3010, new Intent(context, DailyReminder.class), pendingIntentFlags()));
        }
    }

    private static int pendingIntentFlags() {
        // FLAG_IMMUTABLE exists only from API 23, so older releases get FLAG_UPDATE_CURRENT alone.
        return PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    /**
     * Posts the daily verse as notification 3010 (the id the chapter screen cancels), choosing the
     * day's verse first when the app has not chosen it yet; a tap starts the launcher, which hands
     * "Daily" on to home through the "ExtraData" preference.
     */
    public static class DailyReminder extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without the notification service nothing is posted.
            if (manager == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels are required from Android O; creating the existing "daily" channel
                // again leaves it in place.
                manager.createNotificationChannel(new NotificationChannel("daily",
                        context.getString(R.string.bw_pref_daily), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The receiver runs outside any activity, so the launch needs a new task, and
            // CLEAR_TASK starts that task on a fresh stack.
            Intent open = new Intent(context, DecreasLioness.class).putExtra("ExtraData", "Daily")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The day's verse is chosen first if no start-up ran today, so the notification shows
            // today's verse.
            if (INSTANCE.shouldRunStartup(context)) INSTANCE.runStartupTasks(context);
            ArrayList<String> daily = INSTANCE.loadStringList(context, "dailyVerse");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "daily")
                    .setSmallIcon(R.drawable.people_garment)
                    .setContentTitle(context.getString(R.string.bw_pref_daily))
                    .setContentIntent(PendingIntent.getActivity(context, 3010, open, pendingIntentFlags()))
                    .setAutoCancel(true);
            // Index 5 must exist; a shorter or empty list keeps the plain title and shows no text.
            // A book name "Ruth", chapter 3 and verse 16 give the title "Ruth 3:16".
            if (daily.size() > 5) {
                builder.setContentTitle(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4))
                        .setContentText(daily.get(1))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(daily.get(1)));
            }
            // The fixed id makes each day's notification replace the previous one.
            manager.notify(3010, builder.build());
        }
    }

    private String today() {
        // Locale.US keeps ASCII digits, so the saved startupDay and today compare equal whatever
        // the user's locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Leaving a screen opened from the daily verse ends the daily visit. */
    public void handleScreenExit(Context context, String screen) {
        // Clears the daily flag before logging the exit under the screen's name.
        AppState.openedFromDaily = false;
        AnalyticsTracker.INSTANCE.logEvent(context, screen, "Exit", "Daily");
    }

    // App state

    public void setAppRunning(Context context, boolean running) {
        AppState.appInForeground = running;
    }

    public void setActivityVisible(boolean visible, Activity activity) {
        // Both this and setAppRunning write the same flag, so the last call wins; the activity is
        // not read.
        AppState.appInForeground = visible;
    }

    /** A screen can't run without the Bible database on the device. */
    public boolean isBlocked(Activity activity) {
        return !activity.getDatabasePath("bible.db").isFile();
    }

    public String getAccountId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isSpeechHintEnabled(Context context) {
        // Defaults to on until the setting is saved.
        return getPreferences(context).getBoolean("speechHint", true);
    }

    // Dialogs offered at start

    /** The tool dialog: points to the other apps until the user has followed it. */
    public Dialog createDialog(final Context context, String kind) {
        // The kind is not read; the dialog is shown at once and also returned so the caller can
        // dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.tool_message)
                .setPositiveButton(R.string.tool_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // "rateMeTool" is set before the link opens, recording that the user
                        // followed it.
                        getPreferences(context).edit().putInt("rateMeTool", 1).apply();
                        openUrl(context, context.getString(R.string.pjudgmeSeemeth));
                    }
                })
                .setNegativeButton(R.string.later, null)
                .create();
        dialog.show();
        return dialog;
    }

    public boolean canShowPromo(Context context) {
        return isNetworkAvailable(context);
    }

    /** The rate dialog: asks for a rating in the store until the user has given one. */
    public Dialog createPromoDialog(final Context context, Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        openRateDialog(context);
                    }
                })
                .setNegativeButton(R.string.later, null)
                .create();
        // Showing a dialog on a finishing activity fails, so in that case it is returned unshown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    // Ads (stand-ins: no network ever fills)

    public int getBannerType(Context context) {
        // Settings in this group take a stored preference first and fall back to the resource
        // value.
        return getPreferences(context).getInt("bannerType", context.getResources().getInteger(R.integer.banner_type));
    }

    public int getNativeAdType(Context context) {
        return getPreferences(context).getInt("nativeAdType", context.getResources().getInteger(R.integer.native_ad_type));
    }

    public boolean allowsAdPopups(Context context) {
        return getPreferences(context).getBoolean("adPopups", context.getResources().getBoolean(R.bool.ad_popups));
    }

    public AdSize getAdSize(Context context, Activity activity) {
        // Always the standard banner size; neither argument is read.
        return AdSize.BANNER;
    }

    public void initMobileAds(Context context) {
        MobileAds.initialize(context);
    }

    public void initAdServices(Context context) {
        AudienceNetworkAds.initialize(context);
    }

    public void showInterstitial(final Context context, final Activity activity) {
        // Nothing loads while AppState.admobEnabled is false.
        if (!AppState.admobEnabled) {
            return;
        }
        InterstitialAd.load(context, context.getString(R.string.interstitial_unit), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Loading is asynchronous, and the activity may be closing by the time the
                        // ad arrives, so the ad is shown only if the activity is still active.
                        if (!activity.isFinishing()) ad.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // Failures are only logged, with the error text in the label.
                        AnalyticsTracker.INSTANCE.logEvent(context, "Admob", "Interstitial", "Error: " + error);
                    }
                });
    }

    public void populateNativeAdView(NativeAd ad, NativeAdView view, boolean large) {
        TextView headline = view.findViewById(R.id.ad_headline);
        TextView body = view.findViewById(R.id.ad_body);
        TextView action = view.findViewById(R.id.ad_call_to_action);
        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        action.setText(ad.getCallToAction());
        // Each text view is filled and registered before setNativeAd attaches the ad, so the ad
        // view knows its assets; the large flag is not read.
        view.setHeadlineView(headline);
        view.setBodyView(body);
        view.setCallToActionView(action);
        view.setNativeAd(ad);
    }
}
