/*
 * Builds one shared Supabase client when the object is first used, with auth sessions persisted
 * and refreshed and Postgrest for table queries.
 */
package com.soltavel.app

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.gotrue.Auth
import io.github.jan.supabase.postgrest.Postgrest

object SupabaseManager {
    /**
     * Taken from the JVM system property supabase.url when set, otherwise the default.
     */
    val SUPABASE_URL: String = System.getProperty("supabase.url", "https://backend.example")
    const val SUPABASE_ANON_KEY = "YOUR_SUPABASE_ANON_KEY"

    val client: SupabaseClient = createSupabaseClient(
        supabaseUrl = SUPABASE_URL,
        supabaseKey = SUPABASE_ANON_KEY
    ) {
        install(Auth) {
            autoLoadFromStorage = true
            autoSaveToStorage = true
            alwaysAutoRefresh = true
        }
        install(Postgrest)
    }
}
