// Stand-in for the device's floating feature table: each feature is read from the Java system
// property of the same name (unset: getString gives null, getEnableStatus gives false).
package com.samsung.android.feature;

public final class FloatingFeature {
    private static final FloatingFeature INSTANCE = new FloatingFeature();

    private FloatingFeature() {
    }

    public static FloatingFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String tag) {
        return System.getProperty(tag);
    }

    public boolean getEnableStatus(String tag) {
        return Boolean.parseBoolean(System.getProperty(tag));
    }
}
