/*
 * Serves the app's SQLite data. On first run it copies a bundled bible.db from assets into the
 * app's database path and adds a bless table from bless.sql when needed. It then answers queries
 * for verses, books, chapters, notes, bookmarks, highlights, subheadings, commentary and daily
 * blessings. prepareDatabase must run first: it either flags the data ready at once or runs
 * CopyDatabaseTask off the main thread and sets AppState.databaseReady when that finishes. Query
 * methods share one handle, which openDatabase and closeDatabase manage through a reference count.
 * Book lookups and chapter counts are cached in SharedPreferences, and stored text such as verses,
 * book names, subheadings and commentary passes through textHelper.decodeText with
 * AppState.textKey, which the constructor loads.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import bible.women.AppState;
import bible.women.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Lazy singleton helper built with version 1. onCreate and onUpgrade are empty because the file is
 * copied from assets and opened by path in openDatabase.
 */
public class BibleDatabase extends SQLiteOpenHelper {
	/**
	 * Created by the first getInstance call and kept for the process, together with the Context it
	 * was built with.
	 */
	private static BibleDatabase instance;
	/**
	 * Handle shared by every query method. openDatabase sets it, and it may be null or closed, so
	 * query methods that don't open it themselves need a prior openDatabase call.
	 */
	private SQLiteDatabase database;
	private Context context;
	private String databasePath;
	/**
	 * Cached copy of the isUpgraded preference. prepareDatabase uses it as is, while
	 * importBlessSql and getBlessing re-read the preference first.
	 */
	private boolean upgraded;
	private final AppUtils textHelper = AppUtils.INSTANCE;
	/**
	 * Holds the flags isUpgraded, sjwmdTradit and bookTotal, and also caches book lookups under
	 * prefixed keys.
	 */
	private SharedPreferences prefs;
	private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
	// Counter to track how many callers have the database open
	private AtomicInteger openCount = new AtomicInteger();
	/**
	 * Loads the isUpgraded flag and the text key up front, so AppState.textKey is set before any
	 * decodeText call made through this instance. databasePath stays null if getDatabasePath
	 * returns null.
	 */
	public BibleDatabase(Context context) {
		super(context, "bible.db", null, 1);
		this.context = context;
		prefs = textHelper.getPreferences(this.context);
		upgraded = prefs.getBoolean("isUpgraded", false);
		// "DEFAULT" is used when the vlearnPassed preference was never written.
		AppState.textKey = prefs.getString("vlearnPassed", "DEFAULT");
		File file = this.context.getDatabasePath("bible.db");
		if (file != null) {
			databasePath = file.toString();
		}
	}


