/*
 * Gson model of a journal from the server in which any field may be missing. Its convert builds
 * the app's Journal and converts each nested ApiMember along the way. Missing text becomes empty,
 * and missing counts become 0.
 */
package xxx.imrock.wq.mod.core

import androidx.annotation.Keep
import app.model.journal.Converter
import app.model.journal.Journal
import com.google.gson.annotations.SerializedName
import kotlin.random.Random

/**
 * 日志信息
 *
 * @param code 日志编码
 * @param typeId 日志类型
 * @param name 日志名称
 * @param inviteCode 邀请码
 * @param coverType 封面，如果为null，随机一个类型
 * @param unreadCount 未读数量
 * @param stateId 日志状态
 * @param desc 简介
 * @param memberMaxCount 最大成员数
 * @param memberCount 当前成员数
 * @param memberList 成员列表
 * @param isJoinId 是否加入
 */
@Keep
data class ApiJournal(
        @SerializedName("journal_code") val code: String?,
        @SerializedName("journal_type") val typeId: Int?,
        @SerializedName("journal_name") val name: String?,
        @SerializedName("invite_code") val inviteCode: String?,
        @SerializedName("cover_type") val coverType: Int?,
        @SerializedName("unread_count") val unreadCount: Int?,
        @SerializedName("journal_state") val stateId: Int?,
        @SerializedName("desc") val desc: String?,
        @SerializedName("member_max_count") val memberMaxCount: Int?,
        @SerializedName("member_count") val memberCount: Int?,
        @SerializedName("member_list") val memberList: List<ApiMember>?,
        // 是否加入
        @SerializedName("is_join") val isJoinId: Int?
): Converter<Journal> {

    @Keep
    data class ApiMember(
            @SerializedName("nick_name") val name: String?,
            @SerializedName("is_admin") val roleId: Int?,
            @SerializedName("is_self") val relationId: Int?
    ): Converter<Journal.Member> {

        /**
         * Only the value 1 sets the admin and self flags, so 0, null or any other number gives
         * false, and a missing nickname becomes empty.
         */
        override fun convert(): Journal.Member {
            return Journal.Member(
                    name ?: "",
                    roleId == 1,
                    relationId == 1
            )
        }
    }

    /**
     * A null cover_type draws a random value from 1 to 6 because the upper bound of nextInt is
     * exclusive, so two converts of one object can differ. journal_state gives true only when it
     * is 2, and a missing member_max_count falls back to 50.
     */
    override fun convert(): Journal {
        return Journal(
                code ?: "",
                name ?: "",
                desc ?: "",
                inviteCode ?: "",
                coverType ?: Random.nextInt(1, 7),
                unreadCount ?: 0,
                stateId == 2,
                isJoinId == 1,
                memberMaxCount ?: 50,
                memberCount ?: 0,
                memberList?.map { it.convert() } ?: listOf()
        )
    }

}
