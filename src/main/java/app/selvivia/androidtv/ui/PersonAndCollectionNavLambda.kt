/*
 * Navigation handler for person and collection links: invoke reads the clicked id from p1, builds
 * a route and pushes it onto the shared controller. Kinds 2 and 3 take a String id and open a
 * collection route. Every other kind, including unknown values, takes an Int id and opens a person
 * route.
 */
package app.selvivia.androidtv.ui

import android.net.Uri

import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`

/** Opens a person or collection screen; [kind] selects which call site this instance serves. */
class PersonAndCollectionNavLambda(
    val controller: RootPreservingNavHostController,
    val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        // p1 must match the kind. It is an Int for person kinds and a String for collection kinds;
        // otherwise the cast throws ClassCastException.
        when (kind) {
            0 -> {
                val route = "person/" + (p1 as Int)
                RootPreservingNavHostController.`navigate$default`(controller, route, null, 6)
            }
            1 -> {
                val route = "person/" + (p1 as Int)
                RootPreservingNavHostController.`navigate$default`(controller, route, null, 6)
            }
            2 -> {
                val imdbId = p1 as String
                // The id is URI-encoded so characters such as '/' or '?' stay inside one path
                // segment. For example, id 'a/b' becomes 'collection/a%2Fb' instead of adding an
                // extra segment.
                val route = "collection/" + Uri.encode(imdbId)
                RootPreservingNavHostController.`navigate$default`(controller, route, null, 6)
            }
            3 -> {
                val imdbId = p1 as String
                val route = "collection/" + Uri.encode(imdbId)
                RootPreservingNavHostController.`navigate$default`(controller, route, null, 6)
            }
            4 -> {
                val route = "person/" + (p1 as Int)
                RootPreservingNavHostController.`navigate$default`(controller, route, null, 6)
            }
            5 -> {
                // This is the only kind that passes its own navigation options, so it is the one
                // person route whose back stack handling can differ from the rest.
                val route = `Scale$$ExternalSyntheticOutline0`.m("person/", p1 as Int)
                val options = PersonNavOptionsLambda(0)
                controller.navigate(route, options)
            }
            6 -> {
                val route = "person/" + (p1 as Int)
                RootPreservingNavHostController.`navigate$default`(controller, route, null, 6)
            }
            7 -> {
                val route = "person/" + (p1 as Int)
                RootPreservingNavHostController.`navigate$default`(controller, route, null, 6)
            }
            8 -> {
                val route = "person/" + (p1 as Int)
                RootPreservingNavHostController.`navigate$default`(controller, route, null, 6)
            }
            9 -> {
                val route = "person/" + (p1 as Int)
                RootPreservingNavHostController.`navigate$default`(controller, route, null, 6)
            }
            else -> {
                val route = "person/" + (p1 as Int)
                RootPreservingNavHostController.`navigate$default`(controller, route, null, 6)
            }
        }
        return Unit
    }
}
