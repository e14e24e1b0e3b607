package com.obdavex.notes.study

/** Which kind of generation is running. */
enum class GenerationOperation {
    /**
     * The default operation of a running generation when none is given.
     */
    TURN,
    SUMMARY,
    TITLE,
}
