/*
 * Publishes one static composition local and a getter for it, created once in the static
 * initializer.
 */
package app.selvivia.androidtv.ui;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

/**
 * The active profile's preferences. */
public abstract class LocalProfileSettingsKt {
    public static final StaticProvidableCompositionLocal LocalProfileSettings;

    static {
        // Compose calls this factory for the value when no provider above the reader supplies one.
        SelviViaAppKt$$ExternalSyntheticLambda21 defaultFactory = new SelviViaAppKt$$ExternalSyntheticLambda21(26);
        LocalProfileSettings = new StaticProvidableCompositionLocal(defaultFactory);
    }

    public static final StaticProvidableCompositionLocal getLocalProfileSettings() {
        return LocalProfileSettings;
    }
}
