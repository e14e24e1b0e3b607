/*
 * Builds a two-button AlertDialog with confirm and cancel labels from string resources. Confirm,
 * cancel and tapping outside all end in onDismiss, so the caller only has to reset its visibility
 * state there.
 */
package com.obdavex.notes.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.obdavex.notes.R

/** Asks before an action; confirming runs [onConfirm] and then closes through [onDismiss]. */
@Composable
fun ConfirmDialog(title: String, message: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = {
                onConfirm()
                onDismiss()
            }) { Text(context.getString(R.string.confirm)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(context.getString(R.string.cancel)) }
        },
    )
}
