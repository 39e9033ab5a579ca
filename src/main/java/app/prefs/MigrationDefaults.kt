package app.prefs

import java.util.Collections

object MigrationDefaults {
    /**
     * Stands for every key of a preferences file. It is told apart by identity, so it is an
     * instance of its own and no other empty set means "all keys".
     */
    val allKeys: Set<String> = Collections.unmodifiableSet(HashSet<String>())
}
