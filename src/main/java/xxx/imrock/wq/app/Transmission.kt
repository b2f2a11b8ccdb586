package xxx.imrock.wq.app

import androidx.annotation.Keep
import app.model.journal.PageRouteSpec
import l.c.b.t.b

@Keep
internal data class Transmission(
  /** 消息类型 */
  @b("notice_type") val type: Int?,
  /** 目标用户ID */
  @b("target_account_code") val targetUserId: String?,
  /** 源用户ID */
  @b("from_account_code") val sourceUserId: String?,
  /** 消息标题 */
  @b("title") val title: String?,
  /** 消息内容 */
  @b("content") val content: String?,
  /** 大图 */
  @b("large_icon") val largeIcon: String?,
  /** 页面路径 */
  @b("jump_page") override val pagePath: String?,
  /** 页面激活参数 */
  @b("jump_string")
  override val paramStr: String?
) : PageRouteSpec
