package com.obdavex.notes.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The bound receiver must be a SupportViewModel, or discard fails at the cast.
 */
internal class DiscardFunction(viewModel: Any?) : FunctionReferenceImpl(0, viewModel, SupportViewModel::class.java, "discard", "discard()V", 0), Function0<Unit> {
    override fun invoke() {
        call()
    }

    internal fun call() {
        (receiver as SupportViewModel).discard()
    }
}
