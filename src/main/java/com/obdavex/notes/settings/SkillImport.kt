/*
 * Turns a GitHub link to a skill markdown file into a Skill. rawUrl first rewrites the pasted link
 * into a raw.githubusercontent.com address, then fetch downloads it on the IO dispatcher under a
 * byte cap, and parse separates optional frontmatter from the instruction text. Every failure
 * reaches callers as a SkillException carrying a Failure code. One lazily built OkHttp client is
 * shared by all fetches.
 */
package com.obdavex.notes.settings

import java.io.IOException
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 从 GitHub 上的 skill.md 链接(blob / tree / 仓库根 / raw)导入一份技能:取其中的干活指令作为追加指令。
 *
 * 只是远程文本:不跑脚本、不当工具;大小封顶。
 */
object SkillImport {

    /** 拉取的正文封顶:超出即视为 [Failure.TOO_LARGE]。 */
    const val MAX_BYTES = 64 * 1024L

    data class Skill(val name: String, val description: String, val instruction: String, val url: String)

    enum class Failure { INVALID_URL, NOT_FOUND, TOO_LARGE, EMPTY, NETWORK }

    class SkillException(val failure: Failure) : Exception(failure.name)

    private val http by lazy {
        OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).build()
    }

    /**
     * 纯函数:把用户粘的链接规范成 raw 下载地址。只认无查询串的 https 链接:github.com 的仓库根、blob、tree 链接,
     * 以及 raw.githubusercontent.com。不以 .md 结尾的路径补上 SKILL.md。
     */
    fun rawUrl(input: String): String? {
        // Input that URI cannot parse yields null instead of an exception.
        val uri = runCatching { URI(input.trim()) }.getOrNull() ?: return null
        if (uri.scheme != "https" || uri.rawQuery != null) return null
        val seg = (uri.rawPath ?: "").split('/').filter(String::isNotEmpty)
        val fixed: List<String>? = when (uri.host) {
            "raw.githubusercontent.com" -> seg.takeIf { it.size >= 4 }
            "github.com" -> when {
                seg.size == 2 -> seg + "HEAD"   // owner/repo:仓库根,按默认分支找 SKILL.md
                // Dropping the third segment maps owner/repo/tree/main/tools onto the raw layout
                // owner/repo/main/tools.
                seg.size >= 4 && seg[2] in setOf("blob", "tree") -> seg.take(2) + seg.drop(3)
                else -> null
            }
            else -> null
        }
        val parts = fixed ?: return null
        // Continuing that example, the folder tools has no .md suffix, so SKILL.md is appended;
        // the suffix check ignores case.
        val withFile = if (parts.last().endsWith(".md", ignoreCase = true)) parts else parts + "SKILL.md"
        return "https://raw.githubusercontent.com/" + withFile.joinToString("/")
    }

    /**
     * 解析 skill.md 正文:可选 YAML 风格 frontmatter(`---` 包住的 k: v)取 name/description,其余即干活指令。
     * 全文无 frontmatter 时干活指令 = 整篇 md。纯函数。
     */
    fun parse(text: String, url: String): Skill {
        val body = text.removePrefix("\uFEFF").replace("\r\n", "\n")
        var fm = emptyMap<String, String>()
        var rest = body
        if (body.startsWith("---\n")) {
            // The search starts after the opening delimiter; with no closing delimiter, end is -1,
            // the frontmatter stays empty and the whole body becomes the instruction.
            val end = body.indexOf("\n---", startIndex = 4)
            if (end > 0) {
                fm = body.substring(4, end).lineSequence()
                    .mapNotNull { line -> line.split(':', limit = 2).takeIf { it.size == 2 } }
                    .associate { (k, v) -> k.trim() to v.trim().removeSurrounding("\"").removeSurrounding("'") }
                // Skips the remainder of the closing delimiter line, so the instruction starts on
                // the following line.
                rest = body.substring(end + "\n---".length).substringAfter('\n', "")
            }
        }
        val instruction = rest.trim()
        if (instruction.isEmpty()) throw SkillException(Failure.EMPTY)
        // 名字兜底:frontmatter.name → 链接中文件所在目录名 → "Skill"。
        val repo = url.split('/').dropLast(1).lastOrNull().orEmpty()
        val name = fm["name"]?.takeIf(String::isNotBlank) ?: repo.takeIf(String::isNotBlank) ?: "Skill"
        return Skill(name = name.take(60), description = fm["description"].orEmpty(), instruction = instruction, url = url)
    }

    /** 规范链接 → 下载(在 IO 线程) → 解析的完整链路。失败抛 [SkillException]。 */
    suspend fun fetch(input: String): Skill {
        val url = rawUrl(input) ?: throw SkillException(Failure.INVALID_URL)
        val text = withContext(Dispatchers.IO) {
            try {
                http.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
                    if (resp.code == 404) throw SkillException(Failure.NOT_FOUND)
                    if (!resp.isSuccessful) throw SkillException(Failure.NETWORK)
                    val src = resp.body.source()
                    // request returns true only once 65,537 bytes are buffered, so a body of
                    // exactly 64 KiB passes; when it returns false the source is exhausted and the
                    // buffer already holds the whole body.
                    if (src.request(MAX_BYTES + 1)) throw SkillException(Failure.TOO_LARGE)
                    src.buffer.readUtf8()
                }
            } catch (e: SkillException) {
                throw e
            } catch (e: IOException) {
                // A timeout from the 20-second call limit also arrives here as an IOException.
                throw SkillException(Failure.NETWORK)
            }
        }
        return parse(text, url)
    }
}
