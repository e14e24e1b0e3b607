/*
 * Adapts a receiver into a no-argument callback that calls SupportViewModel.closePreview; the
 * receiver must be a SupportViewModel or the cast fails.
 */
package com.obdavex.notes.ui

internal class ClosePreviewFunction(private val receiver: Any?) : Function0<Unit> {
    override fun invoke() {
        call()
    }

    internal fun call() {
        (receiver as SupportViewModel).closePreview()
    }
}
