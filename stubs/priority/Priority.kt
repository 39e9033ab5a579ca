// Stand-in for datatransport's event priority; the ordinal is the stored value.
package priority

enum class Priority { DEFAULT, VERY_LOW, HIGHEST }
