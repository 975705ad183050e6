package app.selvivia.androidtv.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.DrillInFamily
import app.selvivia.androidtv.domain.model.HUB_DETAIL_VIEW_TYPES
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.hub.hubItemLabel
import app.selvivia.androidtv.ui.screens.hub.loadDrillInSpec
import app.selvivia.androidtv.ui.screens.hub.loadHubItemSpec
import app.selvivia.androidtv.ui.screens.hub.resolveHubByRef
import app.selvivia.androidtv.utils.AppLog

// Contents of the hub_item and drill_in routes, written at source level from their renderings
// (SelviViaAppLambda63's drill-in branch, SelviViaAppDrillInLoader and the hub_item loader
// SelviViaAppKtHubScreenSurface21).

/** The layout a drill-in family renders with: the profile's setting, else poster rows. */
fun drillInViewType(family: DrillInFamily?, settings: ProfileSettings): String {
    val wanted = when (family) {
        DrillInFamily.Keywords -> settings.drillInLayoutKeywords
        DrillInFamily.Companies -> settings.drillInLayoutCompanies
        DrillInFamily.Networks -> settings.drillInLayoutNetworks
        null -> null
    }
    // Falls back when the family is unknown or the stored layout is not a hub detail view type.
    if (wanted == null || wanted !in HUB_DETAIL_VIEW_TYPES) {
        AppLog.w("SelviViaApp", "drill_in: family=${family?.key} layout=$wanted \u2014 rendering poster_rows", null)
        return "poster_rows"
    }
    return wanted
}

/** `drill_in/{family}/{id}/{name}`: one keyword, company or network in its family's layout. */
@Composable
internal fun DrillInRoute(
    entry: NavBackStackEntry,
    appViewModel: AppViewModel,
    settings: ProfileSettings,
    profile: Profile,
    focusState: FocusStateViewModel,
    openDetails: (String, String, MetaPreview?) -> Unit,
    navigate: (String) -> Unit,
) {
    // id and name arrive URI-encoded and are decoded; a missing argument becomes "".
    val id = entry.arguments?.getString("id")?.let { Uri.decode(it) }.orEmpty()
    val family = entry.arguments?.getString("family").orEmpty()
    val name = entry.arguments?.getString("name")?.let { Uri.decode(it) }.orEmpty()
    val context = LocalContext.current
    val container = (context.applicationContext as SelviViaApplication).container
    // An unknown family gives null: no stored layout, the poster_rows fallback and no layout target.
    val drillInFamily = DrillInFamily.entries.firstOrNull { it.key == family }
    val viewType = drillInViewType(drillInFamily, settings)
    val target = drillInFamily?.let {
        val label = when (it) {
            DrillInFamily.Keywords -> context.getString(R.string.drill_in_family_keywords)
            DrillInFamily.Companies -> context.getString(R.string.drill_in_family_companies)
            DrillInFamily.Networks -> context.getString(R.string.drill_in_family_networks)
        }
        // The id is 1-based: the first DrillInFamily entry gets 1.
        LayoutSettingsTarget(LayoutSettingsTarget.Kind.DrillIn, it.ordinal + 1, label, viewType)
    }
    // A new loader is built whenever the id or family changes.
    val loadItems = remember(container, drillInFamily, family, id, context) {
        suspend {
            loadDrillInSpec(container.genreScreenRepository, container.catalogRepository, drillInFamily, family, id, appViewModel.hubs.value, context)
        }
    }
    // All ids of one family share the key "drill_in:<family>"; the id travels separately.
    HubItemSurface(
        viewType, "drill_in:$family", id, name, emptyList(), loadItems, profile, target, true, name,
        focusState, openDetails, { navigate("person/$it") },
    )
}

/** `hub_item/{hubType}/{slug}/{name}?presetOrder=a,b`: one item of a hub in the hub's layout. */
@Composable
internal fun HubItemRoute(
    entry: NavBackStackEntry,
    appViewModel: AppViewModel,
    profile: Profile,
    focusState: FocusStateViewModel,
    openDetails: (String, String, MetaPreview?) -> Unit,
    navigate: (String) -> Unit,
) {
    val hubType = entry.arguments?.getString("hubType").orEmpty()
    val slug = entry.arguments?.getString("slug").orEmpty()
    val name = entry.arguments?.getString("name").orEmpty()
    val presetOrder = entry.arguments?.getString("presetOrder")?.split(',')?.filter { it.isNotEmpty() }.orEmpty()
    val context = LocalContext.current
    val container = (context.applicationContext as SelviViaApplication).container
    val hubs by appViewModel.hubs.collectAsStateWithLifecycle()
    val hub = resolveHubByRef(hubType, hubs)
    val title = hubItemLabel(hubType, HubItem(slug, name), context)
    // The same layout settings as on the hub's own screen.
    val target = hub?.layoutSettingsTarget()
    val loadItems = remember(container, hubType, slug, presetOrder, context) {
        suspend { loadHubItemSpec(container.genreScreenRepository, hubType, slug, presetOrder, context) }
    }
    HubItemSurface(
        hub?.detailViewType ?: "poster_rows", hubType, slug, title, presetOrder, loadItems, profile, target, true, title,
        focusState, openDetails, { navigate("person/$it") },
    )
}
