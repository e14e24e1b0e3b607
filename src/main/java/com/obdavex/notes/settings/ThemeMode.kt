package com.obdavex.notes.settings

/**
 * 浅色 / 深色 / 跟随系统。
 */
enum class ThemeMode { SYSTEM, LIGHT, DARK }
