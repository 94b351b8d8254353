/*
 * Enumerates the app's two screens, Home and Settings.
 */
package com.soltavel.app

enum class AppScreen {
    Home,
    Settings,
}
