/*
 * A no-argument callback that passes its stored index i to onJump.
 */
package com.obdavex.notes.ui

internal class QuestionJump(
    private val onJump: (Int) -> Unit,
    private val i: Int,
) : () -> Unit {
    override fun invoke() {
        onJump(i)
    }
}
