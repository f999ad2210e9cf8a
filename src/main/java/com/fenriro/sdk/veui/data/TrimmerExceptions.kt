package com.fenriro.sdk.veui.data

/** The session's folder has no room for the videos. */
class NoSpaceLeftException(message: String? = null) : Exception(message)

/** The videos together are shorter or longer than the editor accepts. */
class OutOfRangeDurationException(val durationMs: Long) : Exception("Total duration $durationMs ms is out of range")

/** A video is shorter than the trimmer accepts. */
class NotEnoughDurationException(val durationMs: Long) : Exception("Video of $durationMs ms is too short")

/** The trimmer's task was stopped before it finished. */
class StoppedTrimmerTaskException : Exception()
