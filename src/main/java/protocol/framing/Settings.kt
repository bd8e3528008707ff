package protocol.framing

/**
 * Holds up to 10 setting values indexed by id, together with a flag for each id that has been set.
 * Getters return a default value for settings that are not set.
 */
class Settings {
    /**
     * Bit i set means values[i] holds a stored value; set(4, 100) turns on bit 4, giving 16.
     */
    private var presentFlags = 0
    private val values = IntArray(10)

    fun isSet(id: Int): Boolean {
        return (presentFlags and (1 shl id)) != 0
    }

    /**
     * Does not check isSet, so an unset id reads 0; ids outside 0..9 throw.
     */
    fun valueAt(id: Int): Int {
        return values[id]
    }

    /** Returns the value of setting 1, or -1 if it is not set. */
    val headerTableSize: Int
        get() = if ((presentFlags and (1 shl 1)) != 0) {
            values[1]
        } else {
            -1
        }

    val maxConcurrentStreams: Int
        get() = if ((presentFlags and (1 shl 4)) != 0) {
            values[4]
        } else {
            Int.MAX_VALUE
        }

    /**
     * The caller supplies the fallback used when setting 5 is unset.
     */
    fun getMaxFrameSize(defaultValue: Int): Int {
        return if ((presentFlags and (1 shl 5)) != 0) {
            values[5]
        } else {
            defaultValue
        }
    }

    /** Returns the initial window size, or 65535 if it is not set.  */
    val initialWindowSize: Int
        get() = if ((presentFlags and (1 shl 7)) != 0) {
            values[7]
        } else {
            65535
        }

    /** Stores [value] for [id] and marks it as set; ids outside the table are ignored. */
    operator fun set(id: Int, value: Int): Settings {
        // Both writes are skipped for ids outside 0..9, so presentFlags never gets bits above 9.
        if (id in values.indices) {
            presentFlags = presentFlags or (1 shl id)
            values[id] = value
        }
        return this
    }

    /**
     * Only ids set in other are copied, overwriting ours; all other ids keep their values.
     */
    fun merge(other: Settings) {
        for (i in 0 until 10) {
            if (other.isSet(i)) {
                set(i, other.valueAt(i))
            }
        }
    }

    fun size(): Int {
        // Counts set ids; with ids 1 and 7 set this gives 2.
        return Integer.bitCount(presentFlags)
    }

    companion object
}
