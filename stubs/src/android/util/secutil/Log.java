// Stand-in for the device framework's secure log (android.util.secutil.Log): each call hands on
// to android.util.Log.
package android.util.secutil;

public final class Log {
    private Log() {
    }

    public static int secD(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int secE(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int secI(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int secW(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }
}
