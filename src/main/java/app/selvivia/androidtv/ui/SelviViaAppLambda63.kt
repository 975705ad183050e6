/*
 * Supplies the composable content for three navigation destinations, picked by classId: a genres
 * hub, a decades hub and a parameterized drill-in list. The two hub branches collect the view
 * model's hubs as lifecycle-aware state and find the sidebar entry with the matching system key in
 * state. They then resolve a hub and a title and pass both to HubScreenSurface. The drill-in
 * branch decodes the route arguments, looks up the family's layout in the profile settings held in
 * state, and hands a remembered loader to HubItemSurface. Because state.value is cast differently
 * per branch, each instance must be built with the state type its classId expects.
 */
package app.selvivia.androidtv.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.DrillInFamily
import app.selvivia.androidtv.domain.model.Episode
import app.selvivia.androidtv.domain.model.HUB_DETAIL_VIEW_TYPES
import app.selvivia.androidtv.domain.model.MediaItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.hub.resolveHub
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.screenNameLabelRes

/**
 * Route content for the genres (0), decades (1) and drill-in (any other) destinations, selected by [classId].
 * [state] holds the sidebar screens for the hub routes and the profile settings for the drill-in route.
 */
class SelviViaAppLambda63(
    val model: AppViewModel,
    val profile: Profile,
    val focusModel: FocusStateViewModel,
    val onSelect: Function3<MediaItem?, Episode?, MediaItem?, Unit>,
    val navController: RootPreservingNavHostController,
    val state: MutableState<*>,
    val classId: Int,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
	override fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry,
		composer: Composer,
		changed: Int,
	) {
		// classId is fixed for an instance, so the same branch composes on every recomposition of
		// one destination.
		when (classId) {
			0 -> {
				val hubs = model.hubs.collectAsStateWithLifecycle()
				@Suppress("UNCHECKED_CAST")
				val screen = (state.value as List<SidebarScreen>).firstOrNull { it.systemKey == "genres" }
				// If no hub matches, a second lookup with an empty list and no id is made; the !!
				// throws if that lookup also returns null.
				val hub = resolveHub(hubs.value, screen?.hubId, "genres")
					?: resolveHub(emptyList(), null, "genres")!!
				// Localized label for the sidebar entry, falling back to its stored name, then to the default title
				val title = screen?.name?.let { name ->
					screenNameLabelRes(name)?.let { stringResource(it) } ?: name
				} ?: stringResource(R.string.nav_genres)
				// Remembered against navController, so the callback object is reused across
				// recompositions and replaced only when the controller changes. The 8 here differs
				// from the 7 and 0 passed in the other branches.
				val onNavigate = androidx.compose.runtime.remember(navController) {
					SelviViaAppLambda71(navController, 8)
				}
				HubScreenSurface(hub, title, profile, focusModel, onSelect, onNavigate)
			}
			1 -> {
				val hubs = model.hubs.collectAsStateWithLifecycle()
				@Suppress("UNCHECKED_CAST")
				val screen = (state.value as List<SidebarScreen>).firstOrNull { it.systemKey == "decades" }
				// Same two-step lookup as the genres branch, keyed on "decades".
				val hub = resolveHub(hubs.value, screen?.hubId, "decades")
					?: resolveHub(emptyList(), null, "decades")!!
				// Localized label for the sidebar entry, falling back to its stored name, then to the default title
				val title = screen?.name?.let { name ->
					screenNameLabelRes(name)?.let { stringResource(it) } ?: name
				} ?: stringResource(R.string.nav_decades)
				val onNavigate = androidx.compose.runtime.remember(navController) {
					SelviViaAppLambda71(navController, 7)
				}
				HubScreenSurface(hub, title, profile, focusModel, onSelect, onNavigate)
			}
			else -> {
				// A missing argument becomes an empty string, and the id is URI-decoded, so
				// "Sci%20Fi" arrives as "Sci Fi". The family is not decoded before it is matched
				// against enum keys.
				val idArg = entry.arguments?.getString("id")?.let { Uri.decode(it) }.orEmpty()
				val family = entry.arguments?.getString("family").orEmpty()
				val nameArg = entry.arguments?.getString("name")?.let { Uri.decode(it) }.orEmpty()
				val ctx = LocalContext.current
				val appContext = ctx.applicationContext
				val container = (appContext as SelviViaApplication).container
				// An unknown or empty family gives null here, which later forces the poster_rows
				// layout and leaves the layout target null.
				val drillInFamily = DrillInFamily.entries.firstOrNull { it.key == family }
				val wantedLayout = drillInFamily?.let { kind ->
					val settings = state.value as ProfileSettings
					when (kind) {
						DrillInFamily.Keywords -> settings.drillInLayoutKeywords
						DrillInFamily.Companies -> settings.drillInLayoutCompanies
						DrillInFamily.Networks -> settings.drillInLayoutNetworks
					}
				}
				// A null layout, or one missing from HUB_DETAIL_VIEW_TYPES, is logged as a warning
				// and replaced with "poster_rows".
				val viewType = if (wantedLayout == null || wantedLayout !in HUB_DETAIL_VIEW_TYPES) {
					AppLog.w("SelviViaApp", "drill_in: family=$family layout=$wantedLayout \u2014 rendering poster_rows", null)
					"poster_rows"
				} else wantedLayout
				val msLabel = when (drillInFamily) {
					DrillInFamily.Keywords -> ctx.getString(R.string.drill_in_family_keywords)
					DrillInFamily.Companies -> ctx.getString(R.string.drill_in_family_companies)
					DrillInFamily.Networks -> ctx.getString(R.string.drill_in_family_networks)
					null -> null
				}
				// msLabel is null only when drillInFamily is null, so inside this let the !!
				// cannot fail. Position is the enum ordinal plus one, so the first declared family
				// gets 1.
				val drillInTarget = drillInFamily?.let {
					LayoutSettingsTarget(
						kind = LayoutSettingsTarget.Kind.DrillIn,
						position = it.ordinal + 1,
						displayLabel = msLabel!!,
						currentViewType = viewType,
						family = drillInFamily,
					)
				}
				val safeId = idArg
				// The key uses the raw family argument only, so every id within one family shares
				// the same hub key.
				val routeKey = "drill_in:$family"
				// The loader is rebuilt only when one of these six keys changes, such as
				// navigating to a different id. Otherwise HubItemSurface keeps the same loader
				// across recompositions.
				val loadItems = androidx.compose.runtime.remember(
					container, drillInFamily, family, safeId, model, ctx,
				) {
					SelviViaAppDrillInLoader(container, drillInFamily, family, safeId, model, ctx, null)
				}
				val onNavigate = androidx.compose.runtime.remember(navController) {
					SelviViaAppLambda71(navController, 0)
				}
				// Items start empty and are supplied through loadItems. The decoded name is used
				// as both the system key and the badge.
				HubItemSurface(
					viewType = viewType,
					hubKey = routeKey,
					hubId = safeId,
					hubSystemKey = nameArg,
					items = emptyList(),
					loadItems = loadItems,
					profile = profile,
					layoutTarget = drillInTarget,
					true,
					badge = nameArg,
					focusModel = focusModel,
					onSelect,
					onNavigate = onNavigate,
				)
			}
		}
	}
}
