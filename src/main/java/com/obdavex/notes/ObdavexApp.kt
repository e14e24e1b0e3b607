package com.obdavex.notes

import android.content.Context

/** The Activity/any Context → the process-wide [ObdavexApp]. */
val Context.app: ObdavexApp get() = applicationContext as ObdavexApp
