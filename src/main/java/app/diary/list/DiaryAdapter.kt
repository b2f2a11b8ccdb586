/*
 * Fills DiaryCardView cards from a list of Diary items and sends a favour request when a card is
 * double-clicked. onCreateItemViewHolder creates a card per holder. onBindItemViewHolder fills its
 * views and passes the double-click callbacks through setupByDiary. The holder's handler calls the
 * lazily built DiaryApi, raises likedCount on success and rebinds the item. The attach and recycle
 * hooks stop the like animation and call the card's recycle.
 */
package app.diary.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.diary.model.Diary
import app.logging.ErrorLogger
import app.headfoot.HeadFootAdapter
import app.network.NetworkManager
import app.network.response.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import xxx.imrock.wq.com.diary.CardComtCountTextView
import xxx.imrock.wq.com.diary.CardLikeCountTextView
import xxx.imrock.wq.com.diary.MoodImageView
import xxx.imrock.wq.com.diary.R
import xxx.imrock.wq.com.diary.StateOrReadCountTextView
import xxx.imrock.wq.com.diary.WeatherImageView

open class DiaryAdapter(diaries: List<Diary>) : HeadFootAdapter<Diary>(diaries) {

    /**
     * The value is read at bind time and passed to the card, so setting it later only reaches
     * cards bound afterwards.
     */
    var onDoubleClick: ((Diary) -> Unit)? = null

    /**
     * Both arguments are sent as the form fields diary_code and type, and the response body is
     * parsed into ApiResponse.
     */
    interface DiaryApi {
        @FormUrlEncoded
        @POST("/diary/favour")
        suspend fun favour(@Field("diary_code") code: String, @Field("type") type: Int): ApiResponse
    }

    /**
     * Built on first use and then kept for the adapter's lifetime; it reuses NetworkManager's base
     * URL and HTTP client.
     */
    private val diaryApi: DiaryApi by lazy {
        Retrofit.Builder()
            .baseUrl(NetworkManager.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(NetworkManager.client)
            .build()
            .create(DiaryApi::class.java)
    }

    /**
     * Inner, so the handler can reach diaryApi and the owning adapter's notifyItemChanged.
     */
    open inner class DiaryViewHolder(view: DiaryCardView) : ViewHolder.ItemViewHolder(view) {

        val cardLayout: DiaryCardView = view

        /**
         * The animation starts before the request, whatever its outcome. The count changes only
         * after a successful response. Errors, including those raised by validate(), are logged
         * and leave likedCount unchanged.
         */
        fun onCardLayoutDoubleClicked(diary: Diary) {
            cardLayout.startLikeAnimation()
            // The coroutine runs on the main thread, so the count change and the rebind happen
            // there; only the request moves to Dispatchers.IO.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    val resp = withContext(Dispatchers.IO) {
                        diaryApi.favour(diary.id, 1)
                    }
                    resp.validate()
                    if(resp.isSuccess()) {
                        // The count is raised on this Diary object; the rebind shows it only if
                        // this is the object stored in data at that position.
                        diary.likedCount++
                        delay(2000)
                        // After the two-second wait, whatever position the holder has then is
                        // rebound, which runs onBindItemViewHolder again.
                        notifyItemChanged(adapterPosition)
                    }
                } catch (t: Throwable) {
                    ErrorLogger.log(t)
                }
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder.ItemViewHolder {
        return DiaryViewHolder(DiaryCardView(parent.context))
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        if(holder is DiaryViewHolder) {
            // A card that is reattached does not carry a running like animation with it.
            holder.cardLayout.stopLikeAnimation()
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        if (holder is DiaryViewHolder) {
            holder.cardLayout.recycle()
        }
    }

    override fun onBindItemViewHolder(holder: ViewHolder.ItemViewHolder, position: Int) {
        // A position outside data returns without binding. Position 0 has no predecessor, so
        // predecessorDateStr is null and its date header is shown.
        val diary: Diary = data.getOrNull(position) ?: return
        val predecessorDiary: Diary? = data.getOrNull(position - 1)
        val predecessorDateStr: String? = predecessorDiary?.dateStr
        if(holder !is DiaryViewHolder) {
            return
        }
        holder.cardLayout.apply {

            this.diary = diary

            // The date header shows only on the first card of a run with the same dateStr, and
            // never for "0000.00.00". For dateStr values A, A, B it shows on the first and third
            // cards. The GONE branch also clears the text of a reused view.
            if(diary.dateStr != predecessorDateStr && diary.dateStr != "0000.00.00") {
                findViewById<TextView>(R.id.cd_diary_date_str_tv).apply {
                    text = diary.dateStr
                    visibility = View.VISIBLE
                }
            } else {
                findViewById<TextView>(R.id.cd_diary_date_str_tv).apply {
                    text = ""
                    visibility = View.GONE
                }
            }

            findViewById<WeatherImageView>(R.id.cd_diary_weather_iv).setByWeatherId(diary.weatherId)
            findViewById<MoodImageView>(R.id.cd_diary_mood_iv).setByMoodId(diary.moodId)

            findViewById<StateOrReadCountTextView>(R.id.cd_diary_s_or_rc_tv).setStateCount(
                diary.state, diary.readCount
            )

            findViewById<TextView>(R.id.cd_diary_abstract_tv).apply {
                text = diary.content
            }

            findViewById<CardComtCountTextView>(R.id.cd_diary_comment_count_tv).apply {
                setCommentCount(diary.commentCount)
            }
            findViewById<CardLikeCountTextView>(R.id.cd_diary_liked_count_tv).apply {
                setLikedCount(diary.likedCount)
            }

            when {
                // The journal name takes priority. A diary with both names non-blank shows only
                // the journal line, one with only an author name shows the author line, and when
                // both are blank the view is hidden.
                diary.journalName.isNotBlank() -> {
                    findViewById<TextView>(R.id.cd_diary_extraInfo0_tv).apply {
                        text = context.getString(R.string.dia_common_journal_name_format, diary.journalName)
                        visibility = View.VISIBLE
                    }
                }
                diary.authorName.isNotBlank() -> {
                    findViewById<TextView>(R.id.cd_diary_extraInfo0_tv).apply {
                        text = context.getString(R.string.dia_common_author_name_format, diary.authorName)
                        visibility = View.VISIBLE
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.cd_diary_extraInfo0_tv).apply {
                        text = ""
                        visibility = View.GONE
                    }
                }
            }

            when {
                // A whitespace-only extraInfo1 counts as blank, so the view is hidden.
                diary.extraInfo1.isNotBlank() -> {
                    findViewById<TextView>(R.id.cd_diary_extraInfo1_tv).apply {
                        text = diary.extraInfo1
                        visibility = View.VISIBLE
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.cd_diary_extraInfo1_tv).apply {
                        text = ""
                        visibility = View.GONE
                    }
                }
            }

            // Called after every field is filled; it passes the adapter-wide callback together
            // with this holder's favour handler.
            holder.cardLayout.setupByDiary(diary, this@DiaryAdapter.onDoubleClick, holder::onCardLayoutDoubleClicked)
        }
    }
}
