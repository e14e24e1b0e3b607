/*
 * Gathers what a feedback report can attach: the app version, the device make, model and SDK
 * level, the crash the previous run saved, and a bounded list of this run's operation outcomes.
 * installCrashHandler writes a crash to a file in filesDir, and the next instance reads that file
 * once at construction. So crash is fixed for the object's lifetime, while pending tracks whether
 * it is still offered. Records go through the synchronized add, and recentOperations copies the
 * list under the same lock.
 */
package com.obdavex.notes.support

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.time.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** One recorded operation; [error] is the failure's class name only. */
@Serializable
data class OperationRecord(
    val operation: DiagnosticOperation,
    val result: DiagnosticResult,
    val time: String,
    val error: String? = null,
)

/** The diagnostics a feedback report attaches. */
@Serializable
data class DiagnosticsReport(
    val app: AppInfo,
    val device: DeviceInfo,
    val crash: CrashRecord?,
    val operations: List<OperationRecord>,
)

/**
 * App and device facts, the crash the last run left and this run's recent operations. The crash
 * handler saves a crash to a file that the next start reads; it stays attachable for that run
 * after [dismissCrash].
 */
class Diagnostics(private val context: Context) {
    private val crashFile = File(context.filesDir, "crash.json")
    /**
     * A missing, unreadable or malformed file all give null, so a fresh install has no crash.
     */
    val crash: CrashRecord? = runCatching { Json.decodeFromString<CrashRecord>(crashFile.readText()) }.getOrNull()
    /**
     * Volatile, so a dismissal on one thread is seen by readers on another without taking the
     * lock.
     */
    @Volatile private var pending = crash != null
    private val operations = ArrayDeque<OperationRecord>()

    fun hasPendingCrash(): Boolean = pending

    /** Stops offering the crash, now and at the next start. */
    fun dismissCrash() {
        pending = false
        crashFile.delete()
    }

    fun record(op: DiagnosticOperation, result: DiagnosticResult) = add(OperationRecord(op, result, now()))

    fun recordFailure(op: DiagnosticOperation, error: Throwable) =
        add(OperationRecord(op, DiagnosticResult.FAILED, now(), error.javaClass.name))

    @Synchronized
    private fun add(record: OperationRecord) {
        operations.addLast(record)
        // Drops the oldest record once the queue is over the limit: the 21st record pushes out the
        // first, so at most MAX_OPERATIONS are held.
        if (operations.size > MAX_OPERATIONS) operations.removeFirst()
    }

    @Synchronized
    fun recentOperations(): List<OperationRecord> = operations.toList()

    fun appInfo(): AppInfo {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // A missing versionName becomes an empty string; PackageInfoCompat reads the long version
        // code on every SDK level.
        return AppInfo(info.versionName ?: "", PackageInfoCompat.getLongVersionCode(info))
    }

    fun report() = DiagnosticsReport(
        appInfo(), DeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT), crash, recentOperations(),
    )

    /** Saves an uncaught exception as a [CrashRecord], then hands it on to the handler set before. */
    fun installCrashHandler() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            runCatching { crashFile.writeText(Json.encodeToString(CrashRecord.from(e, now()))) }
            // Chaining keeps the earlier handler's behaviour, such as ending the process; with
            // none set, nothing more happens here.
            previous?.uncaughtException(thread, e)
        }
    }

    /**
     * ISO-8601 text in UTC.
     */
    private fun now() = Instant.now().toString()

    companion object {
        const val MAX_OPERATIONS = 20
    }
}
