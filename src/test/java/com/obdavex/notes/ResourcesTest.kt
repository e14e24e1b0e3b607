/*
 * Checks under Robolectric that string ids resolve to their English texts, including a formatted
 * string where the argument 2 fills the placeholder of lesson_numbered.
 */
package com.obdavex.notes

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test fun stringsResolveThroughCheckedInIds() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("Obdavex Notes", context.getString(R.string.app_name))
        assertEquals("Lesson 2", context.getString(R.string.lesson_numbered, 2))
    }
}
