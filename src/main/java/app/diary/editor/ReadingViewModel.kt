/*
 * Backs a diary reading screen: it keeps the diary and its journal in saved state, merges them
 * into one combined value, and holds lists of likers and comments for the UI.
 * refreshTheWholeDetail fetches all three in parallel and fills them, and getNextPageComments
 * appends further pages after the last loaded comment. Like, collect, delete, block and comment
 * actions call the API and report success as a Boolean or a nullable result, logging failures
 * instead of throwing. loadCurrentUser must run before isOwnComment can return true, and
 * replyingTo must be set before createComment to send a reply.
 */
package app.diary.editor

import android.content.Context
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.response.ApiResult
import app.logging.ErrorLogger
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.journal.Journal
import app.model.journal.User
import xxx.imrock.wq.mod.core.UsersWrapper
import app.diary.model.Comment
import xxx.imrock.wq.mod.diary.CommentWrapper
import xxx.imrock.wq.mod.diary.CommentsWrapper
import app.diary.model.Diary
import xxx.imrock.wq.mod.diary.DiaryWithJouWrapper

class ReadingViewModel(
    val savedState: SavedStateHandle
) : ViewModel() {

    /**
     * Read once on first use; a missing key gives an empty string, which every request then sends
     * as the diary id.
     */
    val diaryId by lazy { savedState.get<String>("diaryId") ?: "" }

    val diaryData = savedState.getLiveData<Diary>("diary")
    val journalData = savedState.getLiveData<Journal>("journal")
    /**
     * Emits only once both diary and journal hold a value; each observer pairs its new value with
     * the latest value of the other source, so a change to either one re-emits.
     */
    val detail: LiveData<DiaryAndJournal> = MediatorLiveData<DiaryAndJournal>().apply {
        addSource(diaryData, DiaryObserver(this))
        addSource(journalData, JournalObserver(this))
    }

    val users = MutableLiveData<List<User>>()
    val nickname = Transformations.map(users, NicknameMapper)

    val commentsData = MutableLiveData<List<Comment>>()
    val comments: LiveData<List<Comment>> = commentsData
    /**
     * Its id is sent as the parent of a new comment; null sends "0".
     */
    var replyingTo: Comment? = null
    var currentUser: User? = null

    private inner class DiaryObserver(
        private val mediator: MediatorLiveData<DiaryAndJournal>
    ) : Observer<Diary> {
        override fun onChanged(diary: Diary) {
            journalData.value?.let {
                mediator.value = DiaryAndJournal(diary, it)
            }
        }
    }

    private inner class JournalObserver(
        private val mediator: MediatorLiveData<DiaryAndJournal>
    ) : Observer<Journal> {
        override fun onChanged(journal: Journal) {
            diaryData.value?.let {
                mediator.value = DiaryAndJournal(it, journal)
            }
        }
    }

    /** The signed-in user, as the sign-in stored it. */
    fun loadCurrentUser(context: Context) {
        val prefs = context.getSharedPreferences("dangerous", Context.MODE_PRIVATE)
        // Missing keys fall back to empty strings, so currentUser is non-null after this call.
        currentUser = User(prefs.getString("acid", "").orEmpty(), prefs.getString("name", "").orEmpty())
    }

    /** Likes the diary, or takes the like back; the likers follow at once. */
    fun like() {
        val diary = diaryData.value ?: return
        viewModelScope.launch {
            try {
                // The flag is passed before it is flipped, so the call gets the state being left;
                // the flag changes only if the call returns without throwing.
                updateAccountItems(diary.isLiked, diary, this@ReadingViewModel)
                diary.isLiked = !diary.isLiked
            } catch (e: Throwable) {
                ErrorLogger.log(e)
            }
        }
    }

    /** Collects the diary, or lets it go. */
    fun toggleCollection() {
        val diary = diaryData.value ?: return
        viewModelScope.launch {
            try {
                // Same order as in like: the old state goes to the task, and the flag flips only
                // after it succeeds.
                CollectToggleTask(diary.isCollected, diary).toggle()
                diary.isCollected = !diary.isCollected
            } catch (e: Throwable) {
                ErrorLogger.log(e)
            }
        }
    }

    /**
     * Returns false until loadCurrentUser has run; the match relies on User equality.
     */
    fun isOwnComment(comment: Comment) = currentUser?.let { comment.author == it } ?: false

    suspend fun deleteIt(): Boolean {
        return try {
            val resp = withContext(Dispatchers.IO) { DiaryApiProvider.diaryApi.removeDiary(diaryId) }
            // Any exception from the request or from validate is logged and reported as false.
            resp.validate()
            resp.isSuccess()
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            false
        }
    }

    suspend fun blockIt(): Boolean {
        return try {
            // Handled like deleteIt: any thrown error is logged and gives false.
            val resp = withContext(Dispatchers.IO) { DiaryApiProvider.diaryApi.blockDiary(diaryId, 1) }
            resp.validate()
            resp.isSuccess()
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            false
        }
    }

    suspend fun refreshTheWholeDetail(): Boolean {
        try {
            // Runs on Main so the awaited results can be written straight into savedState and
            // LiveData, while each async block does its request on IO. If any block throws, the
            // other blocks are cancelled and the catch returns false.
            withContext(Dispatchers.Main) {
                val defMainData = async(Dispatchers.IO) {
                    val resp = DiaryApiProvider.diaryApi.getDiaryView(diaryId)
                    when (val parsed = resp.parse<DiaryWithJouWrapper>(Gson())) {
                        is ApiResult.Success -> listOf(parsed.data.apiDiary?.convert(), parsed.data.apiJournal?.convert())
                        is ApiResult.Failure -> throw parsed.error
                    }
                }

                val defUsers = async(Dispatchers.IO) {
                    val resp = DiaryApiProvider.diaryApi.getFavourList(diaryId)
                    when (val parsed = resp.parse<UsersWrapper>(Gson())) {
                        is ApiResult.Success -> parsed.data.list?.map { it.convert() }
                        is ApiResult.Failure -> throw parsed.error
                    }
                }

                val defComments = async(Dispatchers.IO) {
                    val resp = DiaryApiProvider.diaryApi.getCommentList(diaryId, "0")
                    when (val parsed = resp.parse<CommentsWrapper>(Gson())) {
                        is ApiResult.Success -> parsed.data.list?.map { it.convert() }
                        is ApiResult.Failure -> throw parsed.error
                    }
                }

                // 三者并发执行，均等待响应和解析结束
                val mainData = defMainData.await()
                val userList = defUsers.await()
                val commentList = defComments.await()

                // These keys back diaryData and journalData, so the writes update both and then
                // detail. A null diary or journal fails the cast, which lands in the catch and
                // returns false.
                savedState["diary"] = mainData[0] as Diary
                savedState["journal"] = mainData[1] as Journal
                // A null list from the server becomes an empty list, so observers never receive
                // null from a refresh.
                users.value = userList ?: listOf()
                commentsData.value = commentList ?: listOf()
            }
            return true
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            return false
        }
    }

    suspend fun getNextPageComments(): Boolean {
        try {
            val result = withContext(Dispatchers.IO) {
                // The last loaded comment id is the paging cursor; with no comments loaded, "0"
                // asks for the first page, as the refresh does.
                val lastCommentId = commentsData.value?.lastOrNull()?.id ?: "0"
                val resp = DiaryApiProvider.diaryApi.getCommentList(diaryId, lastCommentId)
                when (val parsed = resp.parse<CommentsWrapper>(Gson())) {
                    is ApiResult.Success -> {
                        val list = parsed.data.list?.map { it.convert() }
                        if (list != null) {
                            val newList = (commentsData.value ?: listOf()).toMutableList()
                            newList.addAll(list)
                            // postValue is used because this block runs on IO. A null page leaves
                            // the comments unchanged, yet the method still reports the response's
                            // success.
                            commentsData.postValue(newList.toList())
                        }
                        resp
                    }
                    is ApiResult.Failure -> throw parsed.error
                }
            }

            return result.isSuccess()
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        }
        return false
    }

    // return new Comment
    suspend fun createComment(content: String): Comment? {
        try {
            val comment = withContext(Dispatchers.IO) {
                // The created comment is only returned; it is not appended to comments here.
                val resp = DiaryApiProvider.diaryApi.addComment(diaryId, content, replyingTo?.id ?: "0")
                when (val parsed = resp.parse<CommentWrapper>(Gson())) {
                    is ApiResult.Success -> parsed.data.apiComment?.convert()
                    is ApiResult.Failure -> throw parsed.error
                }
            }

            // Null means either that the server sent no comment or that the request failed.
            return comment
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        }

        return null
    }

    /**
     * Only the server request is made; the comments list keeps the comment until the next refresh.
     */
    suspend fun deleteComment(commentId: String): Boolean {
        try {
            val resp = withContext(Dispatchers.IO) {
                DiaryApiProvider.diaryApi.removeComment(commentId)
            }
            resp.validate()
            return resp.isSuccess()
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            return false
        }
    }

    /**
     * Joins the output of UserSelector for each user with "、"; a null list gives a null nickname.
     */
    object NicknameMapper : Function<List<User>?, String?> {
        override fun apply(input: List<User>?): String? {
            return input?.joinToString("、", transform = UserSelector)
        }
    }
}
