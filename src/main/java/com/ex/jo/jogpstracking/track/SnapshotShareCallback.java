/*
 * Receives the map snapshot and stacks the layoutTopText header above it in one bitmap. It writes
 * that bitmap as a JPEG to a fixed file on the sdcard and shares the file with an image
 * ACTION_SEND intent. It reaches the activity, tracks and context through SnapshotDelayRunnable
 * and then ShareTrackDialogListener. A null bitmap skips all of this.
 */
package com.ex.jo.jogpstracking.track;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class SnapshotShareCallback implements GoogleMap.SnapshotReadyCallback {
    final SnapshotDelayRunnable parent;

    SnapshotShareCallback(SnapshotDelayRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        if (bitmap != null) {
            OutputStream fout = null;
            try {
                // The header view is invalidated and its drawing cache built before
                // getDrawingCache reads it as a bitmap; durationView's cache is built as well.
                parent.parent.activity.layoutTopText.invalidate();
                parent.parent.activity.durationView.buildDrawingCache();
                parent.parent.activity.layoutTopText.buildDrawingCache();
                Bitmap bm1 = parent.parent.activity.layoutTopText.getDrawingCache();

                // Stack the info header above the map snapshot
                Bitmap bmp = Bitmap.createBitmap(
                        bm1.getWidth(), bm1.getHeight() + bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                // The result is as wide as the header. For example, a 1080x200 header over a
                // 1080x1500 snapshot gives 1080x1700, and any part of a wider snapshot beyond the
                // header width is clipped.
                Canvas canvas = new Canvas(bmp);
                // Filled opaque white first, so any area the two bitmaps leave uncovered is white
                // rather than transparent.
                canvas.drawARGB(255, 255, 255, 255);
                canvas.drawBitmap(bm1, 0, 0, null);
                // The snapshot is drawn at y equal to the header height, directly under the
                // header.
                canvas.drawBitmap(bitmap, 0, bm1.getHeight(), null);
                File dir = new File("/sdcard/JGpsTracker/capture.jpeg");

                try {
                    // Every share reuses the same capture.jpeg; createNewFile just returns false
                    // when the file already exists, and the stream then overwrites it.
                    dir.createNewFile();
                    fout = new FileOutputStream(dir);
                    // Quality 100 is the highest JPEG setting.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // The stream is null when the file could not be opened.
                        if (fout != null)
                            fout.close();
                        // Both bitmaps are recycled once writing ends, so neither may be drawn
                        // again after this point.
                        bitmap.recycle();
                        bmp.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The intent is built and sent even if writing the file failed, pointing at
                // whatever the file then holds.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, parent.parent.activity.getString(R.string.share) + " "
                        + parent.parent.activity.getString(R.string.track));
                // A null label is replaced with an empty string on the shared tracks object
                // itself, so the text below never shows null.
                if (null == parent.parent.tracks.getLabel())
                    parent.parent.tracks.setLabel("");
                intent.putExtra(Intent.EXTRA_TEXT, parent.parent.activity.getString(R.string.share) + " - "
                        + parent.parent.tracks.getTitle() + "\n" + parent.parent.tracks.getLabel() + "\n"
                        + "."
                        + "\n" + "(Using Android App) https://play.google.com/store/apps/details?id="
                        + parent.parent.activity.getString(R.string.app_playstore_id));
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dir));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                parent.parent.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
