package app.base.ext

import android.content.res.Resources

/** This many sp, in pixels. */
val Float.sp: Float get() = this * Resources.getSystem().displayMetrics.scaledDensity
