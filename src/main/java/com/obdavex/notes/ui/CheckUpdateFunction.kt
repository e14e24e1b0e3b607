package com.obdavex.notes.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A no-argument reference bound to viewModel; the receiver must be a SupportViewModel.
 */
internal class CheckUpdateFunction(viewModel: Any?) : FunctionReferenceImpl(0, viewModel, SupportViewModel::class.java, "checkUpdate", "checkUpdate()V", 0), Function0<Unit> {
    override fun invoke() {
        call()
    }

    /**
     * Throws when the receiver is not a SupportViewModel, including when it is null.
     */
    internal fun call() {
        (receiver as SupportViewModel).checkUpdate()
    }
}
