/*
 * Requests a connect URL for a wearable provider from a backend function: maps the provider to a
 * function name, POSTs the monitored member's id with the caller's bearer token, and returns the
 * url field of the JSON reply.
 */
package com.soltavel.app

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal fun fetchWearableConnectUrl(
    provider: String,
    accessToken: String,
    currentMember: MonitoredMember
): String {
    // Only "oura" is mapped; any other provider throws before a connection is opened.
    val functionName = when (provider) {
        "oura" -> "oura-connect"
        else -> throw IllegalArgumentException("Unsupported wearable provider for MVP")
    }
    val endpoint = URL(System.getProperty("functions.url", "https://alive-backend.example") + "/functions/v1/$functionName")
    val connection = endpoint.openConnection() as HttpURLConnection

    return try {
        connection.apply {
            requestMethod = "POST"
            setRequestProperty("Authorization", "Bearer $accessToken")
            setRequestProperty("apikey", "YOUR_SUPABASE_PUBLISHABLE_KEY")
            setRequestProperty("Content-Type", "application/json")
            doOutput = true
        }
        // Body carries only the member id under monitored_member_id.
        val payload = JSONObject()
            .put("monitored_member_id", currentMember.id)
            .toString()
        connection.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
        val responseCode = connection.responseCode
        val bodyText = if (responseCode in 200..299) {
            connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } else {
            connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        }
        // Non-2xx replies throw with the error body as message, or a generic one when blank; a
        // blank url also throws.
        if (responseCode !in 200..299) throw IllegalStateException(bodyText.ifBlank { "Connect request failed" })
        JSONObject(bodyText).optString("url").ifBlank { throw IllegalStateException("Connect URL missing") }
    } finally {
        connection.disconnect()
    }
}
