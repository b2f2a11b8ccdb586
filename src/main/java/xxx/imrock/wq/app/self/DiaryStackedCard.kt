/*
 * Draws one diary card inside a stack. The card inflates its own layout into itself. setByDiary
 * fills the child views from a Diary, and setEmpty hides them and shows only a given background.
 * Both methods reset the card background and the visibility of all five child views, so whichever
 * ran last decides what the card shows, even when the card is reused.
 */
package xxx.imrock.wq.app.self

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.diary.model.Diary
import app.headfoot.journalColorRes
import android.widget.TextView
import app.base.ext.dp
import xxx.imrock.wq.com.diary.MoodImageView
import xxx.imrock.wq.com.diary.StateOrReadCountTextView
import xxx.imrock.wq.com.diary.WeatherImageView

class DiaryStackedCard(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0, 0) {

    init {
        // Padding is set before inflating, so the inflated children are laid out inside it.
        setPadding(42.dp, 30.dp, 42.dp, 54.dp)

        inflate(context, R.layout.self_main_dia_stacked_card, this)

        // setByDiary is not called in the layout preview, so the normal background is applied here
        // to keep the preview from looking blank.
        if (isInEditMode) {
            setBackgroundResource(R.drawable.self_bg_stacked_card)
        }
    }

    /**
     * These lookups are lazy, so findViewById runs only on first access, after init has already
     * inflated the layout.
     */
    private val sem_jou_theme_color_v: View by lazy { findViewById(R.id.sem_jou_theme_color_v) }
    private val sem_diary_weather_iv: WeatherImageView by lazy { findViewById(R.id.sem_diary_weather_iv) }
    private val sem_diary_mood_iv: MoodImageView by lazy { findViewById(R.id.sem_diary_mood_iv) }
    private val sem_diary_s_or_rc_tv: StateOrReadCountTextView by lazy { findViewById(R.id.sem_diary_s_or_rc_tv) }
    private val sem_diary_abstract_tv: TextView by lazy { findViewById(R.id.sem_diary_abstract_tv) }

    fun setByDiary(diary: Diary) {
        setBackgroundResource(R.drawable.self_bg_stacked_card)

        // journalColorRes returns a color resource id, and ContextCompat turns it into an actual
        // color for this context.
        val themeColor = journalColorRes(diary.journalThemeId)
        sem_jou_theme_color_v.setBackgroundColor(ContextCompat.getColor(context, themeColor))

        // 天气、状态或阅读数量、心情、摘要
        sem_diary_weather_iv.setByWeatherId(diary.weatherId)
        sem_diary_mood_iv.setByMoodId(diary.moodId)
        sem_diary_s_or_rc_tv.setStateCount(diary.state, diary.readCount)
        sem_diary_abstract_tv.text = diary.content

        // The views are made visible again because an earlier setEmpty call may have hidden them.
        sem_jou_theme_color_v.visibility = View.VISIBLE

        sem_diary_weather_iv.visibility = View.VISIBLE
        sem_diary_mood_iv.visibility = View.VISIBLE
        sem_diary_s_or_rc_tv.visibility = View.VISIBLE
        sem_diary_abstract_tv.visibility = View.VISIBLE
    }

    /**
     * resId is used as the background for the whole card. The old diary content is only hidden,
     * not cleared.
     */
    fun setEmpty(resId: Int) {
        setBackgroundResource(resId)

        sem_jou_theme_color_v.visibility = View.GONE

        sem_diary_weather_iv.visibility = View.GONE
        sem_diary_mood_iv.visibility = View.GONE
        sem_diary_s_or_rc_tv.visibility = View.GONE
        sem_diary_abstract_tv.visibility = View.GONE
    }

}
