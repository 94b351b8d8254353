/*
 * Bundles connection state, an optional member, last data time and two watcher flags.
 */
package com.soltavel.app

data class MonitoredStatus(
    val connection: MonitorConnection,
    val member: MonitoredMember?,
    val lastDataReceivedAt: String?,
    val watcherHasAcceptedYou: Boolean = false,
    val watcherPendingYou: Boolean = false
)
