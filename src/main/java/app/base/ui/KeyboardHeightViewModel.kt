/*
 * Holds the keyboard height as LiveData, exposed read-only though backed by a MutableLiveData
 * instance.
 */
package app.base.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

internal class KeyboardHeightViewModel(val savedStateHandle: SavedStateHandle) : ViewModel() {

    val keyboardHeight: LiveData<Int> = MutableLiveData<Int>()
}
