/*
 * Reports whether an invite email was sent, plus a reason that may be null.
 */
package com.soltavel.app

data class MonitorInviteResult(
    val emailSent: Boolean,
    val reason: String?,
)
