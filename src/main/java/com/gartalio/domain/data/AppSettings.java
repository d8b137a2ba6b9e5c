/*
 * Immutable value holding the three menu flags from the server, compared by value so two fetches
 * with the same flags are equal.
 */
package com.gartalio.domain.data;

/**
 * The app's settings from the shop's server: the menu as a whole and its buttons.
 */
public class AppSettings {

    public final boolean enabled;
    public final boolean scanEnabled;
    public final boolean homeEnabled;

    public AppSettings(boolean enabled, boolean scanEnabled, boolean homeEnabled) {
        this.enabled = enabled;
        this.scanEnabled = scanEnabled;
        this.homeEnabled = homeEnabled;
    }

    @Override
    public boolean equals(Object o) {
        // A null or an object of another type fails instanceof, so it is never equal.
        if (!(o instanceof AppSettings)) return false;
        AppSettings other = (AppSettings) o;
        return enabled == other.enabled && scanEnabled == other.scanEnabled
                && homeEnabled == other.homeEnabled;
    }

    @Override
    public int hashCode() {
        // Each flag has its own bit, so the eight combinations hash to the distinct values 0 to 7;
        // for example, enabled and home only gives 4 + 0 + 1 = 5.
        return (enabled ? 4 : 0) + (scanEnabled ? 2 : 0) + (homeEnabled ? 1 : 0);
    }

}
