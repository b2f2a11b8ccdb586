/*
 * Gson wrapper that pairs a single comment with the comment_count total; both may be null.
 */
package xxx.imrock.wq.mod.diary

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommentWrapper (
    @SerializedName("common_comment")
    val apiComment: ApiComment?,
    @SerializedName("comment_count")
    val totalCount: Int?
)
