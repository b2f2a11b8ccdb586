package app.diary.editor

import app.diary.model.Diary
import app.model.journal.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateAccountItems(removeMode: Boolean, diary: Diary, viewModel: ReadingViewModel) {
    // A null user list is treated as empty, so the account can still be inserted.
    val users = viewModel.users.value?.toMutableList() ?: mutableListOf<User>()
    val account = viewModel.currentUser
    // The signed-in account is dropped from the list or put in front of it
    account?.let {
        if (removeMode) {
            users.removeAll { it == account }
        } else {
            users.add(0, account)
        }
    }
    // The list is published before the request, so the screen changes even if validate() later
    // throws.
    viewModel.users.value = users.toList()
    val response = withContext(Dispatchers.IO) {
        if (removeMode) {
            DiaryApiProvider.diaryApi.updateFavour(diary.id, 2)
        } else {
            DiaryApiProvider.diaryApi.favour(diary.id, 1)
        }
    }
    response.validate()
}
