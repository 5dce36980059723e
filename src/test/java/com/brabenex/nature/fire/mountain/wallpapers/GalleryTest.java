/*
 * Drives WallpaperActivity through its gallery, preview and three buttons under Robolectric, and
 * checks each side effect. The checked effects are the preview and system wallpaper bitmaps, the
 * file copied into the public Downloads folder and its MediaStore row, counters kept in
 * preferences, the shared PNG offered through a content uri, and the result screen started
 * afterwards. Each test starts from a fresh launch made in start. Helpers derive every expected
 * value from the raw resource behind a gallery position, compared by centre pixel or by bytes.
 * Expected paths and column names are assembled from AppHost.pref values.
 */
package com.brabenex.nature.fire.mountain.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.ImageView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * One application serves the whole test instance; resources and the shadows of permissions,
     * the content resolver and the wallpaper manager are all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private WallpaperActivity activity;

    /**
     * Runs before every test, so each test works on its own newly launched activity and never sees
     * an earlier test's selection or started activities.
     */
    @Before
    public void start() throws Exception {
        AppHost.newProcess();
        activity = AppHost.launch().get();
    }

    private int rawId(int position) {
        // Positions index the names in R.array.injured, and each name is looked up as a resource
        // of the type that AppHost.pref("respecting") gives.
        String name = app.getResources().getStringArray(R.array.injured)[position];
        return app.getResources().getIdentifier(name, AppHost.pref("respecting"), app.getPackageName());
    }

    private int colourOf(int position) {
        Bitmap raw = BitmapFactory.decodeResource(app.getResources(), rawId(position));
        // Only the centre pixel is compared, which holds whether or not the shown or applied
        // bitmap keeps the raw image's size.
        return raw.getPixel(raw.getWidth() / 2, raw.getHeight() / 2);
    }

    private int previewColour() {
        // The preview must hold a BitmapDrawable; any other drawable makes the cast fail, so the
        // test errors instead of asserting.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.seiko)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private void select(int position) {
        ((Gallery) activity.findViewById(R.id.glenn)).setSelection(position);
        // Runs what the selection queued on the main looper, so the preview is updated before a
        // test reads it.
        ShadowLooper.idleMainLooper();
    }

    private File download(int position) {
        String name = app.getResources().getStringArray(R.array.injured)[position];
        // The expected download target is the public Downloads directory followed by AppHost.pref
        // pieces, with the wallpaper's name between the "number" and "sahaj" pieces. For example,
        // position 2 puts the name at index 2 of R.array.injured there.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + AppHost.pref("somebody") + AppHost.pref("booking") + AppHost.pref("number") + name
                + AppHost.pref("sahaj") + AppHost.pref("canned"));
    }

    /** The permission request the click made; the system's permission screen it opened is consumed. */
    private ShadowActivity.PermissionsRequest requested(int button) {
        // The click is expected to ask for WRITE_EXTERNAL_STORAGE instead of acting, since the
        // callers have not granted it.
        activity.findViewById(button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Taking it here leaves the next started activity to be whatever follows the permission
        // answer.
        shadowOf(activity).getNextStartedActivity();
        return request;
    }

    private void assertChinaStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(china.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startLoadsConfigCachesFeedAndShowsFirstWallpaper() {
        // An empty resource type would make every rawId lookup fail, so the loaded config is
        // checked first.
        assertFalse(AppHost.pref("respecting").isEmpty());
        assertEquals(AppHost.number("lagoon"), AppHost.prefs().getLong("endpoint", 0));
        assertEquals(AppHost.number("upamanyu"), AppHost.cachedFeed().dalajit);
        Gallery gallery = activity.findViewById(R.id.glenn);
        // The gallery shows one item per R.array.injured entry and starts at position 0, whose
        // image must be in the preview.
        assertEquals(app.getResources().getStringArray(R.array.injured).length, gallery.getCount());
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals(colourOf(0), previewColour());
    }

    @Test
    public void browsingDecodesTheSelectedWallpaper() {
        // Moving forward and then back checks that the preview follows each selection, not only
        // the first change.
        select(2);
        assertEquals(colourOf(2), previewColour());
        select(1);
        assertEquals(colourOf(1), previewColour());
    }

    @Test
    public void setAsWallpaperAppliesRawImageCountsAndOpensResult() {
        select(1);
        activity.findViewById(R.id.earrings).performClick();

        // Reads the bitmap that Robolectric's wallpaper shadow recorded for the home screen.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(colourOf(1), wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After one click, each counter goes from its default 0 to 1.
        assertEquals(1, AppHost.prefs().getLong("source", 0));
        assertEquals(1, AppHost.prefs().getLong("creation", 0));
        assertChinaStarted();
    }

    @Test
    public void downloadWithPermissionCopiesImageRegistersItAndOpensResult() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        select(2);
        // The permission was granted beforehand, so the click copies straight away without any
        // request.
        activity.findViewById(R.id.lumber).performClick();

        File file = download(2);
        assertHoldsRawImage(2);
        // The first insert on the content resolver is taken as the download's MediaStore row. Its
        // path column names the copied file, its type ends in a wildcard, and its date column is
        // set.
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(file.getAbsolutePath(), row.getAsString(AppHost.pref("number") + AppHost.pref("activate")));
        assertEquals(AppHost.pref("breakfast") + "/*", row.getAsString(AppHost.pref("credited")));
        assertNotNull(row.getAsLong(AppHost.pref("eats")));
        // Two further counters reach 1 after one download.
        assertEquals(1, AppHost.prefs().getLong("satrijit", 0));
        assertEquals(1, AppHost.prefs().getLong("panoramic", 0));
        assertChinaStarted();
    }

    @Test
    public void downloadingTheSameWallpaperAgainLeavesTheRawImage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without select, the shown position is 0. After the second click the file must still
        // equal the raw bytes, so a repeated download must not append to or damage the first copy.
        activity.findViewById(R.id.lumber).performClick();
        activity.findViewById(R.id.lumber).performClick();
        assertHoldsRawImage(0);
    }

    private void assertHoldsRawImage(int position) throws Exception {
        try (InputStream raw = app.getResources().openRawResource(rawId(position))) {
            // Byte equality shows the raw resource was copied unchanged, not decoded and
            // re-encoded.
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(download(position).toPath()));
        }
    }

    @Test
    public void downloadWithoutPermissionAsksAndReplaysOnlyWhenGranted() {
        select(1);
        ShadowActivity.PermissionsRequest request = requested(R.id.lumber);

        // A denial writes no file and starts no activity. The same request answered with a grant
        // then replays the download of position 1 and opens the result screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(download(1).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(download(1).exists());
        assertChinaStarted();
    }

    @Test
    public void shareWritesPngAndOffersItThroughFileProvider() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        select(1);
        activity.findViewById(R.id.classy).performClick();
        assertShared(1);
    }

    @Test
    public void shareWithoutPermissionReplaysShareWhenGranted() {
        select(2);
        ShadowActivity.PermissionsRequest request = requested(R.id.classy);
        // Nothing is started before the answer; after the grant, the share runs for position 2 and
        // still leaves no file in Downloads.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertShared(2);
        assertFalse(download(2).exists());
    }

    private void assertShared(int position) {
        // The share is wrapped in a chooser whose inner SEND intent carries the stream uri and a
        // read grant, letting the picked app open the cached file.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The uri's authority is the package name and its last segment is the cached PNG's name,
        // tying it to the file checked below.
        assertEquals(app.getPackageName(), uri.getAuthority());

        // The PNG sits in a subfolder of the cache directory, and its centre pixel must match the
        // raw image of the shared position.
        File png = new File(new File(app.getCacheDir(), AppHost.pref("complies")),
                AppHost.pref("breakfast") + AppHost.pref("sahaj") + AppHost.pref("toggle"));
        assertEquals(png.getName(), uri.getLastPathSegment());
        Bitmap written = BitmapFactory.decodeFile(png.getAbsolutePath());
        assertEquals(colourOf(position), written.getPixel(written.getWidth() / 2, written.getHeight() / 2));
    }
}
