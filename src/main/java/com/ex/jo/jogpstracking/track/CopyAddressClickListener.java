/*
 * Copies the address shown in MainActivity's static address view, followed by the last latitude
 * and longitude, to the system clipboard as plain text, then shows a short confirmation toast.
 */
package com.ex.jo.jogpstracking.track;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

class CopyAddressClickListener implements View.OnClickListener {
    final MainActivity activity;

    CopyAddressClickListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View view) {
        try {
            // The clip text is the address, a newline, then the coordinates in parentheses, e.g.
            // "(35.1, 139.2)". Any failure is only printed, so no toast appears.
            String address = MainActivity.addressView.getText().toString() + "\n(" + MainActivity.lastLatitude + ", "
                    + MainActivity.lastLongitude + ")";
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(activity.getString(R.string.address), address);
            clipboard.setPrimaryClip(clip);
            String message = activity.getString(R.string.text_copied);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
