/*
 * Holds only the Target enum, whose single constant is APP.
 */
package com.ex.jo.jogpstracking.track.analytics;

public final class AnalyticsTrackers {
    public enum Target {
        APP,
    }
}
