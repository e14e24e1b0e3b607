/*
 * Adapts a receiver into a no-argument callback that calls SupportViewModel.submit; the receiver
 * must be a SupportViewModel or the cast fails.
 */
package com.obdavex.notes.ui

internal class SubmitFunction(private val receiver: Any?) : Function0<Unit> {
    override fun invoke() {
        call()
    }

    internal fun call() {
        (receiver as SupportViewModel).submit()
    }
}
