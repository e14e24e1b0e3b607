package com.obdavex.notes.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A no-argument reference bound to viewModel, so invoking it calls openPreview on that receiver.
 */
internal class OpenPreviewFunction(viewModel: Any?) : FunctionReferenceImpl(0, viewModel, SupportViewModel::class.java, "openPreview", "openPreview()V", 0), Function0<Unit> {
    override fun invoke() {
        call()
    }

    internal fun call() {
        (receiver as SupportViewModel).openPreview()
    }
}
