/*
 * Draws a review record as an outlined card. The status chips are built from every ReviewStatus
 * entry, and the chip matching record.status is selected. Tapping any chip passes that status to
 * onToggleMastered, which leaves the decision to the caller. The source button appears only when
 * the record has a source entry id; edit and delete are plain callbacks.
 */
package com.obdavex.notes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import com.obdavex.notes.data.ReviewRecord
import com.obdavex.notes.data.ReviewStatus

/** One review card: its title, summary and status, with edit, delete and (when it has one) source. */
@Composable
fun ReviewRecordCard(
    record: ReviewRecord,
    onToggleMastered: (ReviewStatus) -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onOpenSource: () -> Unit,
) {
    val context = LocalContext.current
    OutlinedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(record.title, style = MaterialTheme.typography.titleMedium)
            // A blank summary is skipped rather than adding an empty text with its spacing between
            // the title and the chips.
            if (record.summary.isNotBlank()) Text(record.summary, style = MaterialTheme.typography.bodyMedium)
            // The chips wrap onto the next line on a narrow screen, each label whole.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ReviewStatus.entries.forEach { status ->
                    val label = when (status) {
                        ReviewStatus.PENDING -> R.string.status_pending
                        ReviewStatus.CONFUSED -> R.string.status_confused
                        ReviewStatus.UNDERSTOOD -> R.string.status_understood
                    }
                    // Tapping the chip that is already selected still calls onToggleMastered with
                    // the same status.
                    FilterChip(record.status == status, { onToggleMastered(status) }, { Text(context.getString(label)) })
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A card added by hand has no source to open.
                if (record.sourceEntryId != null) TextButton(onOpenSource) { Text(context.getString(R.string.review_source)) }
                else Text(context.getString(R.string.review_manual), style = MaterialTheme.typography.bodySmall)
                // Edit and delete are always shown, after either the source button or the manual
                // note.
                TextButton(onEdit) { Text(context.getString(R.string.edit)) }
                TextButton(onDelete) { Text(context.getString(R.string.delete_review_record)) }
            }
        }
    }
}
