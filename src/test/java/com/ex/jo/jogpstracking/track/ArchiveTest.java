/*
 * Checks the track archive through its screen and its store. Tracks are saved as the main screen
 * would, the in-memory store is dropped, and then the list activity is opened so it reads from
 * storage. The tests cover the month spinner, row order, opening and picking a track, deleting
 * from a long-press menu, and loading several months. They also check that batch files hold ten
 * tracks each and that DateBatchStore searches and deletes across every batch opened under one
 * date id.
 */
package com.ex.jo.jogpstracking.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ex.jo.jogpstracking.track.data.DateBatchStore;
import com.ex.jo.jogpstracking.track.data.GpsPointData;
import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;
import com.ex.jo.jogpstracking.track.data.SimpleDateID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest extends AppTestBase {

    /** Saves a track the way the main screen's name dialog does. */
    static GpsTracks saveTrack(Context context, String name, double latitude) {
        // The track starts named by name plus latitude. setName below replaces that name, so the
        // suffix only affects the start key taken at construction.
        GpsTrackData track = new GpsTrackData(name + latitude);
        // recorded at different times, so each has its own start key
        track.setStartKey(track.getStartKey() + latitude);
        // Gives five points one minute apart, starting ten minutes back. Latitude steps 0.001 per
        // point, so a track at 37.5 runs from 37.500 to 37.504 over 240000 ms.
        long start = System.currentTimeMillis() - 600000L;
        for (int i = 0; i < 5; i++) {
            GpsPointData point = new GpsPointData(latitude + i * 0.001, 127.0);
            point.setTime(start + i * 60000L);
            track.addPoint(point);
        }
        // The store is only initialised when it reports no months. Calls after the first save do
        // not initialise it again.
        if (SimpleDataCenter.getInstance().getMonthCount() <= 0) {
            SimpleDataCenter.getInstance().init(context);
        }
        track.setName(name);
        GpsTracks tracks = new GpsTracks();
        tracks.addTrack(new GpsTrackData(track));
        tracks.setTitle(name);
        // The saved item comes back with its assigned timestamp and sequence number. Callers
        // compare those against intent extras and store lookups.
        return (GpsTracks) SimpleDataCenter.getInstance().addDataListItem(context, tracks);
    }

    private static String rowText(ListView list, int row, int id) {
        // Builds a fresh row view through the adapter with a null convertView. It reads the
        // rendered text instead of the backing data.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static String rowName(ListView list, int row) {
        return rowText(list, row, R.id.text_subject);
    }

    @Test
    public void archiveListsMonthAndTracksOpensAndDeletes() throws Exception {
        launch();
        GpsTracks walk = saveTrack(app, "Morning walk", 37.5);
        // the next save rewrites the batch a second later
        Thread.sleep(1000);
        GpsTracks ride = saveTrack(app, "Evening ride", 37.6);
        // Dropping the cached store makes the archive load both saves from disk.
        forgetStore();

        DataListActivity activity = openArchive(null);
        Calendar now = Calendar.getInstance();
        Spinner spinner = activity.findViewById(R.id.archive_list_spinner);
        // Calendar.MONTH is zero-based, hence the +1. The label has a four-digit year and a
        // two-digit month joined by a dot.
        assertEquals(String.format("%04d.%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1),
                spinner.getSelectedItem().toString());
        ListView list = activity.findViewById(R.id.archive_listview_1);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are expected newest first, so the later save is at row 0.
        assertEquals("Evening ride", rowName(list, 0));
        assertEquals("Morning walk", rowName(list, 1));
        assertEquals(TrackUtil.formatCalendar(walk.calendar), rowText(list, 1, R.id.text_date));

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapEditActivity.class.getName(), open.getComponent().getClassName());
        // A tap in browse mode starts the viewer. The extras name the entry by timestamp and
        // sequence number.
        assertEquals(ride.getTimestamp(), open.getStringExtra("jo.jogpstracking.track_select_tracks_id"));
        assertEquals(ride.getSequenceNumber(), open.getLongExtra("jo.jogpstracking.track_select_track_dept_code", 0));

        // A long-press on row 0 opens a menu dialog. Its first item removes the row from the list
        // at once.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Morning walk", rowName(list, 0));

        // The store is reloaded so the assertions below check what was persisted, not the
        // in-memory list.
        forgetStore();
        ArrayList stored = SimpleDataCenter.getInstance().getAllDataListMonth(app, 0, 0);
        assertEquals(1, stored.size());
        assertNull(SimpleDataCenter.getInstance().getDataListItem(app, 0, 0, ride.getSequenceNumber(),
                ride.getTimestamp()));
    }

    @Test
    public void pickedFromTheViewerTheTapReturnsTheChoice() throws Exception {
        launch();
        GpsTracks walk = saveTrack(app, "Morning walk", 37.5);
        // This extra puts the archive into pick mode: a tap returns the choice to the caller
        // instead of opening the viewer.
        Intent pick = new Intent().putExtra("jo.jogpstracking.track_select_from_edit_activity", true);
        DataListActivity activity = openArchive(pick);
        shadowOf((ListView) activity.findViewById(R.id.archive_listview_1)).performItemClick(0);
        assertEquals(true, activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(walk.getTimestamp(), result.getStringExtra("jo.jogpstracking.track_select_tracks_id"));
        assertEquals(walk.getSequenceNumber(), result.getLongExtra("jo.jogpstracking.track_select_track_dept_code", 0));
    }

    /**
     * An older month is made by copying the current batch file under a "2020.01" prefix. The
     * spinner should then list both months, current first, and choosing the older one should show
     * only its track.
     */
    @Test
    public void monthsListCurrentFirstAndChoosingOneShowsItsTracks() throws Exception {
        launch();
        saveTrack(app, "Morning walk", 37.5);
        File jse = app.getDir("jse", Context.MODE_PRIVATE);
        File current = jse.listFiles()[0];
        // Keeps the name from the first dot found at index 5 or later. For a name shaped
        // YYYY.MM.rest that is ".rest", so only the year.month prefix changes.
        String day = current.getName().substring(current.getName().indexOf('.', 5));
        Files.copy(current.toPath(), new File(jse, "2020.01" + day).toPath());
        // Forgetting the store before the second save makes it rescan the directory, which now
        // includes the copied month.
        forgetStore();
        saveTrack(app, "Evening ride", 37.6);

        DataListActivity activity = openArchive(null);
        Spinner spinner = activity.findViewById(R.id.archive_list_spinner);
        assertEquals(2, spinner.getCount());
        assertEquals("2020.01", spinner.getItemAtPosition(1).toString());
        ListView list = activity.findViewById(R.id.archive_listview_1);
        assertEquals(2, list.getAdapter().getCount());

        // Changing the selection reloads the list, and the looper is idled so the reload runs
        // before the count is checked.
        spinner.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Morning walk", rowName(list, 0));
    }

    @Test
    public void batchesHoldTenTracksAndAllReload() throws Exception {
        launch();
        for (int i = 0; i < 11; i++) {
            saveTrack(app, "Track " + i, 37.0 + i);
        }
        // Eleven saves in one month make two files in jse, showing a batch holds at most ten
        // tracks.
        assertEquals(2, app.getDir("jse", Context.MODE_PRIVATE).list().length);
        forgetStore();
        assertEquals(11, SimpleDataCenter.getInstance().getAllDataListMonth(app, 0, 0).size());

        // batches opened with one id are all searched, and a removal reaches each of them
        DateBatchStore store = new DateBatchStore(new SimpleDateID(2020, 1));
        for (int i = 0; i < 11; i++) {
            GpsTracks item = new GpsTracks();
            item.setTimestamp("item" + i);
            item.setDateId(store.dateId);
            store.addItem(item, 5L);
        }
        assertEquals(2, store.getBatches().size());
        assertNotNull(store.findItem(5L, "item10"));
        // The test expects 0 from deleteItem when the item exists.
        assertEquals(0, store.deleteItem(5L, "item10"));
        assertNull(store.findItem(5L, "item10"));
    }
}
