package com.obdavex.notes.settings

/**
 * 全局字号档位:"标准 / 大 / 特大 / 最大"四档,对外给界面一个缩放值。
 * - [STANDARD] 默认字号(scale 1.0)。
 * - 其余三档在此基础上再放大。
 */
enum class TextSize(val scale: Float) {
    STANDARD(1.0f),
    LARGE(1.15f),
    EXTRA_LARGE(1.3f),
    LARGEST(1.5f),
}
