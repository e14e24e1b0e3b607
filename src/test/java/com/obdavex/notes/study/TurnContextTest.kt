/*
 * Checks that TurnContext survives a JSON round trip with its version field, and that other
 * versions are refused.
 */
package com.obdavex.notes.study

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class TurnContextTest {
    @Test fun jsonRoundTripKeepsVersionAndKnowledge() {
        val context = TurnContext(scratchpad = "s", knowledge = listOf(KnowledgeContext(1, 2, 3, 4, "A / B", "text")))
        val json = context.toJson()
        assertTrue(json.contains("\"version\":1"))
        assertEquals(context, TurnContext.fromJson(json))
        // An empty object gives back the shared EMPTY instance itself, not just an equal value.
        assertSame(TurnContext.EMPTY, TurnContext.fromJson("{}"))
        // null input reads as empty.
        assertTrue(TurnContext.fromJson(null).isEmpty)
    }

    @Test fun otherVersionsAreRefused() {
        // Version 2 throws instead of being read.
        assertThrows(IllegalArgumentException::class.java) { TurnContext.fromJson("{\"version\":2}") }
    }
}
