/*
 * Holds the settings-icon drawing body wrapped as a ComposableLambdaImpl under key 178727791,
 * built once when the class loads.
 */
package app.selvivia.androidtv.ui.shell;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ComposableSingletons$StremioNavigationDrawerKt {
   public static final ComposableLambdaImpl lambda$178727791 = new ComposableLambdaImpl(178727791, false, ComposableSingletons$StremioNavigationDrawerKt$lambda$178727791$1.INSTANCE);
}
