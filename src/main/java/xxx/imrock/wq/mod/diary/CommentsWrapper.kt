/*
 * Gson maps the JSON key "comment_list" into this nullable comment list.
 */
package xxx.imrock.wq.mod.diary

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommentsWrapper(
    @SerializedName("comment_list")
    val list: List<ApiComment>?
)
