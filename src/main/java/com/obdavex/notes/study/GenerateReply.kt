/*
 * Produces an AI reply for an input through a DeepSeek client.
 */
package com.obdavex.notes.study

import com.obdavex.notes.ai.AiConfig
import com.obdavex.notes.ai.AiInput
import com.obdavex.notes.ai.AiReply
import com.obdavex.notes.ai.DeepSeekClient

class GenerateReply {
    suspend operator fun invoke(config: AiConfig, input: AiInput): AiReply {
        // Builds a fresh client from the config on every call.
        return DeepSeekClient(config).generate(input)
    }
}
