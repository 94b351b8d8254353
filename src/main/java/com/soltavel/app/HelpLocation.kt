/*
 * Pairs a coordinate with a maps link as plain, non-serializable data.
 */
package com.soltavel.app

data class HelpLocation(
    val latitude: Double,
    val longitude: Double,
    val mapsUrl: String
)
