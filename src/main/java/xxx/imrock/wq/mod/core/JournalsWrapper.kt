/*
 * Holds a journal list response as Gson maps it, with unread counts for likes, comments, replies
 * and the total.
 */
package xxx.imrock.wq.mod.core

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Kept from code shrinking so Gson can still build it by reflection.
 */
@Keep
data class JournalsWrapper(
    @SerializedName("common_list")
    val apiJournals: List<ApiJournal>?,
    @SerializedName("favour_unread_num")
    val newMsgNumLiked: Int?,
    @SerializedName("comment_unread_num")
    val newMsgNumComet: Int?,
    @SerializedName("reply_unread_num")
    val newMsgNumReply: Int?,
    @SerializedName("total_unread_num")
    val newMsgNumTotal: Int?
)
