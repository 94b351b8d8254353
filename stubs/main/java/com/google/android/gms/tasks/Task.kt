// Stand-in for Google Play services' Task, not served here: a task that has already succeeded.
package com.google.android.gms.tasks

class Task<T>(private val result: T) {
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        // Called at once, synchronously, unlike Play services.
        listener(result)
        return this
    }
}
