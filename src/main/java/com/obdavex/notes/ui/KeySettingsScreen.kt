/*
 * Keeps four pieces of screen state: the typed key, hasKey read from ApiSettings, the last status
 * message, and the clear-confirm flag. Saving writes the field through ApiSettings, empties the
 * field and re-reads hasKey. Clearing goes through ConfirmDialog and sets hasKey to false
 * directly. ConnectionTest is recomposed with whatever the field holds at that moment.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.settings.ApiSettings

/**
 * The API key: type and save it, clear it after a confirm, and test it. The test uses the typed
 * key, or the saved one while the field is blank.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KeySettingsScreen(settings: ApiSettings, onBack: () -> Unit) {
    val context = LocalContext.current
    var typed by rememberSaveable { mutableStateOf("") }
    // Plain remember: after a rotation hasKey is read again from settings rather than restored.
    var hasKey by remember { mutableStateOf(settings.hasKey()) }
    // The message is lost on rotation, while typed and clearing survive it through
    // rememberSaveable.
    var message by remember { mutableStateOf<String?>(null) }
    var clearing by rememberSaveable { mutableStateOf(false) }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(context.getString(R.string.key_settings)) },
            navigationIcon = { ActionIcon(R.drawable.ic_back, context.getString(R.string.back), onBack) },
            colors = obdavexTopBarColors(),
        )
    }) { padding ->
        Column(
            Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(context.getString(R.string.key_hero_body))
            Text(context.getString(R.string.api_guide_title), style = MaterialTheme.typography.titleSmall)
            Text(context.getString(R.string.api_guide), style = MaterialTheme.typography.bodySmall)
            Text(
                context.getString(if (hasKey) R.string.key_ready else R.string.key_needed),
                style = MaterialTheme.typography.titleMedium,
            )
            // PasswordVisualTransformation only masks the key as dots on screen; the field's value
            // still holds the plain text.
            OutlinedTextField(
                value = typed,
                onValueChange = { typed = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(context.getString(R.string.enter_key)) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
            )
            Text(context.getString(R.string.key_private), style = MaterialTheme.typography.bodySmall)
            Row {
                // The field is emptied right after saving, so the key no longer sits in screen
                // state. hasKey is re-read from settings rather than set to true, so it reflects
                // what settings reports after saveKey.
                TextButton(
                    onClick = {
                        settings.saveKey(typed)
                        typed = ""
                        hasKey = settings.hasKey()
                        message = context.getString(R.string.key_saved)
                    },
                    enabled = typed.isNotBlank(),
                ) { Text(context.getString(R.string.save)) }
                // The clear button appears only while hasKey is true.
                if (hasKey) {
                    TextButton(onClick = { clearing = true }) { Text(context.getString(R.string.clear_key)) }
                }
            }
            message?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            // Because typed is emptied on save, a test run right after saving gets an empty typed
            // key.
            ConnectionTest(settings, typedKey = typed)
        }
    }
    if (clearing) {
        // Confirming clears through settings and reports it in the message line. Only onDismiss
        // resets the clearing flag.
        ConfirmDialog(
            title = context.getString(R.string.clear_key_title),
            message = context.getString(R.string.clear_key_body),
            onConfirm = {
                settings.clearKey()
                hasKey = false
                message = context.getString(R.string.key_cleared)
            },
            onDismiss = { clearing = false },
        )
    }
}