	/**
	 * synchronized so two threads can't both see null and build separate instances, each with its
	 * own open count.
	 */
	public static synchronized BibleDatabase getInstance(Context mContext) {
		if (instance == null) {
			instance = new BibleDatabase(mContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//not used
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//not used
	}

	/**
	 * Copies the asset byte for byte in 1 KB chunks, creating the databases directory first
	 * because it may not exist on a fresh install. An IOException is logged and rethrown as an
	 * Error, which is unchecked, so it escapes doInBackground uncaught.
	 */
	private void copyDatabaseFromAssets() {
		try {
			InputStream mInput = context.getAssets().open("bible.db");
			new File(databasePath).getParentFile().mkdirs();
			OutputStream mOutput = new FileOutputStream(databasePath);
			byte[] mBuffer = new byte[1024];
			int mLength;
			// read returns -1 at end of stream, which ends the loop.
			while ((mLength = mInput.read(mBuffer))>0) {
				mOutput.write(mBuffer, 0, mLength);
			}
			mOutput.flush();
			mOutput.close();
			mInput.close();
		} catch (IOException e) {
			this.logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
			throw new Error("Problem copying database from resource file: " + e.getMessage());
		}
	}

	/**
	 * Reads the whole stream as UTF-8 into one String and closes the stream in finally, even when
	 * reading throws.
	 */
	private static String readStream(InputStream in) throws IOException {
		StringWriter writer = new StringWriter();

		char[] buffer = new char[2048];
		try {
			Reader reader = new BufferedReader(
					new InputStreamReader(in, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}

		return writer.toString();
	}

	/**
	 * Creates the bless table and runs bless.sql line by line, each line as its own statement, so
	 * every line of that asset must be one complete SQL statement. All inserts run in one
	 * transaction and are written together at endTransaction. The finally block always sets
	 * isUpgraded, so after one attempt later calls skip the import.
	 */
	private void importBlessSql() {
		// Re-read rather than trusting the field, because CopyDatabaseTask or an earlier import
		// may have set the preference after this instance was built.
		upgraded = prefs.getBoolean("isUpgraded", false);
		if (!upgraded) {
			try {
				// Goes through the reference count, so if a caller already holds the database open
				// this reuses that handle and the closeDatabase below leaves it open.
				openDatabase();
				database.beginTransactionNonExclusive();
				String createQuery = "CREATE TABLE IF NOT EXISTS bless " +
						"(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL," +
						" sent int(4) NOT NULL);";
				database.execSQL(createQuery);
				String sql = readStream(context.getResources().getAssets().open("bless.sql"));
				Scanner scanner = new Scanner(sql);
				while (scanner.hasNextLine()) {
					String insertQuery = scanner.nextLine();
					database.execSQL(insertQuery);
				}
				scanner.close();
			} catch (IOException e) {
				this.logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
				e.printStackTrace();
			} finally {
				database.setTransactionSuccessful();
				database.endTransaction();
				closeDatabase();
				prefs.edit().putBoolean("isUpgraded", true).apply();
			}
		}
	}

	/**
	 * Returns true only when databasePath names an existing regular file that SQLite can open
	 * read-write. A missing path, a directory or a logged open failure all give false, and the
	 * probe handle is closed before returning.
	 */
	private boolean databaseExists() {
		boolean databaseExists;
		File dbFile = new File(databasePath);
		SQLiteDatabase checkDB = null;
		try {
			if (dbFile != null && dbFile.exists()){
				if (dbFile.isDirectory()){
					return false;
				}
			} else {
				return false;
			}

			checkDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
			checkDB.setLocale(Locale.getDefault());
			checkDB.setLockingEnabled(true);
			// Stamps user_version 1, the same number passed to the helper constructor.
			checkDB.setVersion(1);
		} catch (SQLiteException e) {
			this.logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
		}

		if (checkDB != null) {
			checkDB.close();
		}
		databaseExists = checkDB != null;

		return databaseExists;
	}

	//API

	public Cursor getNotesCursor() {
		// Builds an in-memory cursor with one row per note, in note _id order. The first seven
		// columns come from the note's verse via getVerseCursor, and the last two hold the note
		// text and its formatted date wrapped in parentheses. Needs an open database.
		MatrixCursor mc = new MatrixCursor(new String[] {
				"_id",
				"numero",
				"capitulo",
				"libro",
				"texto",
				"bis",
				"mark",
				"notas",
				"date"
		});
		String[] columns = { "_id", "book_number", "chapter", "verse", "text", "date" };
		Cursor cursor = database.query("notas", columns, null, null, null, null, "_id");
		Cursor mCursor = null;
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int bookNumber = cursor.getInt(cursor.getColumnIndexOrThrow("book_number"));
				int chapter = cursor.getInt(cursor.getColumnIndexOrThrow("chapter"));
				int verse = cursor.getInt(cursor.getColumnIndexOrThrow("verse"));
				// Passes the note's raw book_number unchanged, because getVerseCursor itself maps
				// it to the libros _id that versiculos uses.
				mCursor = this.getVerseCursor(bookNumber, chapter, verse);
				int id = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
				int number = mCursor.getInt(mCursor.getColumnIndexOrThrow("numero"));
				int capitulo = mCursor.getInt(mCursor.getColumnIndexOrThrow("capitulo"));
				int libro = mCursor.getInt(mCursor.getColumnIndexOrThrow("libro"));
				String texto = mCursor.getString(mCursor.getColumnIndexOrThrow("texto"));
				int bis = mCursor.getInt(mCursor.getColumnIndexOrThrow("bis"));
				int mark = mCursor.getInt(mCursor.getColumnIndexOrThrow("mark"));
				mCursor.close();
				String notedate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
				notedate = "(" + this.textHelper.formatDate(notedate) + ")";

				mc.addRow(new Object[] {
						id,
						number,
						capitulo,
						libro,
						texto,
						bis,
						mark,
						cursor.getString(cursor.getColumnIndexOrThrow("text")),
						notedate
				});

				cursor.moveToNext();
			}
			cursor.close();
		}

		if (mCursor != null) {
			mCursor.close();
		}

		return mc;
	}

	/**
	 * Copies one chapter into a MatrixCursor, with texto already passed through decodeText, so the
	 * result is detached and the database cursor can be closed before returning. No ORDER BY is
	 * given, so rows come in SQLite's order. Needs an open database.
	 */
	public Cursor getVersesCursor(int bookNumber, int chapter) {
		prefs = textHelper.getPreferences(context);
		MatrixCursor mc = new MatrixCursor(new String[] {
				"_id",
				"numero",
				"capitulo",
				"libro",
				"texto",
				"bis",
				"mark"});

		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		// bookNumber is compared with versiculos.libro directly, so callers pass the stored libro
		// value, not a libros book_number.
		String whereClause = "libro = " + bookNumber + " AND capitulo = " + chapter;
		Cursor cursor = database.query("versiculos", columns, whereClause, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String verseText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
				verseText = this.textHelper.decodeText(verseText, AppState.textKey);
				int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int number = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
				int capitulo = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
				int libro = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
				int bis = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
				int mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));
				mc.addRow(new Object[] {
						id,
						number,
						capitulo,
						libro,
						verseText,
						bis,
						mark});

				cursor.moveToNext();
			}
			cursor.close();
		}

