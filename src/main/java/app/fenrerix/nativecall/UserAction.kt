package app.fenrerix.nativecall

/** What the user asked for through a call notification. ANSWER must stay at ordinal 2. */
enum class UserAction {
    OPEN,
    FULLSCREEN,
    ANSWER,
    DECLINE,
    UNKNOWN;

    companion object {
        /** Maps a notification_action extra, trimmed and case-insensitive; anything else is UNKNOWN. */
        @JvmStatic
        fun fromAction(value: String?): UserAction = when (value?.trim()?.lowercase()) {
            "answer", "answer_call" -> ANSWER
            "decline", "decline_call" -> DECLINE
            "open" -> OPEN
            "fullscreen" -> FULLSCREEN
            else -> UNKNOWN
        }
    }
}
