/*
 * Pairs a key with display text; both fields are public and mutable.
 */
package com.ex.jo.jogpstracking.track.settings;

public class ListEntry {
    public String key = null;
    public String text = null;

    public ListEntry(String key, String text) {
        this.key = key;
        this.text = text;
    }
}
