/*
 * Builds the app's MaterialTheme from two fixed color schemes and a Typography rebuilt for the
 * saved text size. ObdavexTheme collects themeMode and textSize from the app prefs, so a settings
 * change recomposes every screen inside it with new colors or sizes. Every text style uses the
 * NotoSans family defined here.
 */
package com.obdavex.notes.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obdavex.notes.R
import com.obdavex.notes.app
import com.obdavex.notes.settings.ThemeMode

// Calm palette: indigo primary, sea secondary, blush tertiary (see ui.Accent).
private val LightColors = lightColorScheme(
    primary = Color(0xFF4A5BA8),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDDE1FF),
    onPrimaryContainer = Color(0xFF101A56),
    secondary = Color(0xFF3C6A72),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFCDEBF1),
    onSecondaryContainer = Color(0xFF00363D),
    tertiary = Color(0xFF8A4F64),
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFFFD9E3),
    onTertiaryContainer = Color(0xFF3A0B20),
    background = Color(0xFFF8F8FC),
    onBackground = Color(0xFF1B1B21),
    surface = Color(0xFFFCFCFF),
    onSurface = Color(0xFF1B1B21),
    surfaceVariant = Color(0xFFE3E2EC),
    onSurfaceVariant = Color(0xFF46464F),
    outline = Color(0xFF777680),
    outlineVariant = Color(0xFFD5D4DE),
)

/**
 * This is the dark counterpart of the light scheme; only one of the two is passed to MaterialTheme
 * at a time.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFB9C3FF),
    onPrimary = Color(0xFF1A2A78),
    primaryContainer = Color(0xFF32428F),
    onPrimaryContainer = Color(0xFFDDE1FF),
    secondary = Color(0xFFA4CFD7),
    onSecondary = Color(0xFF013640),
    secondaryContainer = Color(0xFF234D55),
    onSecondaryContainer = Color(0xFFCDEBF1),
    tertiary = Color(0xFFFFB0C8),
    onTertiary = Color(0xFF532035),
    tertiaryContainer = Color(0xFF6E384C),
    onTertiaryContainer = Color(0xFFFFD9E3),
    background = Color(0xFF131318),
    onBackground = Color(0xFFE4E1E9),
    surface = Color(0xFF1A1A20),
    onSurface = Color(0xFFE4E1E9),
    surfaceVariant = Color(0xFF46464F),
    onSurfaceVariant = Color(0xFFC7C5D0),
    outline = Color(0xFF91909A),
    outlineVariant = Color(0xFF3A3A44),
)

/**
 * Only Normal and Medium faces are provided, so base Typography styles that ask for another weight
 * get no exact face from this family.
 */
private val NotoSans = FontFamily(
    Font(R.font.noto_sans_sc_regular, FontWeight.Normal),
    Font(R.font.noto_sans_sc_medium, FontWeight.Medium),
)

/** The app's MaterialTheme; follows the theme mode and text size saved in prefs. */
@Composable
fun ObdavexTheme(content: @Composable () -> Unit) {
    val prefs = LocalContext.current.app.prefs
    val themeMode by prefs.themeMode.collectAsStateWithLifecycle()
    val textSize by prefs.textSize.collectAsStateWithLifecycle()
    // SYSTEM follows the device setting and recomposes when it changes; LIGHT and DARK ignore it.
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    // Keyed on textSize, the scaled Typography is built again only when that setting changes, not
    // on every recomposition.
    val typography = remember(textSize) {
        val base = Typography()
        // Scales size and line height together, so larger text keeps its spacing.
        fun TextStyle.scaled() = copy(
            fontFamily = NotoSans,
            fontSize = fontSize * textSize.scale,
            lineHeight = lineHeight * textSize.scale,
        )
        // All fifteen Material text roles are scaled the same way. For example, a 14sp style with
        // a 20sp line height becomes 16.8sp and 24sp when textSize.scale is 1.2.
        Typography(
            displayLarge = base.displayLarge.scaled(),
            displayMedium = base.displayMedium.scaled(),
            displaySmall = base.displaySmall.scaled(),
            headlineLarge = base.headlineLarge.scaled(),
            headlineMedium = base.headlineMedium.scaled(),
            headlineSmall = base.headlineSmall.scaled(),
            titleLarge = base.titleLarge.scaled(),
            titleMedium = base.titleMedium.scaled(),
            titleSmall = base.titleSmall.scaled(),
            bodyLarge = base.bodyLarge.scaled(),
            bodyMedium = base.bodyMedium.scaled(),
            bodySmall = base.bodySmall.scaled(),
            labelLarge = base.labelLarge.scaled(),
            labelMedium = base.labelMedium.scaled(),
            labelSmall = base.labelSmall.scaled(),
        )
    }
    // Screens read colors and text styles through MaterialTheme, so everything composed in content
    // gets this scheme and typography.
    MaterialTheme(
        colorScheme = if (dark) DarkColors else LightColors,
        typography = typography,
        content = content,
    )
}
