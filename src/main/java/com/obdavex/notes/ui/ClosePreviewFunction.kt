package com.obdavex.notes.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver is cast on every call, so a wrong type fails only when invoked.
 */
internal class ClosePreviewFunction(viewModel: Any?) : FunctionReferenceImpl(0, viewModel, SupportViewModel::class.java, "closePreview", "closePreview()V", 0), Function0<Unit> {
    override fun invoke() {
        call()
    }

    internal fun call() {
        (receiver as SupportViewModel).closePreview()
    }
}
