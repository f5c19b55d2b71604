package com.pribevel.utils.extensions

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.pribevel.utils.AppUtils

/*
 * Each helper acts only while currentDestinationId is the current destination, so a second tap
 * after navigation has started is ignored instead of crashing.
 */

private fun Fragment.navControllerAt(currentDestinationId: Int): NavController? {
    val navController = findNavController()
    return if (navController.currentDestination?.id == currentDestinationId) navController else null
}

fun Fragment.navigate(action: NavDirections, currentDestinationId: Int) {
    navControllerAt(currentDestinationId)?.navigate(action)
}

fun Fragment.navigateTo(directions: NavDirections, currentDestinationId: Int) {
    navControllerAt(currentDestinationId)?.navigate(directions)
}

fun Fragment.navigateToDirections(directions: NavDirections, currentDestinationId: Int) {
    navControllerAt(currentDestinationId)?.navigate(directions)
}

fun Fragment.navigateGlobal(@IdRes actionId: Int, currentDestinationId: Int, args: Bundle) {
    navControllerAt(currentDestinationId)?.navigate(actionId, args)
}

fun Fragment.navigateToDestination(
    @IdRes destinationId: Int,
    currentDestinationId: Int,
    args: Bundle?,
    navOptions: NavOptions
) {
    navControllerAt(currentDestinationId)?.navigate(destinationId, args, navOptions)
}

/**
 * Shows message as a toast while this screen is the current destination.
 */
fun Fragment.safeNavigate(message: String, currentDestinationId: Int) {
    if (navControllerAt(currentDestinationId) != null) AppUtils.showToast(context, message)
}

/**
 * Navigates with actionId, passing hintsLeft as the "hintsLeft" argument.
 */
fun Fragment.safeNavigateAction(@IdRes actionId: Int, currentDestinationId: Int, hintsLeft: Int) {
    navControllerAt(currentDestinationId)?.navigate(actionId, bundleOf("hintsLeft" to hintsLeft))
}
