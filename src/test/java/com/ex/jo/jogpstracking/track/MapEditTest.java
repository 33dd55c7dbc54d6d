/*
 * Checks the track viewer reached from the archive: how it draws and frames a track, the stats it
 * shows, renaming, and deleting. It also covers merging another track through a pick round-trip
 * with the archive, and removing a track from a merged set. Each test saves tracks through
 * ArchiveTest.saveTrack, opens the viewer with the intent an archive tap produces, and often drops
 * the store to confirm what was persisted.
 */
package com.ex.jo.jogpstracking.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapEditTest extends AppTestBase {

    /**
     * The looper is idled after the click so the work started by the button runs before the caller
     * checks anything.
     */
    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewerDrawsFitsAndDescribesTheTrack() throws Exception {
        launch();
        ArchiveTest.saveTrack(app, "Morning walk", 37.5);
        MapEditActivity activity = openViewer(tapInArchive(0));
        GoogleMap map = activity.googleMap;

        // One polyline of the five saved points, and two markers for the single track.
        assertEquals(1, map.polylines.size());
        assertEquals(5, map.polylines.get(0).getPoints().size());
        assertEquals(2, map.markers.size());
        CameraPosition camera = map.getCameraPosition();
        // 37.502 is the midpoint of the track's latitudes 37.500 to 37.504, so the camera is
        // centred on the path's bounds.
        assertEquals(37.502, camera.target.latitude, 1e-6);
        assertTrue(camera.zoom > 2f && camera.zoom <= 18f);
        assertEquals("Morning walk", activity.textViewName.getText().toString());
        // Four steps of 0.001 degrees latitude, about 111 m each, are shown as "443 m".
        assertEquals("443 m", ((android.widget.TextView) activity.findViewById(R.id.map_edit_textview_2))
                .getText().toString());
        // Five points one minute apart give 240000 ms.
        assertEquals(TrackUtil.formatDuration(240000L), activity.durationView.getText().toString());
        // About 443 m over 240 s is about 1.84 m/s, which is 6.64 km/h. A tap on the speed view
        // switches between the two units.
        assertEquals("6.64 km/h", activity.speedView.getText().toString());

        activity.speedView.performClick();
        assertEquals("1.84 m/s", activity.speedView.getText().toString());

        activity.onClickButtonMapZoomPlus(null);
        // Zoom-plus goes to the integer part of the fitted zoom plus one. Adjust then fits the
        // path again and returns to the fitted zoom.
        assertEquals((int) camera.zoom + 1, map.getCameraPosition().zoom, 0f);
        activity.onClickButtonMapAdjust(null);
        assertEquals(camera.zoom, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void renamingReplacesTheStoredEntry() throws Exception {
        launch();
        ArchiveTest.saveTrack(app, "Morning walk", 37.5);
        MapEditActivity activity = openViewer(tapInArchive(0));

        // A tap on the name opens an edit dialog whose view is the EditText.
        activity.textViewName.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Hill loop");
        clickPositive(dialog);
        // The rename is confirmed by a "Name: " toast once the worker has saved it.
        idleUntil(() -> "Name: Hill loop".equals(ShadowToast.getTextOfLatestToast()));

        // After a reload there is still one stored entry, now titled with the new name, so the
        // rename replaced the entry rather than adding one.
        forgetStore();
        ArrayList stored = SimpleDataCenter.getInstance().getAllDataListMonth(app, 0, 0);
        assertEquals(1, stored.size());
        assertEquals("Hill loop", ((GpsTracks) stored.get(0)).getTitle());
        MapEditActivity reopened = openViewer(tapInArchive(0));
        assertEquals("Hill loop", reopened.textViewName.getText().toString());
    }

    @Test
    public void deleteRemovesTheTrackAndClosesTheViewer() throws Exception {
        launch();
        GpsTracks walk = ArchiveTest.saveTrack(app, "Morning walk", 37.5);
        final MapEditActivity activity = openViewer(tapInArchive(0));

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Confirming the delete dialog removes the entry and finishes the viewer.
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        idleUntil(activity::isFinishing);

        forgetStore();
        assertNull(SimpleDataCenter.getInstance().getDataListItem(app, 0, 0, walk.getSequenceNumber(),
                walk.getTimestamp()));
    }

    /** Paste: the viewer opens the archive to pick, the user taps a row, the choice comes back. */
    private void pasteFromArchive(MapEditActivity viewer, int row) throws Exception {
        shadowOf(viewer).clickMenuItem(R.id.action_paste);
        // The intent the viewer started for a result is reused to open the archive, so it carries
        // the viewer's pick-mode extra.
        Intent pick = shadowOf(viewer).getNextStartedActivityForResult().intent;
        DataListActivity archive = openArchive(pick);
        shadowOf((ListView) archive.findViewById(R.id.archive_listview_1)).performItemClick(row);
        // Hands the archive's result back to the viewer as an OK result for that request.
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK, shadowOf(archive).getResultIntent());
    }

    private MapEditActivity mergedWalkAndRide() throws Exception {
        launch();
        ArchiveTest.saveTrack(app, "Morning walk", 37.5);
        ArchiveTest.saveTrack(app, "Evening ride", 37.6);
        // Rows are newest first, so row 1 is the walk and row 0, pasted in, is the ride. The
        // merged title is the walk's name with "*" appended.
        final MapEditActivity viewer = openViewer(tapInArchive(1));
        pasteFromArchive(viewer, 0);
        idleUntil(() -> viewer.tracks.getTrackCount() == 2 && viewer.googleMap.polylines.size() == 2);
        return viewer;
    }

    @Test
    public void pasteMergesAnotherTrackAndStoresTheResult() throws Exception {
        MapEditActivity viewer = mergedWalkAndRide();
        assertEquals("Morning walk*", viewer.tracks.getTitle());
        // Ten points is five from each track.
        assertEquals(10, viewer.tracks.sumTrackSizes());
        // 887 m is about the two tracks' own lengths added up, so the long gap between the end of
        // the walk and the start of the ride is not counted.
        assertEquals("887 m", ((android.widget.TextView) viewer.findViewById(R.id.map_edit_textview_2))
                .getText().toString());

        // Pasting row 1 now is expected to hit a track the set already holds. It is refused with a
        // toast, and the set keeps two tracks.
        pasteFromArchive(viewer, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("overlapping data", ShadowToast.getTextOfLatestToast());
        assertEquals(2, viewer.tracks.getTrackCount());
        forgetStore();
        // Three entries are stored after the reload: the walk, the ride, and the merged set.
        assertEquals(3, SimpleDataCenter.getInstance().getAllDataListMonth(app, 0, 0).size());
    }

    @Test
    public void removeTakesOneTrackOutOfAMergedSet() throws Exception {
        final MapEditActivity viewer = mergedWalkAndRide();
        assertTrue(viewer.optionsMenu.findItem(R.id.action_remove_track).isVisible());
        shadowOf(viewer).clickMenuItem(R.id.action_remove_track);
        // The first list item picks the track to remove, and the positive button of the follow-up
        // dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> viewer.tracks.getTrackCount() == 1 && viewer.googleMap.polylines.size() == 1);
        // The track left starts at latitude 37.5, so the walk remained.
        assertEquals(37.5, viewer.tracks.getTrack(0).getPoint(0).getLatitude(), 1e-9);
        forgetStore();
        ArrayList stored = SimpleDataCenter.getInstance().getAllDataListMonth(app, 0, 0);
        assertEquals(3, stored.size());
        // a stored single track offers neither Remove nor Save
        MapEditActivity single = openViewer(tapInArchive(0));
        assertFalse(single.optionsMenu.findItem(R.id.action_remove_track).isVisible());
        assertFalse(single.optionsMenu.findItem(R.id.action_save).isVisible());

        // the last track of a set can be taken out too
        GpsTracks one = new GpsTracks();
        GpsTrackData only = new GpsTrackData("Morning walk");
        one.addTrack(only);
        // Removing by start key is expected to return 0 and leave an empty set.
        assertEquals(0, one.removeTrack(only.getStartKey()));
        assertEquals(0, one.getTrackCount());
    }
}
