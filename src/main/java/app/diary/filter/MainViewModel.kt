/*
 * Holds the user's collected and self-written diaries, their counts and the nickname as LiveData
 * for the UI. refreshMyDiaries fetches the user view off the main thread and posts each field the
 * response carries, and the first-diary values follow the lists through FirstItemMapper.
 * updateNickname sends the new name, then on success updates the LiveData and shared preferences;
 * both methods log errors instead of throwing.
 */
package app.diary.filter

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.base.ext.toDiaries
import app.diary.model.Diary
import app.network.response.ApiResult
import com.google.gson.Gson
import app.logging.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xxx.imrock.wq.app.self.MyDiaryWrapper

class MainViewModel : ViewModel() {
    val collectedDiaries = MutableLiveData<List<Diary>>()
    /**
     * Recomputed on every post to collectedDiaries; an empty list maps to null.
     */
    val firstCollectedDiary: LiveData<Diary?> = Transformations.map(collectedDiaries, FirstItemMapper.COLLECTED_FIRST)
    val collectedCount: LiveData<Int> = MutableLiveData<Int>(0)

    val myWritingDiaries = MutableLiveData<List<Diary>>()
    val firstMyWritingDiary: LiveData<Diary?> = Transformations.map(myWritingDiaries, FirstItemMapper.MY_WRITING_FIRST)
    val myWritingCount: LiveData<Int> = MutableLiveData<Int>(0)

    private val _nickname = MutableLiveData<String>()
    val nickname: LiveData<String> = _nickname

    /**
     * Returns the parsed details object, null when the response has no mdData, or whatever
     * ErrorLogger.log returns when anything fails.
     */
    suspend fun refreshMyDiaries(): Any? {
        return try {
            // Network and parsing run on the IO dispatcher, so every update below uses postValue;
            // setValue off the main thread would throw.
            withContext(Dispatchers.IO) {
                val service = ApiServiceHolder.getService()

                when (val result = service.getUserView().parse<MyDiaryWrapper>(Gson())) {
                    is ApiResult.Success -> {
                        val data = result.data
                        // Each field is posted only if present, so a missing field keeps the
                        // earlier value instead of clearing it.
                        data.mdData?.also { details ->
                            // The counts are exposed read-only and written through a cast.
                            details.collectedCount?.also { count ->
                                (collectedCount as MutableLiveData<Int>).postValue(count.toInt())
                            }

                            details.myWritingCount?.also { count ->
                                (myWritingCount as MutableLiveData<Int>).postValue(count.toInt())
                            }

                            details.collected?.also { collected ->
                                collectedDiaries.postValue(collected.toDiaries())
                            }

                            details.myWriting?.also { myWriting ->
                                myWritingDiaries.postValue(myWriting.toDiaries())
                            }
                        }
                    }

                    is ApiResult.Failure -> {
                        // Thrown into the outer catch, so a failed response is logged and never
                        // reaches the caller.
                        throw result.error
                    }
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        }
    }

    suspend fun updateNickname(nickname: String, context: Context): Boolean {
        return try {
            val response = withContext(Dispatchers.IO) {
                val service = ApiServiceHolder.getService()
                service.updateUserInfo("nick_name", nickname)
            }
            response.isSuccess().also {
                if (it) {
                    // Set directly because execution is back on the caller's dispatcher after
                    // withContext, so callers must be on the main thread.
                    _nickname.value = nickname
                    context.getSharedPreferences("dangerous", Context.MODE_PRIVATE)?.let { sharedPreferences ->
                        val editor = sharedPreferences.edit()
                        editor.putString("name", nickname)
                        // commit writes synchronously on the calling thread, and its result does
                        // not affect the returned true.
                        editor.commit()
                    }
                }
            }
        } catch (e: Throwable) {
            // Any exception, including network errors, is logged and reported as false.
            ErrorLogger.log(e)
            false
        }
    }
}
