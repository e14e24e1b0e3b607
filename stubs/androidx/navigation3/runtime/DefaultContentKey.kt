// Stand-in for navigation3-runtime's defaultContentKey, which every served version keeps internal.
// The project's ui/*ContentKey.kt files, one per AppNavigation entry, call it; it gives a nav
// key's saveable content key.
package androidx.navigation3.runtime

/** The content key of [key]: its string form, which a saved state can hold. */
fun defaultContentKey(key: Any): Any = key.toString()
