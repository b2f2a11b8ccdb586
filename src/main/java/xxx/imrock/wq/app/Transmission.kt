/*
 * Holds one message decoded by Gson from JSON with snake_case keys: type, receiver and sender ids,
 * title, content, large image and a page route that PageRouteSpec reads through pagePath and
 * paramStr.
 */
package xxx.imrock.wq.app

import androidx.annotation.Keep
import app.model.journal.PageRouteSpec
import com.google.gson.annotations.SerializedName

@Keep
internal data class Transmission(
  /** 消息类型 */
  @SerializedName("notice_type") val type: Int?,
  /** 目标用户ID */
  @SerializedName("target_account_code") val targetUserId: String?,
  /** 源用户ID */
  @SerializedName("from_account_code") val sourceUserId: String?,
  /** 消息标题 */
  @SerializedName("title") val title: String?,
  /** 消息内容 */
  @SerializedName("content") val content: String?,
  /** 大图 */
  @SerializedName("large_icon") val largeIcon: String?,
  /** 页面路径 */
  @SerializedName("jump_page") override val pagePath: String,
  /** 页面激活参数 */
  @SerializedName("jump_string")
  override val paramStr: String
) : PageRouteSpec
