/*
 * Turns two untyped arguments into a navigation call on a RootPreservingNavHostController. The
 * call builds either a player route or a drill-in route for the keywords or networks family.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.DrillInFamily

// Navigates to the player or to a keyword/network drill-in; classId selects which route is built.
class SelviViaAppKtExternalSyntheticLambda99(private val navController: RootPreservingNavHostController, private val classId: Int) : (Any?, Any?) -> Unit {
    /**
     * The arguments are cast unchecked, so a wrong type throws ClassCastException. Ids are turned
     * into strings for drillInRoute. Any classId other than 1 or 2, 0 included, builds a player
     * route from url and title.
     */
    override fun invoke(obj1: Any?, obj2: Any?) { when (this.classId) { 0 -> { val url = obj1 as String; val title = obj2 as String; navController.navigate(playerRoute(url, title)) }; 1 -> { val keywordId = obj1 as Int; val keywordName = obj2 as String; navController.navigate(drillInRoute(DrillInFamily.KEYWORDS, keywordId.toString(), keywordName)) }; 2 -> { val networkId = obj1 as Int; val networkName = obj2 as String; navController.navigate(drillInRoute(DrillInFamily.NETWORKS, networkId.toString(), networkName)) }; else -> { val url = obj1 as String; val title = obj2 as String; navController.navigate(playerRoute(url, title)) } } }
}
