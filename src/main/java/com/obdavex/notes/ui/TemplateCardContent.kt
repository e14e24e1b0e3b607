/*
 * Draws one template card: an icon badge, the name, a short summary and a delete button. The class
 * is itself a composable lambda, so an instance can be passed wherever card content is expected.
 * It reads the template and writes only deletingId, through TemplateDeleteClick. Pressing delete
 * removes nothing; it only records this template's id.
 */
package com.obdavex.notes.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.data.Template

internal class TemplateCardContent(
    private val template: Template,
    private val deletingId: MutableState<Long?>,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
                modifier = Modifier.padding(start = 14.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
        ) {
            // Skill templates get the sparkle icon and all others the pencil; the badge accent is
            // chosen from the template id.
            IconBadge(
                    if (template.isSkill) R.drawable.ic_sparkle else R.drawable.ic_pencil,
                    Accent.of(template.id),
            )
            Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
            ) {
                Text(
                        text = displayName(template, context),
                        style = MaterialTheme.typography.titleMedium,
                )
                // Prefix for the summary line: a label and separator for the guided built-in, the
                // source and a line break for a skill, and nothing for anything else.
                val subtitle =
                    when {
                        // This case is checked before isSkill, so a template that matches both
                        // shows the built-in label.
                        template.source == "builtin:guided" ->
                            context.getString(R.string.template_builtin) + " · "
                        template.isSkill ->
                            context.getString(R.string.template_skill,
                                    template.source!!.removePrefix("https://raw.githubusercontent.com/")
                            ) + "\n"
                        else -> ""
                    }
                // Only the instruction is cut to 60 characters; the prefix is added afterwards and
                // is never shortened.
                Text(
                        text = subtitle + displayInstruction(template, context).take(60),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The click only stores this template's id in deletingId; the button text uses the
            // theme's error color.
            TextButton(
                    onClick = TemplateDeleteClick(template, deletingId),
                    colors =
                    ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                    content = { DeleteButtonText(context)(this) },
            )
        }
    }
}
