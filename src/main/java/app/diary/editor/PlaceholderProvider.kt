package app.diary.editor

import l.c.a.a.z.b.b_2

/**
 * One shared instance; it adds no members of its own.
 */
object PlaceholderProvider : b_2
