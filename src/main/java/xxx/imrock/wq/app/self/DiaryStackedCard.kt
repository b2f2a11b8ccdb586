package xxx.imrock.wq.app.self

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.diary.model.Diary
import app.headfoot.journalColorRes
import common.ext.dpToPx
import kotlinx.android.synthetic.main.self_main_dia_stacked_card.view.*

class DiaryStackedCard(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0, 0) {

    init {
        setPadding(dpToPx(42), dpToPx(30), dpToPx(42), dpToPx(54))

        inflate(context, R.layout.self_main_dia_stacked_card, this)

        // setByDiary is never called in the layout preview, so the card background is set here to
        // make the preview show it.
        if (isInEditMode) {
            setBackgroundResource(R.drawable.self_bg_stacked_card)
        }
    }

    fun setByDiary(diary: Diary) {
        // setEmpty replaces the background, so a card filled after being emptied needs the diary
        // background put back.
        setBackgroundResource(R.drawable.self_bg_stacked_card)

        val themeColor = journalColorRes(diary.journalThemeId)
        sem_jou_theme_color_v.setBackgroundColor(ContextCompat.getColor(context, themeColor))

        // 天气、状态或阅读数量、心情、摘要
        sem_diary_weather_iv.setByWeatherId(diary.weatherId)
        sem_diary_mood_iv.setByMoodId(diary.moodId)
        sem_diary_s_or_rc_tv.setStateCount(diary.state, diary.readCount)
        sem_diary_abstract_tv.text = diary.content

        // setEmpty hides these views, so every fill must make them visible again.
        sem_jou_theme_color_v.visibility = View.VISIBLE

        sem_diary_weather_iv.visibility = View.VISIBLE
        sem_diary_mood_iv.visibility = View.VISIBLE
        sem_diary_s_or_rc_tv.visibility = View.VISIBLE
        sem_diary_abstract_tv.visibility = View.VISIBLE
    }

    // All content views are hidden, so only the background given by resId shows.
    fun setEmpty(resId: Int) {
        setBackgroundResource(resId)

        sem_jou_theme_color_v.visibility = View.GONE

        sem_diary_weather_iv.visibility = View.GONE
        sem_diary_mood_iv.visibility = View.GONE
        sem_diary_s_or_rc_tv.visibility = View.GONE
        sem_diary_abstract_tv.visibility = View.GONE
    }

}
