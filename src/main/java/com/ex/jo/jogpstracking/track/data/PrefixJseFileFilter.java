/*
 * Accepts names that end in ".jse" and also start with the given prefix. With an empty prefix it
 * accepts every ".jse" name, for example "2024.03" matches "2024.03.x.jse".
 */
package com.ex.jo.jogpstracking.track.data;

import java.io.File;
import java.io.FilenameFilter;

class PrefixJseFileFilter  implements FilenameFilter {
    String prefix = "";
    PrefixJseFileFilter(String prefix) {
        this.prefix = prefix;
    }
    @Override
    public boolean accept(File file, String s) {
        return s.endsWith(".jse") && s.startsWith(prefix);
    }

}
