/*
 * Shows the notebook store's templates in a lazy list beneath a skill section, and opens an editor
 * or a delete confirmation over the list. Two saveable nullable ids drive both dialogs: editId
 * holds 0L for a new template or the id of the template being edited, and deleteId holds the id
 * awaiting confirmation. Saves and deletes run as coroutines in the screen's composition scope, so
 * a dialog callback only launches the store call and does not wait for it.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.data.NotebookStore
import kotlinx.coroutines.launch

@Composable
fun TemplateScreen(store: NotebookStore, onBack: () -> Unit) {
    val context = LocalContext.current
    // The list can be null as well as empty, and the null case shows neither the empty state nor
    // any rows.
    val templates by rememberStoreValue(store) { it.listTemplates() }
    val scope = rememberCoroutineScope()
    // Null means no editor is open, and rememberSaveable keeps the choice across configuration
    // changes.
    val editId = rememberSaveable { mutableStateOf<Long?>(null) }
    val deleteId = rememberSaveable { mutableStateOf<Long?>(null) }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(context.getString(R.string.templates)) },
            navigationIcon = { ActionIcon(R.drawable.ic_back, context.getString(R.string.back), onBack) },
            actions = {
                TextButton(onClick = { editId.value = 0L }) {
                    // 0L marks a new template, which switches the dialog title to the new-template
                    // string.
                    Text(context.getString(R.string.create))
                }
            },
            colors = obdavexTopBarColors()
        )
    }) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding),
            contentPadding = PaddingValues(vertical = 4.dp)
        ) {
            item { SkillSection(store) }
            if (templates?.isEmpty() == true) {
                item { EmptyState(R.drawable.whale_01_01, context.getString(R.string.templates_empty)) }
            }
            // Rows are keyed by template id, so ids must be unique within the list.
            items(templates ?: emptyList(), key = { it.id }) { template ->
                TemplateItem(template, editId, deleteId, context)
            }
        }
    }
    val editing = editId.value
    if (editing != null) {
        // This is null for a new template, or when no listed template has that id, and then the
        // name and instruction fields start empty and the save receives null.
        val template = templates?.firstOrNull { it.id == editing }
        // Keyed on editing, so opening a different template resets the instruction text instead of
        // keeping the previous draft.
        val instruction = rememberSaveable(editing) { mutableStateOf(template?.let { displayInstruction(it, context) } ?: "") }
        // Confirming with a blank instruction launches no save.
        TextInputDialog(
            title = context.getString(if (editing == 0L) R.string.new_template else R.string.edit_template),
            initialText = template?.let { displayName(it, context) } ?: "",
            label = context.getString(R.string.name),
            onConfirm = { name ->
                if (instruction.value.isNotBlank()) scope.launch { saveTemplateAction(store, template, name, instruction) }
            },
            onDismiss = { editId.value = null },
            extra = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    OutlinedTextField(
                        value = instruction.value,
                        onValueChange = { instruction.value = it },
                        modifier = Modifier.padding(top = 8.dp).testTag("template-instruction"),
                        label = { Text(context.getString(R.string.instruction)) },
                        minLines = 4
                    )
                }
            }
        )
    }
    // The captured id is passed to the delete, and dismissing clears deleteId, which closes the
    // dialog.
    deleteId.value?.let { id ->
        ConfirmDialog(
            title = context.getString(R.string.delete_template_title),
            message = context.getString(R.string.delete_template_body),
            onConfirm = { scope.launch { deleteTemplateAction(store, id) } },
            onDismiss = { deleteId.value = null }
        )
    }
}
