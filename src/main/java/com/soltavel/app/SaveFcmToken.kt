/*
 * Passes the token to saveToken; a null token throws NullPointerException.
 */
package com.soltavel.app

internal suspend fun MainActivity.saveFcmToken(userId: String, token: String?) {
    saveToken(userId, token!!)
}
