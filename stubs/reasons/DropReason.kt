// Stand-in for datatransport's reasons a log event was dropped, with their stored numbers (the
// misspelt INVALID_PAYLOD is the library's own name).
package reasons

enum class DropReason(val number: Int) {
    REASON_UNKNOWN(0), MESSAGE_TOO_OLD(1), CACHE_FULL(2), PAYLOAD_TOO_BIG(3), MAX_RETRIES_REACHED(4), INVALID_PAYLOD(5), SERVER_ERROR(6)
}
