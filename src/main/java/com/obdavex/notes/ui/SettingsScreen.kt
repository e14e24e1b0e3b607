/*
 * Builds the settings page as one scrolling column of sections. Appearance and feature options
 * read the app preferences as lifecycle-aware flows and write back through the prefs setters on
 * each tap, so the screen shows what was stored rather than keeping its own copy. The default
 * model is the exception: it lives in local state seeded from settings.choice() and is saved as it
 * is edited. The avatar picker hands the chosen image to importAvatarImage in a coroutine, sharing
 * the busy and message states with the two avatar buttons.
 */
package com.obdavex.notes.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obdavex.notes.R
import com.obdavex.notes.app
import com.obdavex.notes.settings.ApiSettings
import com.obdavex.notes.settings.AvatarFiles
import com.obdavex.notes.settings.TextSize
import com.obdavex.notes.settings.ThemeMode
import com.obdavex.notes.settings.UiLanguage
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Settings: the API key and default model, templates, appearance (theme, text size, language),
 * the home screen's features, the assistant's avatar and feedback. [navigationIcon] fills the top
 * bar's navigation slot.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    settings: ApiSettings,
    onOpenKeySettings: () -> Unit,
    onOpenTemplates: () -> Unit,
    onOpenFeedback: () -> Unit,
    navigationIcon: @Composable () -> Unit,
) {
    val context = LocalContext.current
    val prefs = context.app.prefs
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED. Each change
    // recomposes the matching radio group or switch.
    val themeMode by prefs.themeMode.collectAsStateWithLifecycle()
    val textSize by prefs.textSize.collectAsStateWithLifecycle()
    val language by prefs.language.collectAsStateWithLifecycle()
    val features by prefs.features.collectAsStateWithLifecycle()
    val models by settings.models.collectAsStateWithLifecycle()
    // Seeded once from settings and not reloaded, so a change saved elsewhere while this screen
    // stays composed is not shown here.
    var choice by remember { mutableStateOf(settings.choice()) }
    val scope = rememberCoroutineScope()
    // Remembered so the same AvatarFiles object serves both the picker result and the reset button
    // across recompositions.
    val avatars = remember { AvatarFiles(context) }
    // Both flags are plain remembered state, so they reset when the screen leaves the composition.
    val avatarBusy = remember { mutableStateOf(false) }
    val avatarMessage = remember { mutableStateOf<String?>(null) }
    // A dismissed picker delivers a null uri, and nothing happens. Otherwise the import runs in
    // the screen's scope, which is cancelled if the screen leaves the composition.
    val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { importAvatarImage(avatarBusy, avatars, context, uri, avatarMessage) }
    }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(context.getString(R.string.settings)) },
            navigationIcon = navigationIcon,
            colors = obdavexTopBarColors(),
        )
    }) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            Heading(R.string.ai_section)
            // hasKey() is read during composition, not collected as a flow, so the subtitle
            // changes only when the screen recomposes.
            Link(
                R.string.key_settings,
                context.getString(if (settings.hasKey()) R.string.key_ready else R.string.key_needed),
                R.drawable.ic_key,
                onOpenKeySettings,
            )
            Column(Modifier.padding(horizontal = 16.dp)) {
                Text(context.getString(R.string.default_model), style = MaterialTheme.typography.titleMedium)
                Text(
                    context.getString(R.string.default_model_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Saved as it changes; like the session model, a blank id is not saved.
                ModelChoiceFields(
                    choice = choice,
                    onChange = {
                        choice = it
                        if (it.model.isNotBlank()) settings.setChoice(it.copy(model = it.model.trim()))
                    },
                    models = models,
                )
                // ConnectionTest receives the settings object itself, not the local choice.
                ConnectionTest(settings)
            }
            Link(R.string.templates, context.getString(R.string.templates_hint), R.drawable.ic_note, onOpenTemplates)

            Heading(R.string.appearance)
            // Each option compares the stored theme with its own mode, so exactly one radio is
            // selected when the stored value is one of these three.
            listOf(
                ThemeMode.SYSTEM to R.string.follow_system,
                ThemeMode.LIGHT to R.string.light_mode,
                ThemeMode.DARK to R.string.dark_mode,
            ).forEach { (mode, label) ->
                Option(context.getString(label), themeMode == mode) { prefs.setThemeMode(mode) }
            }
            // The title and the hint share one Text, joined by a newline in the resource-id Label.
            Label(R.string.text_size, R.string.text_size_hint)
            listOf(
                TextSize.STANDARD to R.string.size_standard,
                TextSize.LARGE to R.string.size_large,
                TextSize.EXTRA_LARGE to R.string.size_extra_large,
                TextSize.LARGEST to R.string.size_largest,
            ).forEach { (size, label) ->
                Option(context.getString(label), textSize == size) { prefs.setTextSize(size) }
            }
            Label(R.string.language)
            // A language's own name for itself, e.g. 中文 and English.
            listOf(
                UiLanguage.SYSTEM to context.getString(R.string.language_auto),
                UiLanguage.ZH to Locale.SIMPLIFIED_CHINESE.getDisplayLanguage(Locale.SIMPLIFIED_CHINESE),
                UiLanguage.EN to Locale.ENGLISH.getDisplayLanguage(Locale.ENGLISH),
            ).forEach { (uiLanguage, label) ->
                Option(label, language == uiLanguage) { prefs.setLanguage(uiLanguage) }
            }

            Heading(R.string.features_section)
            Label(R.string.features_hint)
            // Each switch copies the current features with one flag changed, so the other flag
            // keeps its stored value.
            Toggle(R.string.feature_chat, features.chat) { prefs.setFeatures(features.copy(chat = it)) }
            Toggle(R.string.feature_study, features.study) { prefs.setFeatures(features.copy(study = it)) }

            Heading(R.string.deepseek_avatar)
            Label(R.string.avatar_hint)
            Row(Modifier.padding(horizontal = 8.dp)) {
                // Both avatar buttons are disabled while an import is busy, so a reset cannot run
                // during an import.
                TextButton(
                    onClick = {
                        pickAvatar.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                    enabled = !avatarBusy.value,
                ) { Text(context.getString(R.string.choose_avatar)) }
                // Reset is called directly in the click handler, not in a coroutine, and its
                // notice replaces any earlier avatar message.
                TextButton(
                    onClick = {
                        avatars.reset()
                        avatarMessage.value = context.getString(R.string.avatar_reset)
                    },
                    enabled = !avatarBusy.value,
                ) { Text(context.getString(R.string.restore_default)) }
            }
            // Shown only once a message has been set.
            avatarMessage.value?.let { Label(it) }

            Heading(R.string.about)
            Link(R.string.support_title, context.getString(R.string.support_hint), R.drawable.ic_help, onOpenFeedback)
        }
    }
}

