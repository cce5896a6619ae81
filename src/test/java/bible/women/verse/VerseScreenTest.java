/*
 * Tests VerseActivity, which shows a verse drawn from the bless table of bible.db, shares it, and
 * places ads around it. start builds the screen from an intent, then advances the main looper by a
 * second so that delayed work has run before any assertion. The first test reads the database to
 * learn which verse the screen drew. It then rewrites bless to force the next draw. The share test
 * registers receiving apps, then checks the chooser intent and the JPEG written under the cache
 * directory. The ad test checks that the ad chain ends in the web banner, or is skipped when ads
 * are off.
 */
package bible.women.verse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.data.AppUtils;
import bible.women.R;
import bible.women.SearchActivity;
import bible.women.TestApp;
import bible.women.ironstaye.PriesNostril;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The verse screen: a random verse over a picture, shared as an image, and its ads. */
@RunWith(RobolectricTestRunner.class)
public class VerseScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestApp.reset();
        TestApp.prepareDatabase();
    }

    private VerseActivity start(Intent intent) {
        VerseActivity screen = Robolectric.buildActivity(VerseActivity.class, intent).setup().get();
        // Advancing a whole second also runs tasks posted with a delay, not only those already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String text(VerseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void assertOpensChapter(Intent opened, int book, int chapter, int verse, int chapters) {
        assertEquals(PriesNostril.class.getName(), opened.getComponent().getClassName());
        // One joined string is compared so a failure shows all four extras (Book, Chap, Ver and
        // ChapQuant) at once, for example "8 1:1 of 1".
        assertEquals(book + " " + chapter + ":" + verse + " of " + chapters, opened.getIntExtra("Book", 0) + " "
                + opened.getIntExtra("Chap", 0) + ":" + opened.getIntExtra("Ver", 0) + " of " + opened.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void aRandomVerseShowsOverAPictureAndItsNewVerseOpensItsOwnChapter() {
        // ushamefZykru set to Random asks for a random verse.
        VerseActivity screen = start(new Intent(app, VerseActivity.class).putExtra("ushamefZykru", "Random"));
        // The blessing chosen is the one counted as sent; its reference is the title.
        String[] chosen;
        // Flag 0 opens the database read-write, so bless can be changed below while the screen
        // keeps its own state.
        try (SQLiteDatabase bible = SQLiteDatabase.openDatabase(app.getDatabasePath("bible.db").getPath(), null, 0);
             android.database.Cursor c = bible.rawQuery("SELECT b.book, b.chapter, b.verse, l.nombre, v.texto FROM bless b"
                     + " JOIN libros l ON l._id = b.book JOIN versiculos v ON v.libro = b.book AND v.capitulo = b.chapter"
                     + " AND v.numero = b.verse WHERE b.sent = 1", null)) {
            // Exactly one bless row has sent = 1, so the draw counted the verse it showed.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            chosen = new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)};
            // The next new verse is Ruth 1:1, a book of one chapter.
            bible.execSQL("UPDATE bless SET sent = 5");
            bible.execSQL("INSERT INTO bless (book, chapter, verse, sent) VALUES (8, 1, '1', 0)");
        }
        // The title is book name, chapter and verse, as in Ruth 1:1.
        assertEquals(chosen[3] + " " + chosen[1] + ":" + chosen[2], text(screen, R.id.cdvwqeLiones));
        TextView verse = screen.findViewById(R.id.tmovedZedeki);
        // The verse text is wrapped in double quotes.
        assertEquals("\"" + chosen[4] + "\"", verse.getText().toString());
        // Sized to the space the ad container leaves, smaller than the layout's 22sp.
        assertTrue(verse.getTextSize() < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
                app.getResources().getDisplayMetrics()));
        // The picture is the background of cjudgedMethus, so a new draw shows up as a different
        // Drawable object.
        View root = screen.findViewById(R.id.cjudgedMethus);
        Drawable picture = root.getBackground();

        // rplayForefa draws again: a new picture and the forced Ruth 1:1.
        screen.findViewById(R.id.rplayForefa).performClick();
        assertNotSame(picture, root.getBackground());
        assertEquals("Ruth 1:1", text(screen, R.id.cdvwqeLiones));
        // The title and the verse text both open PriesNostril at that verse, with ChapQuant 1 for
        // a book of one chapter.
        screen.findViewById(R.id.cdvwqeLiones).performClick();
        assertOpensChapter(nextStarted(), 8, 1, 1, 1);
        verse.performClick();
        assertOpensChapter(nextStarted(), 8, 1, 1, 1);

        screen.findViewById(R.id.wsheshaWane).performClick();
        // wsheshaWane opens SearchActivity.
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Started with no extras, the screen draws a random verse too: the least sent one.
        assertEquals("Ruth 1:1", text(start(new Intent(app, VerseActivity.class)), R.id.cdvwqeLiones));

        // With no verse left to draw, the screen still opens.
        try (SQLiteDatabase bible = SQLiteDatabase.openDatabase(app.getDatabasePath("bible.db").getPath(), null, 0)) {
            // Emptying bless leaves no verse to draw; the screen must still stay open rather than
            // finish.
            bible.execSQL("DELETE FROM bless");
        }
        assertFalse(start(new Intent(app, VerseActivity.class)).isFinishing());
    }

    /** An installed app that takes a JPEG (package null: any app). */
    private void install(String pkg) {
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        // A null package leaves the resolve entry unrestricted, yet the receiver still needs a
        // name, so other.app is used.
        receiver.activityInfo.packageName = pkg == null ? "other.app" : pkg;
        receiver.activityInfo.name = receiver.activityInfo.packageName + ".Share";
        PackageInfo info = new PackageInfo();
        info.packageName = receiver.activityInfo.packageName;
        // The package is installed as well as resolvable, so it is both present and able to take
        // the intent.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage(pkg), receiver);
    }

    /** The intent the chooser was asked to send. */
    private Intent sent() {
        Intent chooser = nextStarted();
        // Every share goes through a chooser; the actual share intent is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertSharesImage(Intent share, String pkg, String reference, int height) throws Exception {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(pkg, share.getPackage());
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(reference));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is offered under the app's FileProvider authority, and its path resolves under
        // the cache directory.
        assertEquals("bible.women.fileprovider", image.getAuthority());
        try (InputStream in = new FileInputStream(new File(app.getCacheDir(), image.getPath()))) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the file really is a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, which gives the height without loading pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(app.getCacheDir(), image.getPath()).getPath(), size);
        // The height matching the verse block shows the image is a capture of that view alone.
        assertEquals(height, size.outHeight);
    }

    @Test
    public void theShareButtonsSendTheVerseAsAJpegToTheirApp() throws Exception {
        VerseActivity screen = start(new Intent(app, VerseActivity.class));
        String reference = text(screen, R.id.cdvwqeLiones);
        // Nothing takes an image: the verse goes as plain text.
        screen.findViewById(R.id.hmoneychRauot).performClick();
        Intent share = sent();
        assertEquals("text/plain", share.getType());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(reference));

        install(null);
        install("com.facebook.katana");
        install("com.whatsapp");
        install("com.instagram.android");
        // The picture shared is the verse block alone: the buttons and the ad area lie outside it.
        ViewGroup picture = screen.findViewById(R.id.cjudgedMethus);
        assertNull(picture.findViewById(R.id.rplayForefa));
        assertNull(picture.findViewById(R.id.iovercWere));
        int height = picture.getHeight();
        // aanguiCasting shares to any app (no package); the next three buttons target Facebook,
        // WhatsApp and Instagram by package.
        screen.findViewById(R.id.aanguiCasting).performClick();
        assertSharesImage(sent(), null, reference, height);
        screen.findViewById(R.id.cwhethRmygj).performClick();
        assertSharesImage(sent(), "com.facebook.katana", reference, height);
        screen.findViewById(R.id.zbywkDgbkv).performClick();
        assertSharesImage(sent(), "com.whatsapp", reference, height);
        screen.findViewById(R.id.zremainFatted).performClick();
        assertSharesImage(sent(), "com.instagram.android", reference, height);

        // The storage permission's answer shares as its request code says: 12 all, 13 fb, 14 wp, 15 ig.
        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        String[] targets = {null, "com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        // Even codes get a grant and odd ones a denial, yet each code still shares to targets[code
        // - 12]. For example, 13 is denied and still shares to com.facebook.katana.
        for (int code = 12; code <= 15; code++) {
            int answer = code % 2 == 0 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            screen.onRequestPermissionsResult(code, storage, new int[]{answer});
            assertSharesImage(sent(), targets[code - 12], reference, height);
        }
    }

    @Test
    public void everyAdNetworkFailsSoTheChainEndsInTheWebBannerUnlessAdsAreOff() {
        install("com.facebook.katana");
        VerseActivity screen = start(new Intent(app, VerseActivity.class));
        WebView banner = screen.findViewById(R.id.uwithhThird);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The fallback banner is a page on localhost:8080 named after the package.
        assertEquals("http://localhost:8080/a/bible.women.banner.html", shadowOf(banner).getLastLoadedUrl());
        ViewGroup container = screen.findViewById(R.id.iovercWere);
        // No AdMob AdView is left in the container once its load has failed.
        for (int i = 0; i < container.getChildCount(); i++) {
            assertFalse(container.getChildAt(i) instanceof com.google.android.gms.ads.AdView);
        }

        for (String off : new String[]{"noBanner", "isPurchased"}) {
            // noBanner is removed first, so only the one flag under test is set; either flag alone
            // hides the banner and loads nothing.
            AppUtils.INSTANCE.getPreferences(app).edit().remove("noBanner").putBoolean(off, true).apply();
            banner = start(new Intent(app, VerseActivity.class)).findViewById(R.id.uwithhThird);
            assertEquals(View.GONE, banner.getVisibility());
            assertNull(shadowOf(banner).getLastLoadedUrl());
        }
    }
}
