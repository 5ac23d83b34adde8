/*
 * Supplies device behaviour that Robolectric lacks, so the app code runs unchanged in tests. setUp
 * resets external storage, its statistics, the AsyncTask executor, the contacts provider and media
 * durations, and the test classes call it in @Before before starting any component. CONTACTS is
 * static state read by the Contacts provider and cleared by every setUp, so tests add numbers
 * after calling it. texts, screenshot and layout read the drawn screen back for assertions.
 */
package com.daldevo.realtimecallrecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The phone's own parts that Robolectric lacks: mounted storage at a path without '_', a
 * 32 GB of storage with 12 GB free, a contacts app, media that plays, background tasks run at
 * once; and reading the screen (texts, screenshot).
 */
public class Phone {

    /**
     * Maps phone number to display name; the provider reads it on every query, so entries added
     * after setUp take effect at once.
     */
    public static final Map<String, String> CONTACTS = new HashMap<String, String>();

    public static File setUp() throws Exception {
        // A fresh temporary directory per call keeps one test's recordings out of the next, and
        // the nested path has the layout of a device's primary storage.
        File storage = Files.createTempDirectory("phone").resolve("storage/emulated/0").toFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // At ShadowStatFs's 4096-byte blocks, 8 × 1024 × 1024 blocks make 32 GiB in total and 3 ×
        // 1024 × 1024 make 12 GiB free and available.
        ShadowStatFs.registerStats(storage, 8 * 1024 * 1024, 3 * 1024 * 1024, 3 * 1024 * 1024);
        // doInBackground runs inside execute itself; completion callbacks still go through the
        // main looper, which is why the tests idle it.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
        // The map is static, so without this clear numbers from one test would carry into the
        // next.
        CONTACTS.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.contacts";
        // Registering under the contacts authority routes the app's ContentResolver queries for
        // that authority to Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(info);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source reports a 60000 ms duration and no preparation delay, so any
                // recording path can be prepared and played.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        return storage;
    }

    /** The contacts app: looks numbers up by phone number; no contact has a photo. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Without a projection, the cursor offers display_name and _id.
            String[] columns = projection != null ? projection : new String[]{"display_name", "_id"};
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only phone_lookup URIs whose last segment is a known number get a row; any other
            // query returns an empty cursor, which reads as no contact.
            if (uri.getPath().startsWith("/phone_lookup/") && CONTACTS.containsKey(uri.getLastPathSegment())) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // _id gets the absolute hash of the number, a stable id per number; every
                    // other column, whatever its name, gets the display name.
                    row[i] = "_id".equals(columns[i]) ? (Object) Math.abs(uri.getLastPathSegment().hashCode())
                            : CONTACTS.get(uri.getLastPathSegment());
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Every shown text in the tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are not VISIBLE are skipped along with their whole subtree, so the result
        // holds only what is shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank fields add no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lays the view out at the screen's size, draws it and saves it as PNG. */
    public static File screenshot(View view, String name) throws Exception {
        // Layout comes first because an unattached view has zero width and height, and
        // createBitmap rejects zero sizes.
        layout(view);
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory; a second shot with the same name
        // overwrites the first.
        File file = new File("target/screenshots/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Lays the view out at the screen's size, as the phone's next frame would. */
    public static void layout(View view) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the view to the full display size, whatever its layout params ask
        // for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
