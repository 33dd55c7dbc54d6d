/*
 * Screen that inflates activity_point_edit and installs its toolbar as the support action bar with
 * the up arrow enabled. getSupportActionBar is non-null only after setSupportActionBar, so the
 * order of these calls matters.
 */
package com.ex.jo.jogpstracking.track;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ex.jo.jogpstracking.track.data.GpsTracks;

import java.util.ArrayList;

public class PointEditActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private GpsTracks gpsTracks = null;
    private ArrayList pointList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_edit);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
