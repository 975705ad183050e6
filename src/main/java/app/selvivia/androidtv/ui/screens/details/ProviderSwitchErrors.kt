/*
 * Suspend extension that collects the view model's provider-switch error flow into a collector
 * built from the toast controller and Android context.
 */
package app.selvivia.androidtv.ui.screens.details

import android.content.Context

import app.selvivia.androidtv.ProviderSwitchErrorCollector
import app.selvivia.androidtv.ui.components.GlassToastController

internal suspend fun DetailsViewModel.collectProviderSwitchErrors(
    glassToast: GlassToastController,
    context: Context,
) {
    providerSwitchError.collect(ProviderSwitchErrorCollector(glassToast, context))
}
