/*
 * Checks how CrashRecord turns a throwable and its causes into a chain of records whose stack
 * frames share one cap.
 */
package com.obdavex.notes.support

import org.junit.Assert.assertEquals
import org.junit.Test

class CrashRecordTest {
    private fun error(name: String, frames: Int, cause: Throwable? = null) = IllegalStateException(name).apply {
        cause?.let(::initCause)
        // Frame n has class Cn and line n in dir/F.kt, so each frame can be checked by position.
        stackTrace = Array(frames) { StackTraceElement("C$it", "m", "dir/F.kt", it) }
    }

    @Test fun causeChainSharesTheFrameBudget() {
        val record = CrashRecord.from(error("top", 50, error("cause", 30)), "t", maxFrames = 64)
        // The top error keeps all 50 frames, and its cause gets what is left of 64, which is 14.
        assertEquals(listOf(50, 14), record.chain.map { it.frames.size })
        assertEquals(IllegalStateException::class.java.name, record.chain[0].type)
        // Only the file name is kept from dir/F.kt.
        assertEquals(FrameRecord("C1", "m", "F.kt", 1), record.chain[0].frames[1])
    }

    @Test fun loopingChainStops() {
        val a = error("a", 1)
        val b = error("b", 1, a)
        a.initCause(b)
        // a and b cause each other, and the chain stops after both, at 2.
        assertEquals(2, CrashRecord.from(a, "t").chain.size)
    }
}
