// Stand-in for Health Connect's record metadata (androidx.health.connect.client.records.metadata).
package androidx.health.connect.client.records.metadata

class DataOrigin(val packageName: String)

/** Health Connect sets the data origin when the record is inserted. */
class Metadata {
    /**
     * Nothing in this stub assigns it after construction.
     */
    var dataOrigin = DataOrigin("")
        internal set

    companion object {
        fun manualEntry() = Metadata()
    }
}
