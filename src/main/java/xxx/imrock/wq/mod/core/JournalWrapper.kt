package xxx.imrock.wq.mod.core

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 包装类
 */
@Keep
data class JournalWrapper(
        @SerializedName(
                value = "search_journal", alternate = ["detail_journal"]
        ) val apiJournal: ApiJournal?
)
