package app.base.ext

import app.diary.model.Diary
import xxx.imrock.wq.mod.diary.ApiDiary

/** The diaries of a server list, in its order. */
fun List<ApiDiary>.toDiaries(): List<Diary> = map { it.convert() }
