package app.fenrerix.nativecall

/** What a telemetry post did: DISABLED while native telemetry is switched off, with no events sent. */
enum class PostStatus { DISABLED }

data class PostResult(val status: PostStatus, val count: Int)
