/*
 * Adapts a receiver into a no-argument callback that calls SupportViewModel.openPreview; the
 * receiver must be a SupportViewModel or the cast fails.
 */
package com.obdavex.notes.ui

internal class OpenPreviewFunction(private val receiver: Any?) : Function0<Unit> {
    override fun invoke() {
        call()
    }

    internal fun call() {
        (receiver as SupportViewModel).openPreview()
    }
}
