/*
 * Maps mood and weather ids to drawable resource ids. Both ranges span 1 through 12, the same ids
 * the when branches cover. Any other id, such as 0 or 13, falls back to the first drawable in its
 * group.
 */
package app.diary.list

import xxx.imrock.wq.com.diary.R

object DiaryIcons {

    /**
     * A lazy delegate, yet it always yields 1..12, matching the explicit branches of
     * getMoodDrawable.
     */
    val moodRange: IntRange by lazy {
        1..12
    }
    val weatherRange: IntRange by lazy {
        1..12
    }

    /**
     * Returns an R.drawable resource id, not a loaded drawable, so the caller still has to resolve
     * it.
     */
    fun getMoodDrawable(moodId: Int): Int {
        when(moodId) {
            1 -> return R.drawable.dia_mood1_smile
            2 -> return R.drawable.dia_mood2_laugh
            3 -> return R.drawable.dia_mood3_love
            4 -> return R.drawable.dia_mood4_naughty
            5 -> return R.drawable.dia_mood5_peaceful
            6 -> return R.drawable.dia_mood6_helpless
            7 -> return R.drawable.dia_mood7_angry
            8 -> return R.drawable.dia_mood8_grumpy
            9 -> return R.drawable.dia_mood9_crying
            10 -> return R.drawable.dia_mood10_confuse
            11 -> return R.drawable.dia_mood11_wordless
            12 -> return R.drawable.dia_mood12_none
            else -> return R.drawable.dia_mood1_smile
        }
    }

    /**
     * Ids 1 to 12 each get their own icon; everything else shares the sunny icon with id 1.
     */
    fun getWeatherDrawable(weatherId: Int): Int {
        when(weatherId) {
            1 -> return R.drawable.dia_weather1_sunny
            2 -> return R.drawable.dia_weather2_cloudy
            3 -> return R.drawable.dia_weather3_grey
            4 -> return R.drawable.dia_weather4_raining
            5 -> return R.drawable.dia_weather5_thunder
            6 -> return R.drawable.dia_weather6_snowing
            7 -> return R.drawable.dia_weather7_windy
            8 -> return R.drawable.dia_weather8_smoggy
            9 -> return R.drawable.dia_weather9_foggy
            10 -> return R.drawable.dia_weather10_hurricane
            11 -> return R.drawable.dia_weather11_hail
            12 -> return R.drawable.dia_weather12_none
            else -> return R.drawable.dia_weather1_sunny
        }
    }
}
