package app.selvivia.androidtv.playback.remote

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.selvivia.androidtv.utils.AppLog

internal fun RemoteAdvertiser.RemoteAdvertiserRegistrationListener(): NsdManager.RegistrationListener {
    return object : NsdManager.RegistrationListener {
        override fun onServiceRegistered(info: NsdServiceInfo) {
            AppLog.w("TvRemote", "Advertising as \"${info.serviceName}\"", null)
        }

        override fun onRegistrationFailed(info: NsdServiceInfo, errorCode: Int) {
            AppLog.w("TvRemote", "NSD registration failed: error $errorCode", null)
            // Forget the current registration only if it is still this listener
            synchronized(this@RemoteAdvertiserRegistrationListener) {
                // `===` compares identity, so a listener stored in registrationListener by a later
                // registration stays in place; the check and the clear happen together under the
                // receiver's lock.
                if (registrationListener === this) registrationListener = null
            }
        }

        /**
         * Successful unregistration needs no action; only failures are logged.
         */
        override fun onServiceUnregistered(info: NsdServiceInfo) = Unit

        override fun onUnregistrationFailed(info: NsdServiceInfo, errorCode: Int) {
            AppLog.w("TvRemote", "NSD unregistration failed: error $errorCode", null)
        }
    }
}
