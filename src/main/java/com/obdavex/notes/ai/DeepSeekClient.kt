/*
 * Sends chat-completion and model-list requests to an OpenAI-style HTTP service, using the key,
 * base URL, model and effort from an AiConfig. Each answer becomes an AiReply or a list of
 * AiModel, and each failure an AiError. generate and models build a request and hand it to send.
 * send adds the bearer key, runs the call on OkHttp's threads while the coroutine suspends, maps
 * HTTP status codes to AiError subclasses and parses the body as a JSON object. Image attachments
 * are read and Base64-encoded on Dispatchers.IO before the body is built, and all instances share
 * one OkHttpClient.
 */
package com.obdavex.notes.ai

import java.io.IOException
import java.util.Base64
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** An OpenAI-compatible chat-completions client (DeepSeek's API) for one [config]. */
class DeepSeekClient(private val config: AiConfig) {

    /**
     * Sends the system text first, then every message of input in order, and returns the first
     * choice's text.
     */
    suspend fun generate(input: AiInput): AiReply {
        val messages = buildJsonArray {
            add(message(AiRole.SYSTEM, JsonPrimitive(input.systemText)))
            for (m in input.messages) add(message(m.role, content(m)))
        }
        val body = buildJsonObject {
            put("model", config.model)
            put("reasoning_effort", config.effort)
            put("messages", messages)
        }
        // images tells send to read a 400 as an image refusal when any message carried images.
        val json = send(
            Request.Builder().url(url("chat/completions"))
                .post(body.toString().toRequestBody("application/json".toMediaType())),
            images = input.messages.any { it.images.isNotEmpty() },
        )
        val text = try {
            // Any missing or wrongly typed field on the path choices[0].message.content throws
            // here and is rethrown as AiError.Response.
            json["choices"]!!.jsonArray[0].jsonObject["message"]!!.jsonObject["content"]!!.jsonPrimitive.content
        } catch (e: Exception) {
            throw AiError.Response(e)
        }
        // An answer of only whitespace counts as empty.
        if (text.isBlank()) throw AiError.Empty()
        return AiReply(text)
    }

    /**
     * The list fails as a whole with AiError.Response if any entry lacks an id or has a wrongly
     * shaped field; a missing name falls back to the id.
     */
    suspend fun models(): List<AiModel> {
        val json = send(Request.Builder().url(url("models")).get())
        return try {
            json["data"]!!.jsonArray.map { item ->
                val model = item.jsonObject
                val id = model["id"]!!.jsonPrimitive.content
                AiModel(
                    id = id,
                    name = model["name"]?.jsonPrimitive?.content ?: id,
                    efforts = model.strings("efforts"),
                    inputModalities = model.strings("input_modalities"),
                )
            }
        } catch (e: Exception) {
            throw AiError.Response(e)
        }
    }

    /**
     * trimEnd prevents a double slash, so base URLs ending in /v1/ and in /v1 both give
     * /v1/models.
     */
    private fun url(path: String) = config.baseUrl.trimEnd('/') + "/" + path

    private fun message(role: AiRole, content: JsonElement) = buildJsonObject {
        // The wire role is the enum name lowercased, e.g. ASSISTANT becomes assistant.
        put("role", role.name.lowercase())
        put("content", content)
    }

    // A user message with images becomes text and image_url parts, each image a JPEG data URL.
    private suspend fun content(message: AiMessage): JsonElement {
        // Without images the content is a plain JSON string rather than an array of parts.
        if (message.images.isEmpty()) return JsonPrimitive(message.text)
        // Files are read on Dispatchers.IO, and every image of the message is held in memory,
        // encoded, before the body is built.
        val encoded = withContext(Dispatchers.IO) {
            message.images.map { Base64.getEncoder().encodeToString(it.readBytes()) }
        }
        return buildJsonArray {
            addJsonObject {
                put("type", "text")
                put("text", message.text)
            }
            for (data in encoded) addJsonObject {
                put("type", "image_url")
                putJsonObject("image_url") { put("url", "data:image/jpeg;base64,$data") }
            }
        }
    }

    // Checks the key before any call; cancelling the coroutine cancels the HTTP call. A model that
    // can't read images refuses a request with images as a bad request (400).
    private suspend fun send(request: Request.Builder, images: Boolean = false): JsonObject {
        // A blank key fails before any network use; the key is trimmed when sent, so surrounding
        // spaces are ignored.
        if (config.apiKey.isBlank()) throw AiError.MissingKey()
        val call = http.newCall(request.header("Authorization", "Bearer ${config.apiKey.trim()}").build())
        // Bridges OkHttp's callback to the coroutine: the call runs on OkHttp's threads and the
        // continuation is resumed once, from whichever callback fires.
        val body = suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                // Transport failures arrive here as IOException, including the one raised by the
                // cancel issued when the coroutine is cancelled.
                override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(AiError.Network(e))

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response on every branch, including the ones that throw.
                    val result = response.use {
                        // An IOException while reading the body becomes AiError.Network; an
                        // AiError thrown by the status mapping passes through unchanged.
                        runCatching {
                            // Any 2xx returns the body text; otherwise, e.g. 429 becomes Quota and
                            // 500 becomes Http(500).
                            when (it.code) {
                                in 200..299 -> it.body.string()
                                401, 403 -> throw AiError.Auth()
                                402, 429 -> throw AiError.Quota()
                                413 -> throw AiError.TooLarge()
                                400 -> throw if (images) AiError.Image() else AiError.Http(400)
                                else -> throw AiError.Http(it.code)
                            }
                        }.recoverCatching { e -> throw if (e is IOException) AiError.Network(e) else e }
                    }
                    result.fold({ cont.resume(it) }, { cont.resumeWithException(it) })
                }
            })
        }
        return try {
            // A body that is not valid JSON, or is JSON but not an object, becomes
            // AiError.Response.
            Json.parseToJsonElement(body).jsonObject
        } catch (e: Exception) {
            throw AiError.Response(e)
        }
    }

    /**
     * A missing or non-array field gives an empty list; a non-primitive element throws, which
     * models turns into AiError.Response.
     */
    private fun JsonObject.strings(name: String): List<String> =
        (this[name] as? JsonArray)?.map { it.jsonPrimitive.content } ?: emptyList()

    private companion object {
        // One shared client keeps the connection pool; replies with reasoning can take minutes.
        val http: OkHttpClient = OkHttpClient.Builder().readTimeout(5, TimeUnit.MINUTES).build()
    }
}
