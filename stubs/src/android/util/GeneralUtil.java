// Stand-in for the device framework's android.util.GeneralUtil: asks the PackageManager whether
// the device has a system feature.
package android.util;

import android.content.Context;

public final class GeneralUtil {
    private GeneralUtil() {
    }

    public static boolean hasSystemFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }
}
