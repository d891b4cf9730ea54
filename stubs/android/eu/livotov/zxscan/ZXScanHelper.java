// Stand-in for the ZXScan barcode scanner, which is not served here. It is a device: there is no
// camera scan, so scan() opens nothing, and getScannedCode() reads the "SCAN_RESULT" extra of a
// result intent.
package eu.livotov.zxscan;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class ZXScanHelper {
    public static void scan(Activity activity, int requestCode) {
        Log.i("ZXScanHelper", "no camera scanner here; request " + requestCode + " gets no result");
    }

    public static String getScannedCode(Intent data) {
        return data == null ? null : data.getStringExtra("SCAN_RESULT");
    }
}
