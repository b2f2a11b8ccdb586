/*
 * A compile-time version code, inlined wherever it is read.
 */
package app.network

/** The app's version, as the manifest's android:versionCode gives it. */
object AppInfo {
    const val versionCode = 1
}
