/*
 * Suspending alias that returns getHelpLocationSnapshot's result unchanged from the activity.
 */
package com.soltavel.app

internal suspend fun MainActivity.loadHelpLocationSnapshot(): HelpLocation {
    return getHelpLocationSnapshot()
}
