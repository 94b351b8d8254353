/*
 * Requests a checkout URL from a backend function: POSTs an empty JSON object with the caller's
 * bearer token, then returns the url field of the JSON reply.
 */
package com.soltavel.app

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal fun fetchStripeCheckoutUrl(accessToken: String): String {
    // Base address comes from the functions.url system property, else a fixed default.
    val endpoint = URL(System.getProperty("functions.url", "https://alive-backend.example") + "/functions/v1/create-stripe-checkout")
    val connection = endpoint.openConnection() as HttpURLConnection

    return try {
        connection.apply {
            requestMethod = "POST"
            setRequestProperty("Authorization", "Bearer $accessToken")
            setRequestProperty("apikey", "YOUR_SUPABASE_PUBLISHABLE_KEY")
            setRequestProperty("Content-Type", "application/json")
            doOutput = true
        }
        connection.outputStream.use { it.write("{}".toByteArray(Charsets.UTF_8)) }
        val responseCode = connection.responseCode
        // Error replies come from the error stream, which may be null; the error body then becomes
        // the exception message, or a generic one if blank.
        val bodyText = if (responseCode in 200..299) {
            connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } else {
            connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        }
        if (responseCode !in 200..299) throw IllegalStateException(bodyText.ifBlank { "Checkout request failed" })
        JSONObject(bodyText).optString("url").ifBlank { throw IllegalStateException("Checkout URL missing") }
    } finally {
        connection.disconnect()
    }
}
