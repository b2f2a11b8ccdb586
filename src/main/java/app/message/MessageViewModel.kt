/*
 * Loads a paged list of received messages from the server and exposes it as LiveData.
 * loadMoreMessages appends the next page, and refreshWholeList replaces the list with page 1. Both
 * run the request on the IO dispatcher and return success as a Boolean. Both also move the shared
 * page counter only on success.
 */
package app.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.NetworkManager
import app.network.response.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.logging.ErrorLogger
import retrofit2.http.GET
import retrofit2.http.Query
import xxx.imrock.wq.app.MessagesWrapper
import xxx.imrock.wq.app.toMessages

@Suppress("SpellCheckingInspection")
class MessageViewModel : ViewModel() {

    /**
     * Built on first use from the shared base URL and HTTP client.
     */
    private val apiService by lazy {
        Retrofit.Builder()
            .baseUrl(NetworkManager.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(NetworkManager.client)
            .build()
            .create(MessageApi::class.java)
    }

    /**
     * Next page to request; it starts at 1 and changes only after a successful call.
     */
    private var page = 1
    private val messagesLiveData = MutableLiveData<List<Message>>()
    val messages: LiveData<List<Message>> = messagesLiveData

    suspend fun loadMoreMessages() = try {
        withContext(Dispatchers.IO) {
            val response = apiService.receiveList(page)
            val res = response.parse<MessagesWrapper>().unwrap()
            val newMessages = res.apiMessages?.toMessages()
            // A null or empty page leaves the list unchanged, but a successful response still
            // advances page.
            if (!newMessages.isNullOrEmpty()) {
                // Cannot execute the addAll operation on the
                // existing elements in messages.value since it is
                // an immutable list, so we need to create a new one
                val msgs = (messagesLiveData.value ?: emptyList()) + newMessages
                // postValue is needed because this runs on an IO thread.
                messagesLiveData.postValue(msgs)
            }
            response.isSuccess()
        }
    } catch (e: Throwable) { ErrorLogger.log(e); false }.also {
        // For example, success on page 3 moves page to 4, while an exception or an unsuccessful
        // response keeps it at 3, so the next call asks for 3 again.
        if (it) page++
    }

    suspend fun refreshWholeList() = try {
        // The refresh fetches page 1; only success resets page, to 2.
        withContext(Dispatchers.IO) {
            val response = apiService.receiveList(1)
            val res = response.parse<MessagesWrapper>().unwrap()
            val newMessages = res.apiMessages?.toMessages()
            // Unlike loading more, an empty list here replaces the current one.
            if (newMessages != null) {
                messagesLiveData.postValue(newMessages)
            }
            response.isSuccess()
        }
    } catch (e: Throwable) { ErrorLogger.log(e); false }.also {
        if (it) page = 2
    }

    /**@see MessagesWrapper*/
    interface MessageApi {

        @GET("/notice/receivelist")
        suspend fun receiveList(@Query("page") page: Int): ApiResponse
    }
}
