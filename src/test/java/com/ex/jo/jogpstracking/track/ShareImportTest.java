/*
 * Robolectric tests for sharing, KML parsing and KML import. The share tests store one track, open
 * it in `MapEditActivity` through the inherited `tapInArchive`/`openViewer`, pick an option in the
 * share dialog, then check the `SEND` intent and the file written under /sdcard/JGpsTracker. The
 * KML share is read back with `TrackUtil.loadKmlFileByPath` and its points are compared; the
 * picture share is decoded to check its height. Hand-written KML in the app cache covers
 * multi-track parsing and non-KML input. The import tests send a `VIEW` intent to `MainActivity`,
 * which hands the path to the editor for saving into `SimpleDataCenter`, or starts nothing while
 * the tracker service exists. `NATIVE` graphics mode makes `view.draw` produce real pixels for the
 * picture check.
 */
package com.ex.jo.jogpstracking.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareImportTest extends AppTestBase {

    /**
     * Shares are written under /sdcard, so that directory must exist on the host file system
     * before each test.
     */
    @Before
    public void deviceStorage() {
        new File("/sdcard").mkdirs();
    }

    /**
     * Stores one track titled "Morning walk" and opens the first archive row in the viewer.
     */
    private MapEditActivity viewStored() throws Exception {
        launch();
        ArchiveTest.saveTrack(app, "Morning walk", 37.5);
        return openViewer(tapInArchive(0));
    }

    /**
     * The option index is the row in the share dialog: 0 gives KML and 1 gives a picture, as the
     * tests below use them.
     */
    private void share(MapEditActivity viewer, int option) {
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    @Test
    public void shareAsKmlWritesTheFileThatImportsBackWithTheSamePoints() throws Exception {
        MapEditActivity viewer = viewStored();
        share(viewer, 0);

        Intent send = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/kml", send.getType());
        // The file name is the track title plus .kml, with the space kept.
        File kml = new File("/sdcard/JGpsTracker/kml/Morning walk.kml");
        assertEquals(Uri.fromFile(kml), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Round trip: latitudes must match within 1e-9 and times exactly, so the writer may lose
        // neither precision.
        GpsTracks back = TrackUtil.loadKmlFileByPath(app, kml.getPath());
        assertEquals(1, back.getTrackCount());
        assertEquals(5, back.getTrack(0).getPointCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(viewer.tracks.getTrack(0).getPoint(i).getLatitude(),
                    back.getTrack(0).getPoint(i).getLatitude(), 1e-9);
            assertEquals(viewer.tracks.getTrack(0).getPoint(i).getTime(), back.getTrack(0).getPoint(i).getTime());
        }
    }

    @Test
    public void shareAsPictureStacksHeaderOverMapSnapshot() throws Exception {
        final MapEditActivity viewer = viewStored();
        File capture = new File("/sdcard/JGpsTracker/capture.jpeg");
        // Removing any old capture makes sure the file decoded below is the one this share wrote.
        capture.delete();
        share(viewer, 1);
        // The picture comes from a map snapshot posted to the main looper, so the looper is run
        // until the send intent exists.
        idleUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null);

        Intent send = shadowOf(viewer).getNextStartedActivity();
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(capture), send.getParcelableExtra(Intent.EXTRA_STREAM));
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(capture);
        // The header is stacked above the map snapshot, so a 100 px header over a 500 px map gives
        // a 600 px picture.
        assertEquals(viewer.layoutTopText.getHeight() + viewer.findViewById(R.id.map_edit_map).getHeight(),
                picture.getHeight());
    }

    private File writeKml(String name, String body) throws Exception {
        // Written to the app cache dir, replacing any file of the same name.
        File file = new File(app.getCacheDir(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(body);
        }
        return file;
    }

    /**
     * KML `gx:coord` lists longitude, latitude and altitude. "Out" has two timed points. "Back"
     * has one `<when>` for two coordinates, and only its first point's time is checked.
     */
    private static final String TWO_TRACKS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">"
            + "<Document><name>Lakeside</name>"
            + "<Placemark><name>Out</name><gx:Track>"
            + "<when>2024-05-01T08:00:00.000Z</when><when>2024-05-01T08:01:00.000Z</when>"
            + "<gx:coord>127.0 37.5 30.0</gx:coord><gx:coord>127.0 37.501 31.5</gx:coord>"
            + "</gx:Track></Placemark>"
            + "<Placemark><name>Back</name><gx:Track>"
            + "<when>2024-05-01T09:00:00.000Z</when>"
            + "<gx:coord>127.0 37.501 31.5</gx:coord><gx:coord>127.0 37.5 30.0</gx:coord>"
            + "</gx:Track></Placemark></Document></kml>";

    @Test
    public void kmlWithSeveralTracksReadsTimesAndAltitudes() throws Exception {
        GpsTracks tracks = TrackUtil.loadKmlFileByPath(app, writeKml("two.kml", TWO_TRACKS).getPath());
        assertEquals("Lakeside", tracks.getTitle());
        assertEquals(2, tracks.getTrackCount());
        // Each track name gets a 1-based "#n." prefix, so "Out" becomes "#1.Out".
        assertEquals("#1.Out", tracks.getTrack(0).getName());
        // `<when>` values are read as UTC epoch milliseconds: the second point comes 60000 ms
        // after the first (1714550400000), and its altitude is the third `gx:coord` number, 31.5.
        assertEquals(1714550460000L, tracks.getTrack(0).getPoint(1).getTime());
        assertEquals(31.5, tracks.getTrack(0).getPoint(1).getAltitude(), 0);
        assertEquals(1714554000000L, tracks.getTrack(1).getPoint(0).getTime());
    }

    @Test
    public void fileThatIsNotKmlGivesNoTracks() throws Exception {
        GpsTracks tracks = TrackUtil.loadKmlFileByPath(app, writeKml("notes.kml", "just some notes").getPath());
        // For text that is not KML, both null and an empty track set pass.
        assertTrue(tracks == null || tracks.getTrackCount() == 0);
    }

    @Test
    public void viewIntentImportsKmlAndSaveStoresIt() throws Exception {
        grantLocation();
        File kml = writeKml("lake.kml", TWO_TRACKS);
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(kml), "application/vnd.google-earth.kml+xml");
        // Checks that the manifest routes a KML-typed view inside this package to `MainActivity`.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(view.setPackage(app.getPackageName()), 0).activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // `MainActivity` does not show the import itself; it starts the editor with the file path
        // as an extra.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(kml.getPath(), edit.getStringExtra("jo.jogpstracking.track_import_kml_path"));

        MapEditActivity viewer = openViewer(edit);
        assertEquals(2, viewer.tracks.getTrackCount());
        // One polyline is drawn per track on the stub map, and Save is visible because the import
        // is not stored yet.
        assertEquals(2, viewer.googleMap.polylines.size());
        assertTrue(viewer.optionsMenu.findItem(R.id.action_save).isVisible());

        // Back on an unsaved import asks for a track name instead of leaving. The Save item then
        // opens its own name dialog, and its positive button stores the track.
        viewer.onBackPressed();
        assertEquals("Track name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(viewer).clickMenuItem(R.id.action_save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Storing finishes asynchronously, so the test waits until the month list has one entry
        // and then drains the main looper.
        idleUntil(() -> SimpleDataCenter.getInstance().getAllDataListMonth(app, 0, 0).size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        forgetStore();
        // After `forgetStore` the list is fetched again, and the stored entry keeps the KML
        // Document name as its title.
        GpsTracks stored = (GpsTracks) SimpleDataCenter.getInstance().getAllDataListMonth(app, 0, 0).get(0);
        assertEquals("Lakeside", stored.getTitle());
    }

    @Test
    public void whileRecordingNothingIsImported() throws Exception {
        grantLocation();
        // A created tracker service counts as recording, so the same kind of view intent, here
        // with no MIME type, starts nothing.
        Robolectric.buildService(com.ex.jo.jogpstracking.track.service.JoGpsTrackerService.class).create();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(writeKml("lake.kml", TWO_TRACKS)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
