package app.download.model

/** The pigeon enums of this API; each travels as its raw number. */
enum class UpdateChannel(val raw: Int) { STABLE(0), NIGHTLY(1), MASTER(2) }

enum class DownloadStatus(val raw: Int) { SUCCESS(0), ERROR(1) }

/** A download's state, as the state callback names it. */
enum class ResultCode(val raw: Int) { STARTED(0), COMPLETED(1), CANCELLED(2) }

/** A log line's level, as the log callback names it. */
enum class StatusCode(val raw: Int) { ERROR(0), WARNING(1), DEBUG(2), INFO(3) }
