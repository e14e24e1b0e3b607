package com.obdavex.notes.settings

/**
 * 界面语言:跟随系统 / 中文 / English。
 */
enum class UiLanguage { SYSTEM, ZH, EN }
