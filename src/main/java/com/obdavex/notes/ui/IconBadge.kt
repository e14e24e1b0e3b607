/*
 * Draws a 40 dp circle filled with the accent's container colour, with a 22 dp icon centred in it
 * and tinted with the accent's content colour. The icon has no content description, so
 * accessibility services skip it and nearby text must carry the meaning.
 */
package com.obdavex.notes.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/** A decorative icon on a round badge in the accent's container colour. */
@Composable
fun IconBadge(@DrawableRes resId: Int, accent: Accent) {
    Box(
        modifier = Modifier.size(40.dp).background(accent.container, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Icon(painterResource(resId), contentDescription = null, tint = accent.content, modifier = Modifier.size(22.dp))
    }
}
