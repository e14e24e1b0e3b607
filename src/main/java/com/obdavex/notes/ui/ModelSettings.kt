/*
 * Compose UI for picking an AI model id and reasoning effort, testing the API connection, and
 * overriding the model for one session. ModelChoiceFields holds no choice of its own: it draws a
 * ModelChoice and reports every edit through onChange. SessionModel keeps draft model and effort
 * values in saveable state and passes them into ModelChoiceFields. It writes to app.prefs only on
 * Save or "use default". The helper functions shortModelLabel and effortLevels are shared by both
 * composables.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.platform.testTag
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obdavex.notes.R
import com.obdavex.notes.ai.AiDefaults
import com.obdavex.notes.ai.AiModel
import com.obdavex.notes.ai.ModelChoice
import com.obdavex.notes.app
import com.obdavex.notes.settings.ApiSettings
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Model id field with a picker for the available [models], plus a
 * reasoning-effort toggle that reveals a slider over the model's effort levels.
 */
@Composable
fun ModelChoiceFields(
    choice: ModelChoice,
    onChange: (ModelChoice) -> Unit,
    models: List<AiModel>,
    enabled: Boolean = true,
) {
    val context = LocalContext.current
    // pickerOpen uses plain remember, so the dropdown closes when the activity is recreated.
    // effortVisible uses rememberSaveable, so the slider stays open across configuration changes.
    var pickerOpen by remember { mutableStateOf(false) }
    var effortVisible by rememberSaveable { mutableStateOf(false) }
    OutlinedTextField(
        value = choice.model,
        onValueChange = { onChange(choice.copy(model = it)) },
        modifier = Modifier.fillMaxWidth().testTag("model-id"),
        enabled = enabled,
        singleLine = true,
        label = { Text(context.getString(R.string.model_id)) },
    )
    Box {
        TextButton(
            onClick = { pickerOpen = true },
            enabled = enabled && models.isNotEmpty(),
        ) { Text(context.getString(R.string.available_models)) }
        // Picking a model replaces the whole choice. The effort is reset to the first of that
        // model's levels instead of keeping the previous effort.
        DropdownMenu(expanded = pickerOpen, onDismissRequest = { pickerOpen = false }) {
            models.forEach { model ->
                DropdownMenuItem(
                    text = { Text("${model.name}\n${model.id}") },
                    onClick = {
                        onChange(ModelChoice(model.id, effortLevels(model).first()))
                        pickerOpen = false
                    },
                )
            }
        }
    }
    // selected is null when the typed id matches no listed model. effortLevels then falls back to
    // the default levels, and the text-only note below is not shown.
    val selected = models.firstOrNull { it.id == choice.model }
    val levels = effortLevels(selected)
    // Snap the effort to a level the selected model supports.
    LaunchedEffect(levels, choice.effort) {
        // After onChange supplies a valid effort, the next composition finds it in levels, so the
        // effect does not fire again. Example: a model listing low and high with effort "medium"
        // gets snapped to "low".
        if (choice.effort !in levels) onChange(choice.copy(effort = levels.first()))
    }
    TextButton(
        onClick = { effortVisible = !effortVisible },
        modifier = Modifier.testTag("effort-toggle"),
        enabled = enabled,
    ) {
        // Only the first character is uppercased, so "high" becomes "High" inside the
        // reasoning_effort string.
        val current = choice.effort.replaceFirstChar { it.uppercase() }
        Text(context.getString(R.string.reasoning_effort, current))
    }
    // The slider needs at least two levels, because a single level would leave it the empty range
    // 0..0.
    if (effortVisible && levels.size > 1) {
        // An effort not in levels gives indexOf -1, which is clamped to 0 until the snapping
        // effect runs. With 4 levels the range is 0..3 and steps is 2, giving stops at 0, 1, 2 and
        // 3. Each drag value is rounded and clamped to a valid index.
        Slider(
            value = levels.indexOf(choice.effort).coerceAtLeast(0).toFloat(),
            onValueChange = {
                onChange(choice.copy(effort = levels[
                    it.roundToInt().coerceIn(levels.indices),
                ]))
            },
            modifier = Modifier.testTag("effort-slider"),
            enabled = enabled,
            steps = (levels.size - 2).coerceAtLeast(0),
            valueRange = 0f..levels.lastIndex.toFloat(),
        )
        // SpaceBetween spreads the level labels edge to edge so they roughly line up with the
        // slider stops.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            levels.forEach { level ->
                Text(
                    level.replaceFirstChar { it.uppercase() },
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
    // Models that list input modalities but no image input get a text-only note.
    if (selected != null && selected.inputModalities.isNotEmpty() && "image" !in selected.inputModalities) {
        // A model with an empty modalities list is treated as unknown and shows no note.
        Text(
            context.getString(R.string.text_only_model),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** Compact label, e.g. `deepseek-v4-pro` with effort `High` → `dsvp.high`. */
fun shortModelLabel(choice: ModelChoice): String {
    // If the id lacks the prefix, removePrefix returns it unchanged and the full id is kept. The
    // full id is also kept when the id is exactly the prefix. Empty pieces from doubled dashes are
    // dropped, so "deepseek-v4--pro" still gives "dsvp".
    val base = choice.model.removePrefix("deepseek-")
    val truncated = if (base == choice.model || base.isEmpty()) {
        choice.model
    } else {
        "ds" + base.split('-').filter(String::isNotEmpty).joinToString("") { it.take(1) }
    }
    return "$truncated.${choice.effort.lowercase()}"
}

// Falls back to the default levels when the model is unknown or lists none.
fun effortLevels(model: AiModel?): List<String> = model?.efforts
    ?.distinct()
    ?.ifEmpty { null }
    ?: AiDefaults.EFFORTS

/**
 * The button runs runConnectionTest in a coroutine tied to this composable's lifetime. It passes
 * the two state holders so the test can write the testing flag and the message. A null typedKey is
 * sent as an empty string.
 */
@Composable
fun ConnectionTest(
    settings: ApiSettings,
    typedKey: String? = null,
    enabled: Boolean = true,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both values are kept as MutableState objects rather than delegated properties because
    // runConnectionTest receives and writes them directly.
    val testing = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf<String?>(null) }
    TextButton(
        onClick = {
            // A blank typed key tests the saved key. runConnectionTest clears the previous outcome
            // and holds testing true for the whole attempt.
            scope.launch { runConnectionTest(settings, typedKey.orEmpty(), context, testing, result) }
        },
        modifier = Modifier.testTag("test-connection"),
        enabled = enabled && !testing.value,
    ) {
        Text(
            context.getString(
                if (testing.value) R.string.testing_connection else R.string.test_connection,
            ),
        )
    }
    // Nothing is shown until a test has produced a message.
    result.value?.let { message ->
        Text(
            message,
            modifier = Modifier.testTag("connection-result"),
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // This scope note is shown whether or not a test has run.
    Text(
        context.getString(R.string.connection_scope),
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * The per-session model picker. [lessonId] keys the stored choice; "use default"
 * clears the override back to the default.
 */
@Composable
fun SessionModel(lessonId: Long, busy: Boolean) {
    val context = LocalContext.current
    val app = context.app
    // modelRevision is only a remember key, so a change in it makes the stored choice be read
    // again from prefs.
    val modelRevision by app.prefs.modelRevision.collectAsStateWithLifecycle()
    val models by app.apiSettings.models.collectAsStateWithLifecycle()
    // fallback is rebuilt from the global settings on each composition. Because it is also a key,
    // changing the global model or effort reloads the stored choice.
    val fallback = ModelChoice(app.apiSettings.model(), app.apiSettings.effort())
    val stored = remember(lessonId, modelRevision, fallback) {
        app.prefs.sessionModel(lessonId, fallback)
    }

    var open by rememberSaveable { mutableStateOf(false) }
    // The drafts are keyed on stored, so a new stored value resets them. The button also copies
    // stored into the drafts before opening, so edits from a cancelled dialog are discarded.
    var model by rememberSaveable(stored) { mutableStateOf(stored.model) }
    var effort by rememberSaveable(stored) { mutableStateOf(stored.effort) }
    TextButton(
        onClick = {
            model = stored.model
            effort = stored.effort
            open = true
        },
        enabled = !busy,
        modifier = Modifier
            .testTag("session-model")
            .semantics(mergeDescendants = true) {
                // The visible label is abbreviated, so accessibility services get the full model
                // id and the capitalized effort instead.
                contentDescription = "${stored.model} · ${stored.effort.replaceFirstChar { it.uppercase() }}"
            },
    ) {
        Text(
            text = shortModelLabel(stored),
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
        )
    }
    if (open) {
        // Save writes the trimmed model id and is disabled for a blank id. Dismissing or pressing
        // Cancel closes the dialog without writing anything.
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        app.prefs.setSessionModel(lessonId, ModelChoice(model.trim(), effort))
                        open = false
                    },
                    enabled = model.isNotBlank() && !busy,
                ) { Text(context.getString(R.string.save)) }
            },
            dismissButton = {
                TextButton(onClick = { open = false }) { Text(context.getString(R.string.cancel)) }
            },
            title = { Text(context.getString(R.string.session_model)) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Edits here change only the dialog's drafts until Save is pressed.
                    ModelChoiceFields(
                        choice = ModelChoice(model, effort),
                        onChange = {
                            model = it.model
                            effort = it.effort
                        },
                        models = models,
                        enabled = !busy,
                    )
                    // No typedKey is given, so the test always uses the saved key.
                    ConnectionTest(settings = app.apiSettings, enabled = !busy)
                    // Passing null instead of a ModelChoice removes this lesson's stored override.
                    TextButton(
                        onClick = {
                            app.prefs.setSessionModel(lessonId, null)
                            open = false
                        },
                        enabled = !busy,
                    ) { Text(context.getString(R.string.use_default_model)) }
                }
            },
        )
    }
}
