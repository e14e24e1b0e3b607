/*
 * Checks pure text helpers: FeedbackPreview splitting a JSON payload into description and indented
 * diagnostics for sharing, and ReviewDefaults taking title and summary from first lines.
 */
package com.obdavex.notes.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FeedbackPreviewTest {
    @Test fun previewSplitsDescriptionAndDiagnostics() {
        val preview = FeedbackPreview.from("id", """{"description":"It broke","diagnostics":{"app":"1.0"}}""")
        assertEquals("It broke\n\nDiagnostics\n{\n    \"app\": \"1.0\"\n}", preview.shareText("Diagnostics"))
        val plain = FeedbackPreview.from("id", """{"description":"Hi","diagnostics":null}""")
        assertNull(plain.diagnostics)
        assertEquals("Hi", plain.shareText("Diagnostics"))
    }

    @Test fun reviewDefaultsTakeFirstLines() {
        assertEquals("Why?" to "Because", ReviewDefaults.fromAssistantReply("Why?\nMore", 1, "Because\nmore", "Reply"))
        // A blank first line falls back to the label, and an empty reply gives an empty summary.
        assertEquals("Reply" to "", ReviewDefaults.fromAssistantReply(" \nx", 1, "", "Reply"))
        assertEquals("Note" to "\nbody", ReviewDefaults.fromNote("\nbody", "Note"))
    }
}
