/*
 * Lets the user paste a link, fetch a skill from it and install that skill after a preview. The
 * fetch button launches installSkill with the url, busy, message and preview states. The dialog
 * appears whenever preview is non-null, and its confirm button clears the preview and launches
 * saveSkill. busy, message and preview live only in remember, while the url uses rememberSaveable
 * and so survives configuration changes.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.data.NotebookStore
import com.obdavex.notes.settings.SkillImport
import kotlinx.coroutines.launch

/** A skill from a GitHub link: fetch shows a preview ([installSkill]); install saves it as a template ([saveSkill]). */
@Composable
fun SkillSection(store: NotebookStore) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The value is a String, so rememberSaveable can store it in saved instance state without a
    // custom saver.
    val url = rememberSaveable { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    // Null hides the dialog; any non-null skill opens it with that skill's details.
    val preview = remember { mutableStateOf<SkillImport.Skill?>(null) }
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(context.getString(R.string.skill_title), style = MaterialTheme.typography.titleMedium)
        Text(
            context.getString(R.string.skill_explain),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        OutlinedTextField(
            value = url.value,
            onValueChange = { url.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(context.getString(R.string.skill_url)) },
            placeholder = { Text(context.getString(R.string.skill_url_hint)) },
            singleLine = true,
        )
        // Enabled only when not busy and when the link has non-blank text. The label switches to
        // the fetching text while busy.
        TextButton(
            onClick = { scope.launch { installSkill(context, busy, message, url, preview) } },
            enabled = !busy.value && url.value.isNotBlank(),
        ) { Text(context.getString(if (busy.value) R.string.skill_fetching else R.string.skill_fetch)) }
        // Shows the latest message below the button; null shows nothing.
        message.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
    // Dismissing the dialog, cancelling or confirming each set preview to null, which closes it.
    preview.value?.let { skill ->
        AlertDialog(
            onDismissRequest = { preview.value = null },
            title = { Text(context.getString(R.string.skill_preview_title)) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(skill.name, style = MaterialTheme.typography.titleMedium)
                    // An empty description is omitted, but a blank, non-empty one is still shown.
                    if (skill.description.isNotEmpty()) Text(skill.description)
                    Text(context.getString(R.string.skill_source), style = MaterialTheme.typography.labelMedium)
                    Text(skill.url, style = MaterialTheme.typography.bodySmall)
                    Text(context.getString(R.string.skill_text_only), style = MaterialTheme.typography.bodySmall)
                    // The full instruction is shown last. The surrounding column scrolls, so a
                    // long instruction stays reachable inside the dialog.
                    Text(skill.instruction)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    preview.value = null
                    scope.launch { saveSkill(store, skill, context, message, url) }
                }) { Text(context.getString(R.string.skill_install)) }
            },
            dismissButton = {
                TextButton(onClick = { preview.value = null }) { Text(context.getString(R.string.cancel)) }
            },
        )
    }
}
