/*
 * The failures the AI client throws, one subclass per cause, each with a fixed message except Http
 * and Network. Callers can match on the subclass to tell a missing key, a refused key, a quota
 * problem and an image refusal apart from other failures.
 */
package com.obdavex.notes.ai

/** Why a request to the AI service failed. */
sealed class AiError(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {
    /** No API key is set; nothing was sent. */
    class MissingKey : AiError("No API key")
    /** The service refused the key (401/403). */
    class Auth : AiError("Authentication failed")
    /** Out of balance or rate-limited (402/429). */
    class Quota : AiError("Quota exceeded")
    /** The request was too large (413). */
    class TooLarge : AiError("Request too large")
    /** Any other HTTP error status. */
    class Http(val code: Int) : AiError("HTTP $code")
    /**
     * The call failed in transport or while its body was read; keeps the IOException as cause and
     * its message.
     */
    class Network(cause: Throwable) : AiError(cause.message, cause)
    /** The answer could not be read. */
    class Response(cause: Throwable? = null) : AiError("Unreadable response", cause)
    /** The model answered with no text. */
    class Empty : AiError("Empty reply")
    /** The model can't read the images sent (400 for a request with images). */
    class Image : AiError("Images not supported")
}
