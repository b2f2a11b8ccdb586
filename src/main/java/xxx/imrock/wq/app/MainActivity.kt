/*
 * Hosts the main navigation graph and wires app-wide behaviour around it. Back presses on three
 * root destinations send the task to the background, and deep-link intents navigate the graph. A
 * height provider feeds debounced keyboard heights into a shared view model. onCreate replaces the
 * registered response handlers with two of its own. One shows server messages, and the other, on
 * code 15000, clears the stored identity and navigates to the sign module.
 */
package xxx.imrock.wq.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.activity.viewModels
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.navigation.findNavController
import app.logging.ErrorLogger
import app.diary.filter.SelfNavigation
import app.base.ui.BaseActivity
import app.base.ui.KeyboardHeightViewModel
import app.base.ext.currentActivity
import app.base.ext.keyboardHeight
import app.base.ext.distinctHeights
import app.base.ext.showRootText
import app.base.ext.logCompletionCause
import app.network.NetworkManager
import app.core.main.network.ResponseProcessors
import app.network.response.ApiResponse
import app.core.main.network.ResponseProcessors.ResponseHandler
import app.base.ext.globalLayoutFlow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import xxx.imrock.wq.app.base.SoftInputKeyboard

class MainActivity : BaseActivity(), SelfNavigation {
    override fun onBackPressed() {
        val navController = findViewById<androidx.fragment.app.FragmentContainerView>(R.id.app_main_nav_host_fcv)
            .findNavController()
        // On these destinations the task is moved to the background instead of using the default
        // back handling. A null destination falls through to the default handling.
        when (navController.currentDestination?.id) {
            R.id.signMainFragment,
            R.id.signUselessFragment,
            R.id.jouMainFragment -> this.moveTaskToBack(true)
            else -> super.onBackPressed()
        }
    }
    override fun navigateToSignModule() {
        // commit = true writes the removals synchronously, so they are persisted before the
        // identity reset and the navigation that follow.
        getSharedPreferences("dangerous", Context.MODE_PRIVATE)?.edit(commit = true) {
            remove("ssid")
            remove("usid")
            remove("acid")
            remove("name")
        }
        NetworkManager.setIdentity("","")
        findViewById<androidx.fragment.app.FragmentContainerView>(R.id.app_main_nav_host_fcv).findNavController()
            .navigate(R.id.appActionGlobal2SignModule)
    }
    private val viewModel: KeyboardHeightViewModel by viewModels()
    @ExperimentalCoroutinesApi
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = this
        setContentView(R.layout.app_activity_main)
        // Global layout events are debounced by 150 ms so a burst collapses into one measurement.
        // They are then turned into heights, repeats are dropped, and the result is published to
        // the view model's LiveData. The flow runs in the activity's own coroutine scope.
        heightProvider.rootLayout
            .globalLayoutFlow()
            .debounce(150)
            .keyboardHeight(heightProvider)
            .distinctHeights(heightProvider)
            .logCompletionCause()
            .onEach {
                (viewModel.keyboardHeight as MutableLiveData<Int>).value = it
            }
            .launchIn(this)
        // clear() runs first so that handlers left by an earlier activity instance are not kept
        // alongside the new ones. The text handler is added before the code handler.
        ResponseProcessors.processors.apply {
            clear()
            listOf(
                textRootProcessor,
                codeRootProcessor
            ).forEach { processor -> this[size] = processor }
        }
    }
    /**
     * lazy creation means the provider is built on first use in onCreate and registers itself as a
     * lifecycle observer only once.
     */
    private val heightProvider by lazy {
        SoftInputKeyboard.HeightProvider(this, lifecycle).apply {
            lifecycle.addObserver(this)
        }
    }
    override fun onPostResume() {
        super.onPostResume()
        // post defers the check until after layout. The guards keep the provider from being shown
        // twice, after the activity leaves the resumed state, or before the content view has a
        // window token.
        findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.app_main_activity_cl).post {
            heightProvider.apply {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                    && !isShowing && activityContentView.windowToken != null) {
                    showAtLocation(activityContentView, Gravity.NO_GRAVITY, 0, 0)
                }
            }
        }
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.run {
            try {
                // Only intents carrying a data URI navigate. A URI the graph cannot handle throws,
                // and that error is logged instead of crashing the activity.
                this.data?.let {
                    findViewById<androidx.fragment.app.FragmentContainerView>(R.id.app_main_nav_host_fcv).findNavController()
                        .navigate(it)
                }
            } catch (e: Throwable) {
                ErrorLogger.log(e)
            }
        }
    }
    private val textRootProcessor = object : ResponseHandler {
        // Blank or null messages are ignored. Returning false lets the remaining handlers still
        // process the response.
        override fun handle(rootBody: ApiResponse): Boolean {
            rootBody.message
                ?.takeIf { it.isNotBlank() }
                ?.let { text ->
                    launch {
                        showRootText(this@MainActivity, text)
                    }
                }
            return false
        }
    }
    private val codeRootProcessor = object : ResponseHandler {
        override fun handle(rootBody: ApiResponse): Boolean {
            // Returns true only for code 15000, which stops further dispatch. A null or any other
            // code returns false.
            var stopDispatchEvent = false
            rootBody.code?.let {
                when (it) {
                    15000 -> {
                        stopDispatchEvent = true
                        launch { navigateToSignModule()}
                    }
                    else -> stopDispatchEvent = false
                }
            }
            return stopDispatchEvent
        }
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            // When focus is regained, a saved visibility value is restored. A missing key or a
            // value of the wrong type yields null and leaves the decor view unchanged.
            try{
                viewModel.savedStateHandle.get<Int>("systemUiVisibility")
            } catch (e: Exception) {
                null
            }?.let { window.decorView.systemUiVisibility = it }
        }
        super.onWindowFocusChanged(hasFocus)
    }
}
