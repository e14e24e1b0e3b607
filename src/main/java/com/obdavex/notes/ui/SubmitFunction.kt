package com.obdavex.notes.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A zero-arity reference to submit, so invoke takes no arguments and returns Unit.
 */
internal class SubmitFunction(viewModel: Any?) : FunctionReferenceImpl(0, viewModel, SupportViewModel::class.java, "submit", "submit()V", 0), Function0<Unit> {
    override fun invoke() {
        call()
    }

    internal fun call() {
        (receiver as SupportViewModel).submit()
    }
}
