/*
 * Wraps a drawable resource in a Material IconButton, so toolbar and row actions share one
 * tappable icon whose label comes from the caller.
 */
package com.obdavex.notes.ui

import androidx.annotation.DrawableRes
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

/** An icon button; the description labels it for screen readers and tests. */
@Composable
fun ActionIcon(@DrawableRes resId: Int, contentDescription: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(painterResource(resId), contentDescription = contentDescription)
    }
}
