/*
 * Stand-in for the feedback and update service, served by [StubServer] on 127.0.0.1 (the app's
 * "base_url" support setting points at it). POST /feedback answers a report id computed from the
 * body (its SHA-256, first 12 hex digits) and refuses a body over [maxBody] bytes with 413;
 * GET /version/latest answers [latestVersion], the version this stand-in has released.
 */
package com.obdavex.notes.stubs

import java.security.MessageDigest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SupportRoutes(var latestVersion: String = "1.0", var maxBody: Int = 64 * 1024) {
    fun feedback(request: StubServer.Request): StubServer.Reply {
        val bytes = request.body.encodeToByteArray()
        if (bytes.size > maxBody) return StubServer.Reply(413, buildJsonObject { put("error", "too large") }.toString())
        val id = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }.take(12)
        return StubServer.Reply(200, buildJsonObject { put("reportId", id) }.toString())
    }

    fun latest() = StubServer.Reply(200, buildJsonObject { put("version", latestVersion) }.toString())
}
