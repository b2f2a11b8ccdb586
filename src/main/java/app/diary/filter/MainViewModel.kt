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
     * Emits null for a null or empty list; nothing is emitted until collectedDiaries first
     * receives a value.
     */
    val firstCollectedDiary: LiveData<Diary?> = Transformations.map(collectedDiaries, FirstItemMapper.COLLECTED_FIRST)
    val collectedCount: LiveData<Int> = MutableLiveData<Int>(0)

    val myWritingDiaries = MutableLiveData<List<Diary>>()
    val firstMyWritingDiary: LiveData<Diary?> = Transformations.map(myWritingDiaries, FirstItemMapper.MY_WRITING_FIRST)
    val myWritingCount: LiveData<Int> = MutableLiveData<Int>(0)

    private val _nickname = MutableLiveData<String>()
    val nickname: LiveData<String> = _nickname

    /**
     * Runs on the IO dispatcher; every failure, including a Failure result, is logged here and
     * never thrown to the caller.
     */
    suspend fun refreshMyDiaries(): Any? {
        return try {
            withContext(Dispatchers.IO) {
                val apiDiary = ApiServiceHolder.getService()

                when (val result = apiDiary.getUserView().parse<MyDiaryWrapper>(Gson())) {
                    is ApiResult.Success -> {
                        val data = result.data
                        // Each field is applied only when present, so a missing field leaves its
                        // LiveData at the previous value.
                        data.mdData?.also { mDD ->
                            // The counts are exposed read-only and written through a cast.
                            mDD.collectedCount?.also { cc ->
                                (collectedCount as MutableLiveData<Int>).postValue(cc.toInt())
                            }

                            mDD.myWritingCount?.also { mwc ->
                                (myWritingCount as MutableLiveData<Int>).postValue(mwc.toInt())
                            }

                            // postValue is required because this runs off the main thread, where
                            // setValue would throw.
                            mDD.collected?.also { clt ->
                                collectedDiaries.postValue(clt.toDiaries())
                            }

                            mDD.myWriting?.also { mwt ->
                                myWritingDiaries.postValue(mwt.toDiaries())
                            }
                        }
                    }

                    is ApiResult.Failure -> {
                        // Rethrown so the outer catch logs it with every other error.
                        throw result.error
                    }
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Returns true only when the server reports success; any thrown error yields false.
     */
    suspend fun updateNickname(nickname: String, context: Context): Boolean {
        return try {
            val body = withContext(Dispatchers.IO) {
                val apiDiary = ApiServiceHolder.getService()
                apiDiary.updateUserInfo("nick_name", nickname)
            }
            body.isSuccess().also {
                if (it) {
                    // setValue runs on the caller's dispatcher, so this method must be called from
                    // the main thread.
                    _nickname.value = nickname
                    context.getSharedPreferences("dangerous", Context.MODE_PRIVATE)?.let { sharedPreferences ->
                        val editor = sharedPreferences.edit()
                        editor.putString("name", nickname)
                        editor.commit()
                    }
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            false
        }
    }
}
