/*
 * Image view that shows the mood icon DiaryIcons picks for a mood ID, drawn at its own size in the
 * middle.
 */
package xxx.imrock.wq.com.diary

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.diary.list.DiaryIcons

/**
 * 心情图标
 */
class MoodImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs, 0) {

    init {
        // CENTER does not scale the icon, so a drawable larger than the view is cropped.
        scaleType = ImageView.ScaleType.CENTER
    }

    /**
     * 设置心情
     * @param moodId 心情ID
     */
    fun setByMoodId(moodId: Int) {
        setImageResource(DiaryIcons.getMoodDrawable(moodId))
    }

}
