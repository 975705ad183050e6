package app.selvivia.androidtv.ui.player

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager

/** Where the device's media audio currently goes. */
object AudioRouteUtils {
    /** True when a Bluetooth (A2DP or LE audio) output device is connected for media. */
    fun isBluetoothMediaOutput(context: Context): Boolean {
        val audioManager = context.getSystemService(AudioManager::class.java) ?: return false
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
            it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || it.type == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                it.type == AudioDeviceInfo.TYPE_BLE_SPEAKER
        }
    }
}
