/*
 * Image view that shows the weather icon DiaryIcons picks for a weather ID, drawn at its own size
 * in the middle.
 */
package xxx.imrock.wq.com.diary

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.diary.list.DiaryIcons

/**
 * 天气图标
 */
class WeatherImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs, 0) {

    init {
        // CENTER does not scale the icon, so a drawable larger than the view is cropped.
        scaleType = ImageView.ScaleType.CENTER
    }

    /**
     * 设置天气
     * @param weatherId 天气ID
     */
    fun setByWeatherId(weatherId: Int) {
        setImageResource(DiaryIcons.getWeatherDrawable(weatherId))
    }
}
