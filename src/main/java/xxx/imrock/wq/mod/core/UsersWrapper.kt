/*
 * Wraps the JSON "favour_list" user array for Gson; null when absent.
 */
package xxx.imrock.wq.mod.core

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UsersWrapper(
    @SerializedName("favour_list")
    val list: List<ApiUser>?
)
