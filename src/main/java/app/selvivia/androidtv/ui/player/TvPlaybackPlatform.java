/*
 * Applies playback window settings to the host activity: it clears any preferred display mode
 * override and toggles the keep-screen-on flag, logging each change. Each method returns without
 * effect when the activity is null, and the keep-screen-on method also does so when there is no
 * window.
 */
package app.selvivia.androidtv.ui.player;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import app.selvivia.androidtv.utils.AppLog;

public final class TvPlaybackPlatform {
    public final Activity activity;
    /**
     * The last keep-screen-on value that was logged. It starts null, so the first call always
     * logs.
     */
    public Boolean lastKeepScreenOn;

    public TvPlaybackPlatform(Activity activity) {
        this.activity = activity;
    }

    public final void clearDisplayModeOverride() {
        Activity activity = this.activity;
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int modeId = attributes.preferredDisplayModeId;
        // A mode ID of 0 means no preferred mode, so only an active override is reset and logged.
        if (modeId != 0) {
            AppLog.INSTANCE.w("DisplayModeHelper", "Clearing display mode override (was modeId=" + modeId + ")", null);
            attributes.preferredDisplayModeId = 0;
            // Editing the params object alone does nothing; setAttributes pushes the change to the
            // window.
            window.setAttributes(attributes);
        }
    }

    public final void setKeepScreenOn(boolean keepOn) {
        Window window;
        Activity activity = this.activity;
        if (activity == null || (window = activity.getWindow()) == null) {
            return;
        }
        // Logging happens only when the value changes, yet the window flag below is set again on
        // every call.
        if (!Boolean.valueOf(keepOn).equals(this.lastKeepScreenOn)) {
            AppLog.INSTANCE.w("Lifecycle", "keepScreenOn=" + keepOn, null);
            this.lastKeepScreenOn = Boolean.valueOf(keepOn);
        }
        // 128 = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        if (keepOn) {
            window.addFlags(128);
        } else {
            window.clearFlags(128);
        }
    }
}
