/*
 * Accepts a directory entry only when its name ends with ".kml"; the directory argument is
 * ignored, and the match is case-sensitive.
 */
package com.ex.jo.jogpstracking.track.data;

import java.io.File;
import java.io.FilenameFilter;

class KmlFileFilter  implements FilenameFilter {

    KmlFileFilter() {

    }
    @Override
    public boolean accept(File file, String s) {
        return s.endsWith(".kml");
    }

}
