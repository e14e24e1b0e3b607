/*
 * Turns a throwable and its cause chain into a serializable snapshot tagged with a caller-supplied
 * time string, capping chain depth, total stack frames and name lengths. The companion's from
 * walks the causes in order and shares one frame budget across the whole chain.
 */
package com.obdavex.notes.support

import kotlinx.serialization.Serializable
import java.util.Collections
import java.util.IdentityHashMap

/** 一次崩溃的可序列化快照。 */
@Serializable
data class CrashRecord(
    val time: String,
    val chain: List<ThrowableRecord>,
) {
    companion object {
        /** 抓 [e] 的 cause 链(最多 [MAX_CHAIN] 层),整条链共最多 [maxFrames] 帧;名称长度上限 [MAX_NAME]。 */
        fun from(e: Throwable, time: String, maxFrames: Int = MAX_FRAMES): CrashRecord {
            val chain = mutableListOf<ThrowableRecord>()
            // Compares by identity, not equals, so a cause cycle ends the walk instead of
            // repeating entries.
            val seen = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
            var cur: Throwable? = e
            // With 64 frames and a first throwable of 50 frames, the second gets at most 14. Later
            // causes may get no frames but still record their type.
            var frameBudgetLeft = maxFrames
            // Stops at a null cause, at four entries, or when a throwable is reached again.
            while (cur != null && chain.size < MAX_CHAIN && seen.add(cur)) {
                val frames = cur.stackTrace.take(frameBudgetLeft).map { f ->
                    FrameRecord(
                        className = f.className.take(MAX_NAME),
                        method = f.methodName.take(MAX_NAME),
                        // 去掉路径,只保留文件名最后一段
                        file = f.fileName?.substringAfterLast('/')?.take(MAX_NAME),
                        line = if (f.lineNumber >= 0) f.lineNumber else null,
                    )
                }
                // Never goes negative, since take returns at most the remaining budget.
                frameBudgetLeft -= frames.size
                chain.add(
                    ThrowableRecord(
                        type = cur.javaClass.name.take(MAX_NAME),
                        frames = frames,
                    ),
                )
                cur = cur.cause
            }
            return CrashRecord(time = time, chain = chain)
        }

        const val MAX_CHAIN = 4
        const val MAX_FRAMES = 64
        const val MAX_NAME = 200
    }
}
