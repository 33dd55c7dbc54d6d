/*
 * Acts on the item picked in a share dialog. Item 0 writes the tracks as a KML file under the
 * sdcard folder and sends it with an ACTION_SEND intent. Item 1 fits the map to the path and
 * starts a delay thread whose snapshot callback shares an image. Other indexes do nothing.
 * SnapshotDelayRunnable and SnapshotShareCallback read activity, tracks and context later through
 * their parent links.
 */
package com.ex.jo.jogpstracking.track;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;

class ShareTrackDialogListener implements DialogInterface.OnClickListener {
    final MapEditActivity activity;
    final GpsTracks tracks;
    final Context context;

    ShareTrackDialogListener(MapEditActivity activity, GpsTracks tracks, Context context) {
        this.activity = activity;
        this.tracks = tracks;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File toShare;

        switch (which) {
            case 0:
                toShare = null;
                try {
                    // The parent folder is created before the kml subfolder because mkdir makes
                    // only one level. A failed mkdir is not checked, and saveKmlFile is still
                    // tried.
                    File dir = new File("/sdcard/JGpsTracker/");
                    if (!dir.exists() || !dir.isDirectory()) {
                        dir.mkdir();
                    }

                    File kmlFile = new File("/sdcard/JGpsTracker/kml/");
                    if (!kmlFile.exists() || !kmlFile.isDirectory()) {
                        kmlFile.mkdir();
                    }

                    // The file name is the track title plus .kml. A null return or an exception
                    // leaves toShare null, which leads to the error toast below.
                    toShare = TrackUtil
                            .saveKmlFile("/sdcard/JGpsTracker/kml/", tracks.getTitle() + ".kml", tracks);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (toShare != null) {
                    Toast.makeText(context, context.getString(R.string.share), Toast.LENGTH_SHORT).show();
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("application/kml");
                        // The subject joins the share and track strings; the body adds the title
                        // and the app's store link built from app_playstore_id.
                        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share) + " "
                                + activity.getString(R.string.track));
                        intent.putExtra(
                                Intent.EXTRA_TEXT,
                                activity.getString(R.string.share)
                                        + " - "
                                        + tracks.getTitle()
                                        + "\n\n"
                                        + "."
                                        + "\n" + "(Using Android App) https://play.google.com/store/apps/details?id="
                                        + activity.getString(R.string.app_playstore_id));
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(toShare));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(context, "kml file error", Toast.LENGTH_SHORT).show();
                }

                break;
            case 1:
                try {
                    CameraUpdate cameraUpdate;
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    // Same fitting as the path view uses: one point centres the camera, and more
                    // points are fitted into bounds with 150 px padding.
                    if (activity.points.size() == 1) {
                        activity.googleMap.moveCamera(CameraUpdateFactory.newLatLng(activity.points.get(0)));
                    } else {
                        for (int i = 0; i < activity.points.size(); i++) {
                            builder.include(activity.points.get(i));
                        }

                        cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
                        activity.googleMap.moveCamera(cameraUpdate);

                        // The cast truncates, so only a zoom of 19 or more is pulled back to 18.
                        if ((int) activity.googleMap.getCameraPosition().zoom > 18) {
                            activity.googleMap.moveCamera(CameraUpdateFactory.zoomTo(18.0f));
                        }
                    }
                } catch (Exception e) {
                    // An empty points list makes build() throw; catching it here lets the snapshot
                    // still go ahead.
                    e.printStackTrace();
                }

                // Give the map a moment to settle before taking the snapshot
                Thread thread = new Thread(new SnapshotDelayRunnable(this));
                // The camera moves above happen on this thread; the snapshot is requested from the
                // new thread after its sleep.
                thread.start();

                break;
        }
    }
}
