/*
 * Helper functions for navigation: building a route string, walking chains of destinations, naming
 * resource ids and navigators, fetching a NavControllerViewModel from a ViewModelStore, listing
 * missing required arguments, and turning a NavOptionsBuilder block into NavOptions. navOptions
 * uses createRoute to turn a popUpTo route into an integer id. getNameForNavigator stores each
 * name it finds in the shared NavigatorProvider.annotationNames map, so later calls for the same
 * class skip the annotation lookup.
 */
package androidx.navigation

import android.content.Context
import android.content.res.Resources
import androidx.emoji2.text.EmojiProcessor
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.media3.ui.HtmlUtils

/**
 * A null input yields an empty string; otherwise the value is appended to a fixed URI prefix, so
 * "home" becomes that prefix followed by "home".
 */
fun createRoute(s: String?): String {
    return if (s != null) "android-app://androidx.navigation/${s}" else ""
}

fun findStartDestination(graph: NavGraph): NavDestination {
    val startDest = graph.findNode(graph.startDestId, true)
    // generateSequence keeps applying the step function to the latest element until it returns
    // null, and last() returns the final element reached from the start node.
    return generateSequence(
        startDest,
        `NavController$activity$1`.`INSTANCE$7` as (NavDestination) -> NavDestination?
    ).last()
}

fun getDisplayName(context: Context, i: Int): String {
    // Values up to 0xFFFFFF are not resource ids, so they are shown as plain numbers
    if (i <= 0xFFFFFF) {
        return i.toString()
    }
    try {
        return context.resources.getResourceName(i)
    } catch (e: Resources.NotFoundException) {
        // A value above that range with no matching resource also falls back to the number, e.g.
        // 0x7F000001 gives "2130706433".
        return i.toString()
    }
}

fun getHierarchy(destination: NavDestination): Sequence<NavDestination> {
    return generateSequence(
        destination,
        `NavController$activity$1`.`INSTANCE$6` as (NavDestination) -> NavDestination?
    )
}

fun getInstance(store: ViewModelStore): NavControllerViewModel {
    // The lookup key is a fixed prefix plus the canonical class name, so every call uses the same
    // key; a class without a canonical name throws IllegalArgumentException instead.
    return EmojiProcessor(store, NavControllerViewModel.FACTORY, CreationExtras.Empty).`getViewModel$lifecycle_viewmodel_release`(
        NavControllerViewModel::class,
        "androidx.lifecycle.ViewModelProvider.DefaultKey:${
            HtmlUtils.getCanonicalName(NavControllerViewModel::class) ?: throw IllegalArgumentException(
                "Local and anonymous classes can not be ViewModels"
            )
        }"
    ) as NavControllerViewModel
}

internal fun getNameForNavigator(c: Class<out Navigator<*>?>): String {
    val annotationNames = NavigatorProvider.annotationNames
    // A cached name is returned without reading the annotation again.
    annotationNames[c]?.let { it ->
        return it
    }
    val valueFromNavigatorName = (c.getAnnotation(
        Navigator.Name::class.java) as? Navigator.Name)?.value
    // require throws IllegalArgumentException when the annotation is absent or its value is empty,
    // and nothing is cached in that case.
    require(valueFromNavigatorName != null && valueFromNavigatorName.length > 0) {
        "No @Navigator.Name annotation found for ${c.simpleName}"
    }
    annotationNames[c] = valueFromNavigatorName
    return valueFromNavigatorName
}

fun missingRequiredArguments(
    map: Map<String, NavArgument?>,
    function: (String) -> Boolean
): ArrayList<String> {
    // Keeps only non-null arguments that are neither nullable nor have a default value; a null
    // NavArgument is never counted as required.
    val filterValues = map.filterValues { navArgument ->
        navArgument?.let {
            if (!it.isNullable && !it.isDefaultValuePresent) return@filterValues true
        }
        false
    }
    val arrayList: ArrayList<String> = arrayListOf()
    // The predicate then picks which required keys are reported, in the map's iteration order;
    // e.g. {id: required, tab: nullable} with a predicate that always returns true gives [id].
    filterValues.keys.forEach {
        if (function(it)) {
            arrayList.add(it)
        }
    }
    return arrayList
}

fun navOptions(optionsBuilder: NavOptionsBuilder.() -> Unit): NavOptions {
    val navOptionsBuilder1 = NavOptionsBuilder()
    optionsBuilder(navOptionsBuilder1)
    val singleTop = navOptionsBuilder1.launchSingleTop
    val builder = navOptionsBuilder1.builder
    val restoreState = navOptionsBuilder1.restoreState
    // A popUpTo route takes priority over a popUpTo id: the id is reset to -1 and the route is
    // kept.
    navOptionsBuilder1.popUpToRoute?.let { route ->
        val inclusive = navOptionsBuilder1.inclusive
        val saveState = navOptionsBuilder1.saveState
        builder.popUpToRoute = route
        builder.popUpToId = -1
        builder.popUpToInclusive = inclusive
        builder.popUpToSaveState = saveState
    } ?: run {
        val popUpToId = navOptionsBuilder1.popUpToId
        val inclusive = navOptionsBuilder1.inclusive
        val saveState = navOptionsBuilder1.saveState
        builder.popUpToId = popUpToId
        builder.popUpToRoute = null
        builder.popUpToInclusive = inclusive
        builder.popUpToSaveState = saveState
    }
    return builder.popUpToRoute?.let { route ->
        val inclusive = builder.popUpToInclusive
        val saveState = builder.popUpToSaveState
        val anim = builder.enterAnim
        val anim2 = builder.exitAnim
        val anim3 = builder.popEnterAnim
        val anim4 = builder.popExitAnim
        // The route's id is the hash of its full createRoute string, e.g. route "home" gives
        // createRoute("home").hashCode(), which replaces the -1 set above.
        val hashCode = createRoute(route).hashCode()
        NavOptions(
            singleTop,
            restoreState,
            hashCode,
            inclusive,
            saveState,
            anim,
            anim2,
            anim3,
            anim4
        ).apply {
            this.popUpToRoute = route
        }
    } ?: run {
        val popUpToId = builder.popUpToId
        val inclusive = builder.popUpToInclusive
        val saveState = builder.popUpToSaveState
        val anim = builder.enterAnim
        val anim2 = builder.exitAnim
        val anim3 = builder.popEnterAnim
        val anim4 = builder.popExitAnim
        NavOptions(
            singleTop,
            restoreState,
            popUpToId,
            inclusive,
            saveState,
            anim,
            anim2,
            anim3,
            anim4
        )
    }
}
