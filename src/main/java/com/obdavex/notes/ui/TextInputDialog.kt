/*
 * Shows a modal dialog with one single-line field, an optional extra slot under it, and Save and
 * Cancel buttons. The text state lives inside the dialog, and only the trimmed result leaves it,
 * through onConfirm.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.obdavex.notes.R

/**
 * One-line text dialog. Save is disabled for blank text, passes the trimmed text to [onConfirm]
 * and then closes through [onDismiss]. [extra] is drawn below the field.
 */
@Composable
fun TextInputDialog(
    title: String,
    initialText: String,
    label: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    extra: (@Composable () -> Unit)? = null,
) {
    val context = LocalContext.current
    // rememberSaveable keeps typed text across configuration changes. initialText is read only
    // when the state is first created, so changing it while the dialog is open has no effect.
    var text by rememberSaveable { mutableStateOf(initialText) }
    // Blankness is judged before trimming: " a " is accepted and saved as "a", while spaces alone
    // keep Save disabled. Tapping outside or pressing Cancel calls onDismiss without onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = { Text(label) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                extra?.invoke()
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(text.trim())
                    onDismiss()
                },
                enabled = text.isNotBlank(),
            ) { Text(context.getString(R.string.save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(context.getString(R.string.cancel)) }
        },
    )
}
