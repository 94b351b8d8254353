package com.soltavel.app

// Orders alerts newest first; a missing createdAt counts as "".
internal class CreatedAtDescendingComparator : Comparator<Alert> {
    /**
     * Passing b before a sorts descending by plain string comparison, so alerts without createdAt
     * sort last.
     */
    override fun compare(a: Alert, b: Alert): Int = compareValues(b.createdAt ?: "", a.createdAt ?: "")
}
