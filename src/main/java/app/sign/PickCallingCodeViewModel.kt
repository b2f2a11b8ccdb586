/*
 * Fetches the server's country list and flattens its blocks into one list where each title row is
 * followed by its nation rows. The result is published through LiveData for display, and the
 * suspend loader reports success as a Boolean.
 */
package app.sign

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.response.ApiResult
import app.logging.ErrorLogger
import xxx.imrock.wq.app.sign.NationBlocksWrapper

class PickCallingCodeViewModel: ViewModel() {

    /**
     * Exposed read-only and written only by getSupportedNations through a cast; setting value
     * needs the main thread, so call the loader from a main-thread coroutine.
     */
    val tableItems: LiveData<List<TableItem>> = MutableLiveData<List<TableItem>>()

    suspend fun getSupportedNations(): Boolean {
        val newTableItems = ArrayList<TableItem>()
        return try {
            val responseWrapper = withContext(Dispatchers.IO) {
                ApiClient.getApi().getCountryList()
            }
            val nationWrapper = responseWrapper.parse<NationBlocksWrapper>(Gson())
            when(nationWrapper) {
                is ApiResult.Success -> {
                    // Null blocks publish an empty list. Blocks A with two nations and B with one
                    // give TITLE A, NATION, NATION, TITLE B, NATION.
                    nationWrapper.data.blocks?.toNationBlocks()?.forEach { nationBlock ->
                        newTableItems += TableItem(TableItem.ItemType.TITLE, nationBlock.title)
                        nationBlock.countries.forEach { nationInfo ->
                            newTableItems += TableItem(TableItem.ItemType.NATION, nationInfo)
                        }
                    }
                    (tableItems as MutableLiveData<List<TableItem>>).value = newTableItems
                    // The rows are published before validate(), so a parsed response that fails
                    // validation still updates the list.
                    responseWrapper.validate()
                }
                is ApiResult.Failure -> throw nationWrapper.error
            }
        } catch (error: Throwable) {
            ErrorLogger.log(error)
            false
        }
    }
}
