package app.selvivia.androidtv.utils;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import java.util.List;

import kotlin.Pair;
import kotlin.ranges.RangesKt;

/**
 * Platform details gathered as plain static helpers and a fixed lookup table.
 */
public abstract class DeviceFactsKt {

    /** Network transport ids paired with readable names. */
    public static final List transportNames;

    /**
     * Returns null below API 26, when no WebView package is reported, or on any exception.
     */
    public static final String webViewPackageLabel() {
        String label = null;
        try {
            // WebView.getCurrentWebViewPackage exists only from API 26.
            boolean hasWebViewPackageApi = Build.VERSION.SDK_INT >= 26;
            if (hasWebViewPackageApi) {
                PackageInfo currentWebViewPackage = WebView.getCurrentWebViewPackage();
                if (currentWebViewPackage != null) {
                    // A null versionName is concatenated as the text "null".
                    label = currentWebViewPackage.packageName + " " + currentWebViewPackage.versionName;
                }
            }
        } catch (Exception e) {
            // intentionally ignored
        }
        return label;
    }

    static {
        // Entries follow the listed name order, not ascending id order.
        List list = RangesKt.listOf(
            new Pair(1, "wifi"),
            new Pair(3, "ethernet"),
            new Pair(0, "cellular"),
            new Pair(4, "vpn"),
            new Pair(2, "bluetooth")
        );
        transportNames = list;
    }
}
