/*
 * Stand-in for the DeepSeek API (OpenAI-compatible): POST /chat/completions and GET /models, for
 * tests and local runs. The app reaches it through its endpoint setting, pointed at
 * http://127.0.0.1:PORT. Every answer is computed from the request: a turn's reply quotes the last
 * question (its images and reference sections counted, its extra requirements repeated), a summary
 * lists the questions it is sent, a topic is taken from the excerpt's first question. Images sent
 * to the text-only model are refused (400), as the service does. A request whose path starts with
 * /delay/MS is answered MS milliseconds late (to test cancelling).
 * Start: main(port = 8080, key = "sk-test").
 */
package com.obdavex.notes.stubs

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class StubServer(port: Int = 0, val key: String = "sk-test") {
    class Request(val headers: Headers, val body: String)
    class Reply(val status: Int, val body: String, val type: String = "application/json")

    /** The feedback and update service's routes. */
    val support = SupportRoutes()

    /** Handlers by "METHOD /path"; add routes here before [start]. */
    val routes = mutableMapOf<String, (Request) -> Reply>(
        "POST /chat/completions" to { authorized(it) ?: chat(it) },
        "GET /models" to { authorized(it) ?: models() },
        "POST /feedback" to { support.feedback(it) },
        "GET /version/latest" to { support.latest() },
    )

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val pool = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): StubServer {
        server.executor = pool
        server.createContext("/") { exchange ->
            var path = exchange.requestURI.path
            Regex("^/delay/(\\d+)").find(path)?.let {
                Thread.sleep(it.groupValues[1].toLong())
                path = path.substring(it.value.length)
            }
            val request = Request(exchange.requestHeaders, exchange.requestBody.readBytes().decodeToString())
            val reply = routes["${exchange.requestMethod} $path"]?.invoke(request)
                ?: Reply(404, error("No route $path", "not_found"))
            val bytes = reply.body.encodeToByteArray()
            exchange.responseHeaders.add("Content-Type", reply.type)
            runCatching {
                exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            exchange.close()
        }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    /** Null when the request carries "Bearer [key]", else the 401 reply. */
    fun authorized(request: Request): Reply? =
        if (request.headers.getFirst("Authorization") == "Bearer $key") null
        else Reply(401, error("Authentication Fails, Your api key is invalid", "authentication_error"))

    fun error(message: String, type: String) = buildJsonObject {
        putJsonObject("error") {
            put("message", message)
            put("type", type)
        }
    }.toString()

    private fun models() = Reply(200, buildJsonObject {
        put("object", "list")
        putJsonArray("data") {
            add(model("deepseek-chat", "DeepSeek Chat", "text"))
            add(model(VISION.single(), "DeepSeek Vision", "text", "image"))
        }
    }.toString())

    private fun model(id: String, name: String, vararg modalities: String) = buildJsonObject {
        put("id", id)
        put("object", "model")
        put("name", name)
        putJsonArray("efforts") { listOf("high", "medium", "low").forEach { add(JsonPrimitive(it)) } }
        putJsonArray("input_modalities") { modalities.forEach { add(JsonPrimitive(it)) } }
    }

    /**
     * The request's stream, temperature and max_tokens fields are never read, so the reply is
     * always one whole chat.completion object; the real OpenAI-compatible service instead streams
     * server-sent chunks when stream is true.
     */
    private fun chat(request: Request): Reply {
        val body = Json.parseToJsonElement(request.body).jsonObject
        val messages = body["messages"]!!.jsonArray.map { it.jsonObject }
        val system = messages.filter { it.role == "system" }.joinToString("\n") { it.text }
        val users = messages.filter { it.role == "user" }
        val last = users.last()
        val model = body["model"]?.jsonPrimitive?.content
        if (model !in VISION && users.any { it.images > 0 }) {
            return Reply(400, error("unknown variant `image_url`, expected `text`", "invalid_request_error"))
        }
        val answer = when {
            "topic" in system || "主题" in system -> topic(last.text, "主题" in system)
            "Summarize" in system || "总结" in system -> summary(last.text)
            else -> answer(system, last.text, last.images, users.size)
        }
        // The reply carries no created or usage fields, though the real service's completions do,
        // so a client reading token counts finds none here.
        return Reply(200, buildJsonObject {
            put("id", "stub-${System.nanoTime()}")
            put("object", "chat.completion")
            put("model", model)
            putJsonArray("choices") {
                add(buildJsonObject {
                    put("index", 0)
                    putJsonObject("message") {
                        put("role", "assistant")
                        put("content", answer)
                    }
                    // finish_reason is always stop, whatever max_tokens asks, where the real
                    // service reports length when it cuts a reply at the limit.
                    put("finish_reason", "stop")
                })
            }
        }.toString())
    }

    // The question in its tags (or the whole text), quoted, with what came along with it.
    private fun answer(system: String, text: String, images: Int, turn: Int) = buildString {
        val question = tagged("question", text).firstOrNull() ?: text.trim()
        append(if ("tutor" in system || "老师" in system) "Tutor answer" else "Answer")
        append(" $turn: you asked \"").append(question).append("\"")
        if (images > 0) append(" with $images image(s)")
        append(".")
        val references = tagged("course_knowledge", text).size
        if (references > 0) append(" Using $references reference section(s).")
        Regex("(?:Extra requirements:|额外要求：)\\s*(.+)", RegexOption.DOT_MATCHES_ALL).find(text)?.let {
            append(" Following: ").append(it.groupValues[1].trim())
        }
    }

    private fun summary(text: String): String {
        val questions = tagged("question", text)
        return "Summary of ${questions.size} question(s):\n" + questions.joinToString("\n") { "- $it" }
    }

    // English: the first four longer words of the excerpt's first question; Chinese: its first six Han characters.
    private fun topic(excerpt: String, chinese: Boolean): String {
        val question = excerpt.lineSequence().firstOrNull { it.startsWith("Q:") }?.removePrefix("Q:") ?: excerpt
        return if (chinese) {
            question.filter { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }.take(6)
        } else {
            Regex("[A-Za-z]{4,}").findAll(question).take(4).joinToString(" ") { it.value }
        }
    }

    private fun tagged(tag: String, text: String) =
        Regex("<$tag>\\s*(.*?)\\s*</$tag>", RegexOption.DOT_MATCHES_ALL).findAll(text).map { it.groupValues[1] }.toList()

    private companion object {
        /** The listed models that read images; the others refuse them. */
        val VISION = setOf("deepseek-vision")
    }

    private val JsonObject.role get() = this["role"]!!.jsonPrimitive.content

    // A message's content is a string or a list of text and image_url parts.
    private val JsonObject.text: String
        get() = (this["content"] as? JsonPrimitive)?.content
            ?: this["content"]!!.jsonArray.map { it.jsonObject }.filter { it["type"]?.jsonPrimitive?.content == "text" }
                .joinToString("\n") { it["text"]!!.jsonPrimitive.content }

    private val JsonObject.images: Int
        get() = (this["content"] as? kotlinx.serialization.json.JsonArray)
            ?.count { it.jsonObject["type"]?.jsonPrimitive?.content == "image_url" } ?: 0
}

fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1) ?: "sk-test").start()
    println("AI stand-in listening on ${server.url}")
    Thread.currentThread().join()
}