		return mc;
	}

	/**
	 * Filters one chapter to the verses containing searchQuery and wraps each match in span and
	 * font tags using two app colours. A verse is kept only when the replacement changed its text,
	 * so that change doubles as the match test.
	 */
	public Cursor searchVerses(int bookNumber, int chapterNumber, String searchQuery) {
		// Masking with 0x00ffffff drops the alpha byte to give an HTML colour value. For example,
		// 0xFFE57373 becomes e57373.
		String fontColor= Integer.toHexString(ContextCompat.getColor(context, R.color.vresidueAbram) & 0x00ffffff);
		String backgroundColor= Integer.toHexString(ContextCompat.getColor(context, R.color.rabinaSunima) & 0x00ffffff);
		MatrixCursor mc = new MatrixCursor(new String[] {
				"_id",
				"numero",
				"capitulo",
				"libro",
				"texto",
				"bis",
				"mark"});

		Cursor cursor = this.getVersesCursor(bookNumber, chapterNumber);
		if (cursor != null) {
			cursor.moveToFirst();
			int matchCount = 0;
			while (!cursor.isAfterLast()) {
				String text = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
				// searchQuery is matched as plain text, ignoring case, and $0 re-inserts the matched
				// text unchanged inside the span.
				String highlight = text.replaceAll("(?i)"+Pattern.quote(searchQuery), "<span style='background-color: #" + backgroundColor + "'><font color='#" + fontColor + "'>$0</font></span>");
				int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int number = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
				int capitulo = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
				int libro = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
				int bis = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
				int mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));

				// Example: text "Love is patient" with query "love" yields the span-wrapped "Love"
				// followed by " is patient". That differs from text, so the row is added and
				// matchCount becomes 1.
				if (!highlight.equals(text)) {
					mc.addRow(new Object[]{
							id,
							number,
							capitulo,
							libro,
							highlight,
							bis,
							mark});
					++matchCount;
				}
				cursor.moveToNext();
			}
			// No matches: hand back a closed cursor
			if (matchCount == 0) {
				mc.close();
			}
		}


		return mc;
	}

	/**
	 * Returns the book_number of the libros row with this _id and caches it under "cconfesPestil_"
	 * plus the id. Because 0 also means "not cached", an id with no row returns 0 and queries
	 * again on every call. Opens the database itself when no handle is open.
	 */
	public int getBookNumber(int id) {
		int bookNumber = prefs.getInt("cconfesPestil_" + id, 0);
		if (bookNumber == 0){
			if (database == null || !database.isOpen()) {
				openDatabase();
			}
			if (database != null && database.isOpen()) {
				Cursor cursor = database.rawQuery("SELECT book_number"
						+ " FROM libros"
						+ " WHERE _id = " + id, null);

				if (cursor != null && cursor.moveToFirst()) {
					bookNumber = cursor.getInt(0);
					prefs.edit().putInt("cconfesPestil_" + id, bookNumber).apply();
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return bookNumber;
	}

	/**
	 * Counts a book's distinct capitulo values and caches the count under "eengedTempte_" plus the
	 * book; verses spread over chapters 1 to 50 give 50. A count of 0 is never taken as cached, so
	 * a book without verses queries every time.
	 */
	public int getChapterCount(int book) {
		int chapterCount = prefs.getInt("eengedTempte_" + book, 0);
		if (chapterCount == 0) {
			if (database == null || !database.isOpen()) {
				openDatabase();
			}
			if (database != null && database.isOpen()) {
				Cursor cursor = database.rawQuery("SELECT count(DISTINCT capitulo"
						+ ") FROM versiculos"
						+ " WHERE libro = " + book, null);

				if (cursor != null && cursor.moveToFirst()) {
					chapterCount = cursor.getInt(0);
					prefs.edit().putInt("eengedTempte_" + book, chapterCount).apply();
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return chapterCount;
	}

	/**
	 * Does the slow first-run work on a background thread, then on the main thread flags the data
	 * ready and stores the book total.
	 */
	private class CopyDatabaseTask extends AsyncTask<Void, Void, Void> {

		private final WeakReference<BibleDatabase> databaseRef;
		CopyDatabaseTask(BibleDatabase database) {
			this.databaseRef = new WeakReference<>(database);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// onPostExecute runs only after doInBackground returned normally, so databaseReady is
			// set only once the copy or the bless import has finished.
			prefs.edit().putBoolean("sjwmdTradit", true).apply();
			AppState.databaseReady = true;
			// The book total is counted once and then kept; 0 means it was never stored.
			int bookTotal = prefs.getInt("bookTotal", 0);
			if (bookTotal == 0) {
				openDatabase();
				prefs.edit().putInt("bookTotal", getBookCount()).apply();
				closeDatabase();
			}

		}

		/**
		 * A file that fails the existence check is copied from assets and marked upgraded without
		 * the bless import. An existing file that prepareDatabase found not yet upgraded gets the
		 * bless table added instead.
		 */
		@Override
		protected Void doInBackground(Void... voids) {
			if (!databaseExists()){
				copyDatabaseFromAssets();
				prefs.edit().putBoolean("isUpgraded", true).apply();
			} else {
				importBlessSql();
			}
			return null;
		}
	}

	/**
	 * Call before the data is used. When the file opens and isUpgraded is already set, readiness
	 * is flagged at once; otherwise CopyDatabaseTask starts and flags readiness when it completes.
	 */
	public void prepareDatabase() {
		if (databaseExists() && upgraded){
			prefs.edit().putBoolean("sjwmdTradit", true).apply();
			AppState.databaseReady = true;
		} else {
			new CopyDatabaseTask(this).execute();
		}

	}

	/**
	 * Returns the _id of the note on that verse, or 0 when there is none, and saveNote treats that
	 * 0 as "insert". Only the first matching row is read.
	 */
	public int findNoteId(int book, int chapter, int verse) {
		String selectQuery;
		selectQuery = "SELECT _id"
				+ " FROM notas"
				+ " WHERE book_number = " + book + " AND "
				+ "chapter = " + chapter + " AND "
				+ "verse = " + verse;

		Cursor cursor = database.rawQuery(selectQuery, null);
		int id = 0;
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		return id;
	}

	/**
	 * Keeps one note per verse: it inserts a notas row, or updates the one findNoteId found,
	 * stamping the current local time as yyyy-MM-dd HH:mm:ss either way. Needs an open database.
	 */
	public void saveNote(int book, int chapter, int verse, String note) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		int id = findNoteId(book, chapter, verse);

		ContentValues updated = new ContentValues();
		updated.put("book_number", book);
		updated.put("chapter", chapter);
		updated.put("verse", verse);
		updated.put("text", note);
		updated.put("date", dateFormat.format(date));

		//If new - Insert, else update
		if (id == 0) {
			try {
				database.beginTransaction();
				database.insert("notas", null, updated);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} else {
			try {
				database.beginTransaction();
				String where = "_id = " + id;
				database.update("notas", updated, where, null);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Returns false when no verse has this _id; the id is bound as a query argument, which is why
	 * it is passed as text.
	 */
	public boolean isHighlighted(String id) {
		//Create cursor with query to verses for specified id
		boolean isHighlighted = false;
		Cursor cursor = database.query(
				"versiculos",
				new String[]
						{"mark"}, "_id = ?", new String[]
						{id}, null, null, null);

		//If anything in cursor, then set boolean isHighlighted from the mark
		if (cursor != null && cursor.moveToFirst()) {
			// Any colour value that toggleHighlight stored counts; "0" means unmarked.
			isHighlighted = !cursor.getString(0).equals("0");
		}

		if (cursor != null) {
			cursor.close();
		}

		return isHighlighted;
	}

	/**
	 * Selects the bookmarked verses, those whose bis is 1 as toggleBookmark writes it. The cursor
	 * is left on its first row and the caller must close it.
	 */
	public Cursor getHighlightedVersesCursor() {
		Cursor cursor;
		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		String whereClause = "bis = 1";
		cursor = database.query("versiculos", columns, whereClause, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * Looks one verse up by book_number, chapter and verse number. getBookId first turns the
	 * book_number into the libros _id that versiculos.libro holds, and if no book matches, that
	 * gives 0 and an empty cursor. The cursor is left on its first row for the caller to close.
	 */
	public Cursor getVerseCursor(int bookNumber, int chapter, int verse) {
		Cursor cursor;
		bookNumber = getBookId(bookNumber);
		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		String whereClause = "libro = " + bookNumber + " AND capitulo = "
				+ chapter + " AND "
				+ "numero = " + verse;
		cursor = database.query("versiculos", columns, whereClause, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * True only when bis reads "1"; an unknown id gives false.
	 */
	public boolean isBookmarked(String id) {
		//Create cursor with query to verses for specified id
		boolean isBookmarked = false;
		Cursor cursor = database.query(
				"versiculos",
				new String[]
						{"bis"}, "_id = ?", new String[]
						{id}, null, null, null);

		//If anything in cursor, then set boolean isBookmarked from the bookmark
		if (cursor != null && cursor.moveToFirst()) {
			isBookmarked = cursor.getString(0).equals("1");
		}

		if (cursor != null) {
			cursor.close();
		}

		return isBookmarked;
	}

	/**
	 * Looks a book name up by book_number, decodes it with the text key and caches the decoded
	 * name under "hsinimMinis_" plus the id. Returns null when no libros row has that book_number.
	 */
	public String getBookName(int id) {
		String bookName = prefs.getString("hsinimMinis_" + id, null);
		if (bookName == null) {
			if (database == null || !database.isOpen()) {
				openDatabase();
			}

			if (database != null && database.isOpen()) {
				Cursor cursor = database.rawQuery("SELECT nombre"
						+ " FROM libros"
						+ " WHERE book_number = " + id, null);
				String normalText;
				if (cursor != null && cursor.moveToFirst()) {
					normalText = cursor.getString(0);
					bookName = this.textHelper.decodeText(normalText, AppState.textKey);
					prefs.edit().putString("hsinimMinis_" + id, bookName).apply();
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return bookName;
	}

	@Override
	public synchronized void close() {
		if (database != null)
			database.close();

		super.close();
	}

	/**
	 * Reports only on the handle opened by openDatabase, and gives false before the first open.
	 */
	public boolean isOpen() {
		if (database != null)
			return database.isOpen();

		return false;
	}

	/**
	 * Groups by capitulo, so the cursor has one row per chapter whose _id comes from one verse of
	 * that chapter. bookNumber is compared with versiculos.libro directly.
	 */
	public Cursor getChapters(int bookNumber) {
		Cursor cursor;
		String[] columns = { "_id", "capitulo" };
		cursor = database.query("versiculos", columns, "libro = " + bookNumber, null, "capitulo", null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	//toggles highlighting - true == highlight, false == un-highlight
	public boolean toggleHighlight(String id, int color) {
		// Reads the current state and writes the opposite: an unmarked verse gets the given
		// colour, and a marked one gets "0" whatever colour it had. Returns true when it just
		// highlighted. Passing colour 0 writes a value that isHighlighted reads as unmarked.
		boolean hasMarked;
		ContentValues updated = new ContentValues();
		if (!isHighlighted(id)) {
			updated.put("mark", color);
			hasMarked = true;
		} else {
			//unhighlight
			updated.put("mark", "0");
			hasMarked = false;
		}

		// The single update is committed only if update returns without throwing.
		try {
			database.beginTransaction();
			String where = "_id = ?";
			database.update("versiculos", updated, where, new String[]{id});
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return hasMarked;
	}

	/**
	 * The CREATE TABLE IF NOT EXISTS runs on every call, so the SELECT also works on a database
	 * that lacks cabezales and returns null there. A found subheading is decoded with the text
	 * key. Needs an open database.
	 */
	public String getSubheading(int bookNumber, int chapter, int verse) {
		String subheading = null;
		database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");
		String selectQuery = "SELECT subheading"
				+ " FROM cabezales"
				+ " WHERE book_number = " + bookNumber + " AND "
				+ "chapter = " + chapter + " AND "
				+ "verse = " + verse;
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null && cursor.moveToFirst()) {
			String normalText = cursor.getString(0);
			subheading = this.textHelper.decodeText(normalText, AppState.textKey);
		}

		if (cursor != null) {
			cursor.close();
		}

		return subheading;
	}

	public boolean tableExists(SQLiteDatabase db, String tableName)
	{
		// Returns true when sqlite_master has at least one entry whose tbl_name equals tableName.
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
		if(cursor!=null) {
			int count = cursor.getCount();
			cursor.close();
			return count>0;
		}

		return false;
	}

	/**
	 * Returns the verses whose mark is not 0, the highlighted ones as toggleHighlight writes them.
	 * The cursor is left on its first row and the caller closes it.
	 */
	public Cursor getHighlightedVerses() {
		Cursor cursor;
		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		String whereClause = "mark != 0";
		cursor = database.query("versiculos", columns, whereClause, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * Unlike the other verse queries this omits mark, so callers can't read highlight state from
	 * it. The cursor is left on its first row.
	 */
	public Cursor getVerseById(int id) {
		Cursor cursor;
		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis" };
		String whereClause = "_id = " + id;
		cursor = database.query("versiculos", columns, whereClause, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * Caches like getBookName, but looks the name up by libros _id and stores it under
	 * "rimmanuAdver_". getBlessing calls it with a versiculos libro value.
	 */
	public String getBookNameById(int id) {
		String bookName = prefs.getString("rimmanuAdver_" + id, null);
		if (bookName == null) {
			if (database == null || !database.isOpen()) {
				openDatabase();
			}
			if (database != null && database.isOpen()) {
				Cursor cursor = database.rawQuery("SELECT nombre"
						+ " FROM libros"
						+ " WHERE _id = " + id, null);
				if (cursor != null && cursor.moveToFirst()) {
					String normalText = cursor.getString(0);
					bookName = this.textHelper.decodeText(normalText, AppState.textKey);
					prefs.edit().putString("rimmanuAdver_" + id, bookName).apply();
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return bookName;
	}

	/**
	 * Only the call that takes the count from 0 to 1 opens the file read-write and switches it to
	 * write-ahead logging; later calls just raise the count and share the handle. Each call should
	 * be matched by closeDatabase. If opening fails, the error is logged, the count still rises,
	 * and database keeps its previous value.
	 */
	public void openDatabase() {
		if (openCount.incrementAndGet() == 1) {
			try {
				String path = databasePath;
				database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
				database.execSQL("PRAGMA journal_mode=WAL;");
			} catch (SQLiteException e) {
				this.logger.logEvent(context, "DB Helper", "Open db", "Error: " + e);
			}
		}
	}

	/**
	 * Uses the same read-then-flip pattern as toggleHighlight, writing "1" or "0" into bis, and
	 * returns true when it just bookmarked.
	 */
	public boolean toggleBookmark(String id) {
		boolean hasBookmarked;
		ContentValues updated = new ContentValues();
		if (!isBookmarked(id)) {
			updated.put("bis", "1");
			hasBookmarked = true;
		} else {
			updated.put("bis", "0");
			hasBookmarked = false;
		}

		try {
			database.beginTransaction();
			String where = "_id = ?";
			database.update("versiculos", updated, where, new String[]{id});
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return hasBookmarked;
	}

	/**
	 * Returns the libros rows whose _id lies in the inclusive range, so 1 and 5 give ids 1 through
	 * 5. Returns null when the database can't be opened; otherwise the cursor is on its first row
	 * and the caller closes it.
	 */
	public Cursor getBooksInRange(int minIndex, int maxIndex) {
		Cursor cursor = null;
		String[] columns = { "_id", "nombre" };
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		if (database != null && database.isOpen()) {
			cursor = database.query("libros", columns, "_id BETWEEN " + minIndex + " AND " + maxIndex, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		}

		return cursor;
	}

	/**
	 * Maps a book_number to its libros _id and caches it under "vprinceDevil_". Returns 0 when no
	 * row matches and then queries again next time.
	 */
	public int getBookId(int book_number) {
		int id = prefs.getInt("vprinceDevil_" + book_number, 0);
		if (id == 0) {
			if (database == null || !database.isOpen()) {
				openDatabase();
			}
			if (database != null && database.isOpen()) {
				Cursor cursor = database.rawQuery("SELECT _id"
						+ " FROM libros"
						+ " WHERE book_number = " + book_number, null);
				if (cursor != null && cursor.moveToFirst()) {
					id = cursor.getInt(0);
					prefs.edit().putInt("vprinceDevil_" + book_number, id).apply();
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		}


		return id;
	}

	//blessing is array list
	public ArrayList<String> getBlessing() {
		// Picks one verse from bless and returns five strings in this order: verse number, libro,
		// chapter, book name and decoded verse text. It then raises that bless row's sent count by
		// one. The list is empty when database is null or the bless table isn't ready.
		ArrayList<String> blessing = new ArrayList<>();
		Cursor blessCursor = null;
		Cursor cursor = null;
		upgraded = prefs.getBoolean("isUpgraded", false);
		if (database != null) {
			if (upgraded && tableExists(database, "bless")) {
				try {
					// Ordering by sent and then RANDOM picks at random among the least-sent rows,
					// so with sent values 0, 0 and 1 one of the two 0 rows is chosen, and a row
					// comes back only after the others have caught up.
					blessCursor = database.rawQuery(
							"SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1",
							null
					);
					if (blessCursor != null && blessCursor.moveToFirst()) {
						// Reads SELECT * columns by position, in the order of the CREATE TABLE in
						// importBlessSql: 0 id, 1 book, 2 chapter, 3 verse, 4 sent. The book goes
						// in as a book_number, which getVerseCursor maps.
						cursor = getVerseCursor(blessCursor.getInt(1), blessCursor.getInt(2), blessCursor.getInt(3));
						if (cursor != null && cursor.moveToFirst()) {
							blessing.add(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
							blessing.add(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
							blessing.add(cursor.getString(cursor.getColumnIndexOrThrow("capitulo")));
							blessing.add(getBookNameById(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")))));
							String vrs = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
							vrs = this.textHelper.decodeText(vrs, AppState.textKey);
							blessing.add(vrs);
							ContentValues updated = new ContentValues();
							updated.put("sent", blessCursor.getInt(4) + 1);
							String where = "id=?";
							try {
								database.beginTransaction();
								database.update("bless", updated, where, new String[]{String.valueOf(blessCursor.getInt(0))});
								database.setTransactionSuccessful();
							} finally {
								database.endTransaction();
							}
						}
					}
					if (cursor != null) {
						cursor.close();
					}

					if (blessCursor != null) {
						blessCursor.close();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

				// Each empty result increments the shared AppState.blessingAttempts and retries by
				// recursion while it stays below 10. Starting from 0, that allows ten calls in all
				// before returning an empty list.
				if (blessing.isEmpty()) {
					++AppState.blessingAttempts;
					if (AppState.blessingAttempts < 10) {
						blessing = getBlessing();
					}
				}
			} else {
				// When isUpgraded is false but the table already exists, nothing is imported and
				// the empty list is returned.
				if (!tableExists(database, "bless")) {
					importBlessSql();
				}

			}
		}

		return blessing;
	}

	/**
	 * Only the call that brings the count back to 0 closes the file, so nested openDatabase
	 * callers keep sharing one handle.
	 */
	public void closeDatabase() {
		if (openCount.decrementAndGet() == 0) {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Returns null when the comentarios table is absent or no row starts at that chapter and
	 * verse; a found text is decoded with the text key. Needs an open database.
	 */
	public String getCommentary(int bookNumber, int chapterNumber, int verseNumber) {
		String commentary = null;
		if (tableExists(database, "comentarios")) {
			Cursor cursor = database.rawQuery("SELECT text FROM comentarios WHERE book_number = "
					+ bookNumber + " AND chapter_number_from = " + chapterNumber
					+ " AND verse_number_from = " + verseNumber, null);
			if (cursor != null && cursor.moveToFirst()) {
				String commentary_content = cursor.getString(0);
				commentary = this.textHelper.decodeText(commentary_content, AppState.textKey);
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return commentary;
	}

	/**
	 * Packs the note as text|date|_id, so note "Pray" with _id 7 gives "Pray|", then the stored
	 * date, then "|7". Returns null when the verse has no note.
	 */
	public String getNoteText(int book, int chapter, int verse) {
		String text = null;
		String selectQuery = "SELECT _id,text,date FROM notas WHERE book_number = "
				+ book
				+ " AND chapter = " + chapter
				+ " AND verse = " + verse;

		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null && cursor.moveToFirst()) {
			text = cursor.getString(1) + "|"
					+ cursor.getString(2) + "|"
					+ cursor.getString(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		return text;
	}

	/**
	 * Counts distinct libros ids and returns 0 when database was never opened; onPostExecute opens
	 * the database around this call.
	 */
	public int getBookCount() {
		int bookCount = 0;

		if (database != null) {
			Cursor cursor = database.rawQuery("SELECT count(DISTINCT _id"
					+ ") FROM libros", null);
			if (cursor != null && cursor.moveToFirst()) {
				bookCount = cursor.getInt(0);
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return bookCount;
	}

	/**
	 * Deletes by note _id, such as the value findNoteId returns or the last field of getNoteText.
	 * An unknown id deletes nothing.
	 */
	public void deleteNote(int noteId) {
		try {
			database.beginTransaction();
			database.delete("notas", "_id = " + noteId, null);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
