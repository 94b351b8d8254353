// Stand-in for the app's backend (auth, REST tables and edge functions), which can't be had here: an HTTP
// server on 127.0.0.1 with a free port that serves only what the app sends, rows kept in memory as JSON,
// seeded from backend-seed.json.
package com.soltavel.app

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class BackendStandIn {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"
    private val seed = Json.parseToJsonElement(javaClass.getResource("/backend-seed.json")!!.readText()).jsonObject
    private val accounts = seed.getValue("accounts").jsonArray.map { it.jsonObject }
    private val tables = seed.getValue("tables").jsonObject.mapValuesTo(mutableMapOf()) { (_, rows) ->
        rows.jsonArray.mapTo(mutableListOf()) { it.jsonObject }
    }
    private val accessTokens = mutableMapOf<String, JsonObject>()
    private val refreshTokens = mutableMapOf<String, JsonObject>()

    init {
        server.createContext("/auth/v1/token") { respond(it, ::token) }
        server.createContext("/rest/v1/") { respond(it, ::rest) }
        server.createContext("/functions/v1/") { respond(it, ::function) }
        server.start()
    }

    @Synchronized
    fun rows(table: String): List<JsonObject> = tables[table].orEmpty().toList()

    @Synchronized
    private fun respond(exchange: HttpExchange, handler: (HttpExchange, JsonElement?) -> Pair<Int, String>) {
        val text = exchange.requestBody.readBytes().decodeToString()
        val (code, body) = handler(exchange, if (text.isBlank()) null else Json.parseToJsonElement(text))
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun query(exchange: HttpExchange): List<Pair<String, String>> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.map {
            URLDecoder.decode(it.substringBefore("="), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter("="), Charsets.UTF_8)
        }

    private fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.content

    /** Password sign-in against the seeded accounts, and refresh; each gives a new session. */
    private fun token(exchange: HttpExchange, body: JsonElement?): Pair<Int, String> {
        val request = body?.jsonObject ?: JsonObject(emptyMap())
        val account = when (query(exchange).toMap()["grant_type"]) {
            "password" -> accounts.find { it.text("email") == request.text("email") && it.text("password") == request.text("password") }
            "refresh_token" -> refreshTokens.remove(request.text("refresh_token"))
            else -> null
        } ?: return 400 to """{"error":"invalid_grant","error_description":"Invalid login credentials"}"""
        val accessToken = UUID.randomUUID().toString()
        val refreshToken = UUID.randomUUID().toString()
        accessTokens[accessToken] = account
        refreshTokens[refreshToken] = account
        // expires_in says 3600 seconds, but access tokens here never expire, while real ones stop
        // working once that time has passed.
        return 200 to """{"access_token":"$accessToken","token_type":"bearer","expires_in":3600,""" +
            """"refresh_token":"$refreshToken","user":{"id":"${account.text("id")}","aud":"authenticated","email":"${account.text("email")}"}}"""
    }

    /** GET with eq filters and limit; POST insert or upsert; PATCH with eq filters. */
    private fun rest(exchange: HttpExchange, body: JsonElement?): Pair<Int, String> {
        // An unknown table is made empty on the spot, where a real server would answer with an
        // error.
        val table = tables.getOrPut(exchange.requestURI.path.removePrefix("/rest/v1/")) { mutableListOf() }
        val params = query(exchange)
        val options = params.toMap()
        // Only eq. filters count; other operators, select, order and offset are ignored here,
        // while the real query syntax applies them.
        val filters = params.filter { it.second.startsWith("eq.") }.map { it.first to it.second.removePrefix("eq.") }
        val matching = { row: JsonObject -> filters.all { (column, value) -> row.text(column) == value } }
        when (exchange.requestMethod) {
            "GET" -> {
                val limit = options["limit"]?.toInt() ?: Int.MAX_VALUE
                return 200 to JsonArray(table.filter(matching).take(limit)).toString()
            }
            "POST" -> {
                val merge = exchange.requestHeaders["Prefer"].orEmpty().any { "resolution=merge-duplicates" in it }
                val conflictColumns = (options["on_conflict"] ?: "id").split(",")
                val rows = if (body is JsonArray) body.map { it.jsonObject } else listOf(body!!.jsonObject)
                for (row in rows) {
                    val index = if (merge) table.indexOfFirst { old -> conflictColumns.all { old[it] == row[it] } } else -1
                    if (index >= 0) {
                        table[index] = JsonObject(table[index] + row)
                    } else {
                        val defaults = mapOf("id" to JsonPrimitive(UUID.randomUUID().toString()), "created_at" to JsonPrimitive(Instant.now().toString()))
                        table += JsonObject(defaults + row)
                    }
                }
                // Always an empty body, even when Prefer asks for return=representation, which
                // makes a real server send the stored rows back.
                return 201 to ""
            }
            "PATCH" -> {
                table.replaceAll { row -> if (matching(row)) JsonObject(row + body!!.jsonObject) else row }
                // Also empty when Prefer asks for the changed rows back.
                return 204 to ""
            }
            else -> return 405 to """{"message":"Method not allowed"}"""
        }
    }

    /** Edge functions answer a signed-in caller with a URL made for that user. */
    private fun function(exchange: HttpExchange, body: JsonElement?): Pair<Int, String> {
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        val userId = accessTokens[token]?.text("id") ?: return 401 to """{"error":"Not signed in"}"""
        return when (exchange.requestURI.path.removePrefix("/functions/v1/")) {
            "create-stripe-checkout" -> 200 to """{"url":"$url/checkout?user=$userId"}"""
            "oura-connect" -> {
                val memberId = body?.jsonObject?.text("monitored_member_id")
                    ?: return 400 to """{"error":"monitored_member_id is required"}"""
                200 to """{"url":"$url/oura/authorize?user=$userId&member=$memberId"}"""
            }
            else -> 404 to """{"error":"No such function"}"""
        }
    }
}
