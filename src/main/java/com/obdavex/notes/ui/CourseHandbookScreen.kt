/*
 * Renders a course notebook's handbook as a Compose screen. The screen is driven by the view
 * model's data, draft, editing, busy and error flows, and switches between a sectioned reader and
 * a Markdown text field. One reader list state is shared by the outline dialog, the bookmark
 * dialog and the effect that jumps to a requested section. Imports go through the system document
 * picker, and deletion goes through a confirmation dialog. MarkdownContent splits a Markdown
 * string with markdownBlocks, then sorts each plain block's lines into headings and paragraphs.
 */
package com.obdavex.notes.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obdavex.notes.R
import com.obdavex.notes.data.NotebookKind
import com.obdavex.notes.study.CourseHandbookViewModel

@Composable fun CourseHandbookScreen(vm: CourseHandbookViewModel, sectionId: Long?, onBack: () -> Unit) {
    val context=LocalContext.current
    // The State object for data is kept as well as its delegated value, so the reader items are
    // handed the State itself rather than a snapshot.
    val dataState=vm.data.collectAsStateWithLifecycle();val data by dataState; val draft by vm.draft.collectAsStateWithLifecycle(); val editing by vm.editing.collectAsStateWithLifecycle(); val busy by vm.busy.collectAsStateWithLifecycle(); val error by vm.error.collectAsStateWithLifecycle()
    // The dialog flags use rememberSaveable, so an open dialog survives configuration changes; the
    // outline and bookmark holders are kept as MutableState objects so that dialog items can be
    // given them.
    val outline=rememberSaveable{mutableStateOf(false)};var showOutline by outline;val bookmarksOpen=rememberSaveable{mutableStateOf(false)};var showBookmarks by bookmarksOpen;var confirmDelete by rememberSaveable{mutableStateOf(false)}
    val list=rememberLazyListState();val scope=rememberCoroutineScope();val sections=data?.sections.orEmpty();val ids=sections.map{it.id}
    // This reruns when the requested id or the list of section ids changes, so a jump asked for
    // before the data loads happens once the sections arrive. A null or unknown id leaves the
    // scroll position alone. For example, ids [7, 9, 12] with sectionId 9 scroll to item 1.
    LaunchedEffect(sectionId,ids){ sections.indexOfFirst{s->sectionId!=null&&s.id==sectionId}.takeIf{it>=0}?.let{list.scrollToItem(it)} }
    val importer=rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()){it?.let(vm::import)}
    // Outline and bookmark actions are hidden while editing, and the outline is disabled when
    // there are no sections.
    Scaffold(topBar={TopAppBar(title={Text(context.getString(R.string.course_handbook))},navigationIcon={ActionIcon(R.drawable.ic_back,context.getString(R.string.back),onBack)},actions={ if(!editing){TextButton(onClick={showOutline=true},enabled=sections.isNotEmpty()){Text(context.getString(R.string.document_outline))};TextButton(onClick={showBookmarks=true}){Text(context.getString(R.string.document_bookmarks))} };},colors=obdavexTopBarColors())}) { pad->
        Column(Modifier.padding(pad).fillMaxSize().padding(horizontal=16.dp)){
            val book=data?:return@Column Text(context.getString(R.string.loading))
            // A missing notebook has a null kind, so it shows the deleted message just as a
            // non-COURSE notebook does.
            if(book.notebook?.kind!=NotebookKind.COURSE||vm.notebookId==-2L)return@Column Text(context.getString(R.string.lesson_deleted))
            error?.let{Text(it,color=MaterialTheme.colorScheme.error,modifier=Modifier.testTag("document-error"))}
            // The knowledge toggle appears only outside edit mode and only once a document exists.
            if(!editing){ val document=book.document; if(document!=null)Row(verticalAlignment=Alignment.Top){ Checkbox(document.enabled,vm::setEnabled); Text(context.getString(R.string.use_course_knowledge),Modifier.padding(top=12.dp)) }}
            Row(verticalAlignment=Alignment.Top,horizontalArrangement=Arrangement.spacedBy(8.dp)){
                // Every action is disabled while busy. Delete appears only when a stored document
                // exists.
                if(editing){TextButton(onClick=vm::save,modifier=Modifier.testTag("save-document"),enabled=!busy){Text(context.getString(R.string.save))};TextButton(onClick=vm::cancelEdit,enabled=!busy){Text(context.getString(R.string.cancel))}}
                else{TextButton(onClick=vm::edit,modifier=Modifier.testTag("edit-document"),enabled=!busy){Text(context.getString(R.string.edit))};TextButton(onClick={importer.launch(arrayOf("text/*","application/octet-stream"))},enabled=!busy){Text(context.getString(R.string.document_import))};if(book.document!=null)TextButton(onClick={confirmDelete=true},enabled=!busy){Text(context.getString(R.string.delete))}}
            }
                // The field fills the remaining height through weight, and a null draft shows as
                // empty text.
                if(editing){Text(context.getString(R.string.document_format),style=MaterialTheme.typography.bodySmall);OutlinedTextField(value=draft.orEmpty(),onValueChange=vm::setDraft,enabled=!busy,label={Text("Markdown")},modifier=Modifier.fillMaxWidth().weight(1f).testTag("document-input"))}
                else if(sections.isEmpty())Text(context.getString(R.string.document_empty))
                else LazyColumn(state=list,verticalArrangement=Arrangement.spacedBy(16.dp),modifier=Modifier.weight(1f).testTag("document-reader")){items(sections.size,{sections[it].id},itemContent=SectionListItem(sections,vm,context,dataState))}
            }
        }
        // Each section is one reader item at its ordinal, which is its place in sections.
        if(showOutline)AlertDialog(onDismissRequest={showOutline=false},confirmButton={TextButton(onClick={showOutline=false}){Text(context.getString(R.string.dismiss))}},title={Text(context.getString(R.string.document_outline))},text={LazyColumn{items(sections.size,{sections[it].id},itemContent=OutlineListItem(sections,outline,scope,list,context))}})
        // Bookmarks are read from the latest data and keyed by bookmark id. Each row receives the
        // dialog's open flag, the sections, the scope and the reader's list state.
        if(showBookmarks)AlertDialog(onDismissRequest={showBookmarks=false},confirmButton={TextButton(onClick={showBookmarks=false}){Text(context.getString(R.string.dismiss))}},title={Text(context.getString(R.string.document_bookmarks))},text={val marks=data?.bookmarks.orEmpty();LazyColumn{items(marks.size,{marks[it].id}){with(CourseHandbookItemContent(marks,bookmarksOpen,sections,scope,list,vm,context)){invoke(it)}}}})
        if(confirmDelete)ConfirmDialog(context.getString(R.string.delete),context.getString(R.string.document_delete_body),onConfirm={vm.delete()},onDismiss={confirmDelete=false})
}
@Composable fun MarkdownContent(source:String){ val blocks=remember(source){markdownBlocks(source)}
    // A non-code block is walked line by line. Each step consumes either a heading of one or two
    // lines, or a paragraph that runs up to the next ATX heading. In a paragraph, a leading -, +
    // or * marker becomes a bullet and keeps its indentation, so "  - a" becomes "  • a".
    Column(verticalArrangement=Arrangement.spacedBy(8.dp)){ blocks.forEach{(isCode,block)-> val lines=block.lines()
        // code blocks and tables are shown monospaced and scroll sideways
        if(isCode||lines.any{it.trim().startsWith('|')}) Text(block,fontFamily=FontFamily.Monospace,modifier=Modifier.horizontalScroll(rememberScrollState()))
        else{var index=0;while(index<lines.size){ val heading=Regex("^ {0,3}(#{1,6}) +(.+?) *#* *$").matchEntire(lines[index]);val setext=lines.getOrNull(index+1)?.let{Regex("^ {0,3}(=+|-+) *$").matchEntire(it)}
            // A heading is either an ATX line (up to three spaces, one to six #, text, optional
            // closing #s) or a line underlined with = or -. Its level is the # count, or 1 for =
            // and 2 for -. Levels 1 and 2 use titleLarge, and deeper levels use titleMedium. For
            // example, "## Goals ##" gives level 2 and the text "Goals".
            if(heading!=null||setext!=null){val level=heading?.groupValues?.get(1)?.length?:if(setext!!.groupValues[1].first()=='=')1 else 2;MathContent(heading?.groupValues?.get(2)?:lines[index],Modifier,true,if(level<=2)MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium);index+=if(setext==null)1 else 2}
            else{val start=index++;while(index<lines.size&&!Regex("^ {0,3}#{1,6} +").containsMatchIn(lines[index]))index++;MathContent(lines.subList(start,index).joinToString("\n"){it.replace(Regex("^([ \\t]*)[-+*] +"),"$1• ")},Modifier,true) }}}
        } }
}
// Splits the source into blocks at blank lines; fenced code is kept whole and flagged true.
fun markdownBlocks(source:String):List<Pair<Boolean,String>>{ val result=mutableListOf<Pair<Boolean,String>>();val current=mutableListOf<String>();fun flush(code:Boolean){if(current.isNotEmpty()){result+=code to current.joinToString("\n");current.clear()}};var fence:String?=null
 // Inside a fence, every line joins the block, blank lines included. The fence closes only on a
 // marker of the same character, at least as long as the opener, with nothing after it. So a
 // four-backtick opener is not closed by three backticks, and tildes never close a backtick fence.
 for(line in source.lines()){ val marker=Regex("^ {0,3}(`{3,}|~{3,})").find(line)?.groupValues?.get(1); if(fence!=null){current+=line; if(marker!=null&&marker.first()==fence.first()&&marker.length>=fence.length&&line.substringAfter(marker).isBlank()){flush(true);fence=null}; continue}
    // An opening fence flushes any pending text as a separate non-code block. Repeated blank lines
    // add nothing, because an empty block is never flushed.
    if(marker!=null){flush(false);current+=line;fence=marker;continue}; if(line.isBlank()){flush(false);continue}
    current+=line }
 // An unclosed fence is still flushed as code. For example, the lines a, blank, three backticks,
 // x, three backticks yield (false, "a"), then a code block that holds the last three lines with
 // the fence lines included. An empty source yields no blocks.
 flush(fence!=null); return result
}
