package app.selvivia.androidtv.ui

/**
 * Device registration state.
 */
sealed class DeviceState {
    data object Pending : DeviceState()
    data object Registered : DeviceState()
    data object Offline : DeviceState()
    data class Blocked(val message: String, val httpCode: Int) : DeviceState() {
        /**
         * This hashes the same two fields that the generated equals compares, so equal instances
         * still get equal hashes.
         */
        override fun hashCode(): Int = httpCode.hashCode() * 31 + message.hashCode()

        override fun toString(): String = "Blocked(httpCode=$httpCode, message=$message)"
    }
    data class RegistrationFailed(val failure: RegistrationFailure) : DeviceState()
}
