/*
 * Carries an app update prompt; version and APK URL may be null.
 */
package com.soltavel.app

data class UpdateRequirement(
    val latestVersionName: String?,
    val apkUrl: String?,
    val message: String
)
