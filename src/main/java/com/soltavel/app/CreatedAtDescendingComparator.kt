package com.soltavel.app

import kotlin.comparisons.compareValues

// Orders alerts newest first; a missing createdAt counts as "".
internal class CreatedAtDescendingComparator<T> : Comparator<T> {
    /**
     * Passing b before a sorts descending by plain string comparison, so alerts without createdAt
     * sort last.
     */
    override fun compare(a: T, b: T): Int = compareValues((b as Alert).createdAt ?: "", (a as Alert).createdAt ?: "")
}