/**
 * Section title in the primary colour, with more space above than below so that sections stand
 * apart.
 */
@Composable
private fun Heading(@StringRes title: Int) {
    Text(
        LocalContext.current.getString(title),
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
    )
}

/**
 * Joins the title and the optional hint with a newline so both render in one small, muted Text; a
 * null hint adds nothing.
 */
@Composable
private fun Label(@StringRes text: Int, @StringRes hint: Int? = null) {
    val context = LocalContext.current
    Label(context.getString(text) + (hint?.let { "\n" + context.getString(it) } ?: ""))
}

/**
 * Shared by both resource labels and the avatar message, so all helper text uses the same padding
 * and style.
 */
@Composable
private fun Label(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * The whole list item is clickable. The icon has no content description, so the headline is what
 * gets read aloud.
 */
@Composable
private fun Link(@StringRes title: Int, subtitle: String, @DrawableRes icon: Int, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(LocalContext.current.getString(title)) },
        supportingContent = { Text(subtitle) },
        leadingContent = { Icon(painterResource(icon), contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/**
 * The RadioButton's onClick is null, so it takes no clicks itself. Instead, selectable on the row
 * handles the tap and reports the radio role, which makes the whole row one target.
 */
@Composable
private fun Option(label: String, selected: Boolean, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(label) },
        leadingContent = { RadioButton(selected = selected, onClick = null) },
        modifier = Modifier.selectable(selected = selected, role = Role.RadioButton, onClick = onClick),
    )
}

/**
 * Follows the same pattern as Option: the Switch has no handler, and toggleable on the row passes
 * the negated value to onChange.
 */
@Composable
private fun Toggle(@StringRes label: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    ListItem(
        headlineContent = { Text(LocalContext.current.getString(label)) },
        trailingContent = { Switch(checked = checked, onCheckedChange = null) },
        modifier = Modifier.toggleable(value = checked, role = Role.Switch, onValueChange = onChange),
    )
}
