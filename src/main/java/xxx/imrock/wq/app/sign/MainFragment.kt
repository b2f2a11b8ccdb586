/*
 * Drives a single sign-in screen that takes a user from entering a mobile number through SMS-code
 * login, password login or registration, and then on to the journal screen. Field values live in
 * LoginViewModel and are written back on every edit, so the form is refilled whenever the view is
 * rebuilt. The float currentStep records the stage. The next button, the switch-login button and
 * the loginStatus observer read and change it, and launchSubmit reads it once a submit succeeds.
 * Keyboard heights from the activity-scoped KeyboardHeightViewModel slide the input pad through
 * translationY, and the first height also releases the postponed enter transition.
 */
package xxx.imrock.wq.app.sign

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.transition.TransitionInflater
import app.base.ext.dp
import app.base.ext.tfClick
import app.base.ui.BaseFragment
import app.base.ui.KeyboardHeightViewModel
import app.logging.ErrorLogger
import app.sign.LoginViewModel
import app.sign.RegisterStampAnimListener
import app.sign.StampAnimEndListener
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xxx.imrock.wq.app.sign.widget.MobileInfoInputWidget
import xxx.imrock.wq.app.sign.widget.NicknameInputWidget
import xxx.imrock.wq.app.sign.widget.PasswordInputWidget
import xxx.imrock.wq.app.sign.widget.PwForLoginInputWidget
import xxx.imrock.wq.app.sign.widget.SmsTxtCodeInputWidget

class MainFragment: BaseFragment() {
    /**
     * Scoped to this fragment, so the entered values outlive a destroyed view while the fragment
     * stays on the back stack, for example during a trip to the calling-code page and back.
     */
    private val signViewModel: LoginViewModel by viewModels()
    // 根据键盘的高度调整界面布局
    private val keyboardViewModel: KeyboardHeightViewModel by activityViewModels()

    // 用于登录注册, 通过修改一个标志值的方式当前是用户的什么操作(的多个阶段),正是应用这个标志值, 把多个
    // 相似操作(比如注册的N个阶段)执行相似的代码合一处理
    var currentStep = 1.0f

    // ConstraintLayout sm_float_word_pad_cl整体应有的上移高度
    val floatPadding = 36.dp

    // 第一次键盘弹起，onViewCreated之后,floatword整体不需要有translationY动画,直接应有上移高度即可
    var isFirstLayout = true

    /**
     * Both labels double as state: updateSwitchLoginButton compares the switch button's current
     * text with them to decide which way to toggle, so the two strings must differ.
     */
    private val passwordLoginText: String by lazy { getString(R.string.sign_password_login_s_btn_txt) }
    private val smsLoginText: String by lazy { getString(R.string.sign_sms_code_login_s_btn_txt) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = requireActivity().window
        // ADJUST_NOTHING stops the window from resizing or panning for the keyboard, which leaves
        // adjustForKeyboard to move the pad itself. STATE_VISIBLE asks for the keyboard on entry.
        // Both flags change the host activity's window, not just this fragment.
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )

        // Shared elements arriving from the previous destination use the platform move transition,
        // which is held back by postponeEnterTransition at the end of onViewCreated.
        sharedElementEnterTransition = TransitionInflater.from(requireContext())
                .inflateTransition(android.R.transition.move)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.sign_fragment_main, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Padding is applied only for a positive top inset that differs from the current padding,
        // or a bottom inset from 1 to 239 px that differs. A bottom of 0, or of 240 px and above,
        // cannot trigger an update alone, but it is still copied in when the top inset triggers
        // one: top 63 and bottom 900 on a view padded 0/0 gives padding 63/900.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val top = insets.systemWindowInsetTop
            val bottom = insets.systemWindowInsetBottom
            if (top > 0 && top != view.paddingTop
                    || bottom in 1..239 && bottom != view.paddingBottom
            ) {
                view.setPadding(0, top, 0, bottom)
            }

            // Consuming the insets keeps child views from receiving them as well, so they are not
            // padded a second time.
            insets.consumeSystemWindowInsets()
        }
        // Asks for a fresh inset dispatch so the listener runs for this newly created view.
        view.requestApplyInsets()

        // 尝试直接获取布局信息，如果失败，则添加监听器
        val floatWordPadCl = requireView().findViewById<ConstraintLayout>(R.id.sm_float_word_pad_cl)
        // Both branches do the same work; the listener version waits for the first layout pass so
        // the heights it reads are real.
        if (floatWordPadCl.isLaidOut) {
            // 如果布局信息已经可用，直接执行
            val floatLayoutHeight = floatWordPadCl.height
            val maskViewHeight = requireView().findViewById<View>(R.id.sm_scotland_bg_view).height

            // The starting offset is the pad height minus the mask view height, e.g. 600 − 400 =
            // 200 px downward, before any keyboard height has arrived.
            floatWordPadCl.translationY = (floatLayoutHeight - maskViewHeight).toFloat()

            // The observer is registered only once the heights are known. LiveData delivers an
            // already-set keyboard height straight away.
            keyboardViewModel.keyboardHeight.observe(viewLifecycleOwner) { keyboardHeight ->
                ErrorLogger.log("keyboardHeight=$keyboardHeight")
                adjustForKeyboard(keyboardHeight)
            }
        } else {
            // 如果布局信息还未确定，添加监听器
            floatWordPadCl.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // 重要: 移除监听器，以防止此方法在将来的布局变化中被重复调用
                    floatWordPadCl.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val floatLayoutHeight = floatWordPadCl.height
                    val maskViewHeight = requireView().findViewById<View>(R.id.sm_scotland_bg_view).height

                    floatWordPadCl.translationY = (floatLayoutHeight - maskViewHeight).toFloat()

                    // Registered inside the one-shot listener, so each view gets exactly one
                    // keyboard observer whichever branch runs.
                    keyboardViewModel.keyboardHeight.observe(viewLifecycleOwner) { keyboardHeight ->
                        ErrorLogger.log("keyboardHeight=$keyboardHeight")
                        adjustForKeyboard(keyboardHeight)
                    }
                }
            })
        }

        val mobileInfoInputWidget = requireView().findViewById<MobileInfoInputWidget>(R.id.sm_mob_info_widget)
        // 手机号码部件值填写: 页面重新启动,或MobileInfoInputWidget部件遮挡加载时,可从ViewModel提取值填写.
        mobileInfoInputWidget.setCallingCodeText(signViewModel.callingCode)
        mobileInfoInputWidget.findViewById<EditText>(R.id.mobile_number_input_et).setText(signViewModel.mobileNumber)
        // 清空错误提示
        mobileInfoInputWidget.findViewById<TextView>(R.id.mn_error_prompt_tv).text = ""
        // mobile-number-input-et 输入框
        mobileInfoInputWidget.inputEditText.addTextChangedListener(
            afterTextChanged = { editable ->
                signViewModel.mobileNumber = editable?.toString() ?: ""
            }
        )
        // 区号按钮点击后跳转区号选择页
        mobileInfoInputWidget.actionButton?.tfClick(this) {
            // The calling-code page returns its choice through the saved-state handle observed
            // near the end of this method.
            navController.navigate(
                R.id.signActionMain2PickCode,
                null,
                null,
                null
            )
        }

        // 短信验证码填写步骤
        val smsTxtCodeInputWidget = requireView().findViewById<SmsTxtCodeInputWidget>(R.id.sm_sms_code_widget)
        // Restores the code kept in the ViewModel; the watcher below keeps that copy current on
        // every edit.
        smsTxtCodeInputWidget.setSmsCode(signViewModel.smsCode)
        // 发送短信验证码, 发送成功后开始倒计时
        smsTxtCodeInputWidget.actionButton?.tfClick(this) {
            // Sending requires a valid number first. The countdown starts and focus moves to the
            // code field only when sendMeSmsCode reports success.
            launch {
                if (!mobileInfoInputWidget.validate()) {
                    return@launch
                }
                if (signViewModel.sendMeSmsCode()) {
                    smsTxtCodeInputWidget.startCountDown()
                    smsTxtCodeInputWidget.inputEditText.requestFocus()
                }
            }
        }
        smsTxtCodeInputWidget.inputEditText.addTextChangedListener(
            afterTextChanged = { editable ->
                signViewModel.smsCode = editable?.toString() ?: ""
            }
        )

        // 登录密码填写
        val pwForLoginInputWidget = requireView().findViewById<PwForLoginInputWidget>(R.id.sm_pw_login_widget)
        pwForLoginInputWidget.findViewById<EditText>(R.id.login_real_pw_input_et).setText(signViewModel.loginPassword)
        pwForLoginInputWidget.findViewById<TextView>(R.id.login_pw_err_prompt_tv).text = ""
        pwForLoginInputWidget.inputEditText.addTextChangedListener(
            afterTextChanged = { editable ->
                signViewModel.loginPassword = editable?.toString() ?: ""
            }
        )
        // The password widget's action button opens password reset only when the number validates,
        // and passes the current calling code and number as arguments.
        pwForLoginInputWidget.actionButton?.tfClick(this) {
            if (mobileInfoInputWidget.validate()) {
                navController.navigate(
                        R.id.signActionMain2PwReset,
                        bundleOf("callingCode" to signViewModel.callingCode, "mobileNumber" to signViewModel.mobileNumber),
                        null,
                        null
                )
            }
        }

        // 注册密码填写
        val passwordInputWidget = requireView().findViewById<PasswordInputWidget>(R.id.sm_pw_register_widget)
        passwordInputWidget.setPasswordText(signViewModel.registerPassword)
        passwordInputWidget.inputEditText.addTextChangedListener(
            afterTextChanged = { editable ->
                signViewModel.registerPassword = editable?.toString() ?: ""
            }
        )
        // 注册用户输入个人昵称信息
        val nicknameInputWidget = requireView().findViewById<NicknameInputWidget>(R.id.sm_nickname_widget)
        nicknameInputWidget.findViewById<EditText>(R.id.real_nickname_input_et).setText(signViewModel.nickname)
        nicknameInputWidget.findViewById<TextView>(R.id.nickname_err_prompt_tv).text = ""
        nicknameInputWidget.inputEditText.addTextChangedListener(
            afterTextChanged = { editable ->
                signViewModel.nickname = editable?.toString() ?: ""
            }
        )

        // Dispatches on currentStep: 1.0 is number entry, 2.1 SMS-code login, 2.2 password login
        // and 3.0 registration. The float literals match exactly because currentStep is only ever
        // assigned these same literals. Each case re-validates every field it submits, and &&
        // skips the later checks once one fails.
        requireView().findViewById<Button>(R.id.sm_go_next_btn).tfClick(this) {
            when (currentStep) {
                1.0f -> {
                    // 手机号码.
                    if (mobileInfoInputWidget.validate()) {
                        // Moving to 2.1 shows the code field and a switch button labelled for
                        // password login, whose click leads to showPasswordLoginForm.
                        currentStep = 2.1f
                        with(requireView().findViewById<SmsTxtCodeInputWidget>(R.id.sm_sms_code_widget)) {
                            visibility = View.VISIBLE
                            requestFocus()
                        }
                        with(requireView().findViewById<Button>(R.id.sm_switch_login_way_btn)) {
                            visibility = View.VISIBLE
                            text = passwordLoginText
                        }
                        requireView().findViewById<Button>(R.id.sm_switch_login_way_btn).setOnClickListener {
                            showPasswordLoginForm()
                        }
                    }
                }
                2.1f -> {
                    // 短信验证码.
                    if (mobileInfoInputWidget.validate() && requireView().findViewById<SmsTxtCodeInputWidget>(R.id.sm_sms_code_widget).validate()) {
                        // The view-model methods are passed as references, so launchSubmit can run
                        // them while the spinner shows on the button.
                        launchSubmit(signViewModel::smsCodeLogin)
                    }
                }
                2.2f -> {
                    // 密码 login.
                    if (mobileInfoInputWidget.validate() && requireView().findViewById<PwForLoginInputWidget>(R.id.sm_pw_login_widget).validate()) {
                        launchSubmit(signViewModel::passwordLogin)
                    }
                }
                3.0f -> {
                    // 注册.
                    if (mobileInfoInputWidget.validate()
                        && requireView().findViewById<SmsTxtCodeInputWidget>(R.id.sm_sms_code_widget).validate()
                        && requireView().findViewById<PasswordInputWidget>(R.id.sm_pw_register_widget).validate()
                        && requireView().findViewById<PasswordInputWidget>(R.id.sm_pw_register_widget).validateConfirm()
                        && requireView().findViewById<NicknameInputWidget>(R.id.sm_nickname_widget).validate()
                    ) { // 设置有效.
                        launchSubmit(signViewModel::register)
                    }
                }
            }
        }

        // 根据状态在短信验证码登录与注册所需的输入之间切换
        signViewModel.loginStatus.observe(viewLifecycleOwner) { success ->
            if (success && currentStep == 2.1f) {
                // A true status while on the SMS step switches the screen to registration.
                // Password and nickname appear, focus goes to the password field and the switch
                // button is hidden.
                currentStep = 3.0f

                with(requireView().findViewById<PasswordInputWidget>(R.id.sm_pw_register_widget)) {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<NicknameInputWidget>(R.id.sm_nickname_widget).apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<PasswordInputWidget>(R.id.sm_pw_register_widget).inputEditText.requestFocus()
                requireView().findViewById<Button>(R.id.sm_switch_login_way_btn).apply {
                    visibility = View.GONE
                }
            }
            if (!success && currentStep == 3.0f) {
                // A false status during registration rolls back to the SMS step. The password and
                // nickname fields are cleared, and their watchers then store empty strings in the
                // ViewModel. The code widget is also reset.
                currentStep = 2.1f

                with(requireView().findViewById<PasswordInputWidget>(R.id.sm_pw_register_widget)) {
                    visibility = View.GONE
                    inputEditText.setText("")
                }
                requireView().findViewById<NicknameInputWidget>(R.id.sm_nickname_widget).apply {
                    visibility = View.GONE
                    inputEditText.setText("")
                }
                requireView().findViewById<Button>(R.id.sm_switch_login_way_btn).apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<SmsTxtCodeInputWidget>(R.id.sm_sms_code_widget).apply {
                    resetSmsState()
                    requestFocus()
                }
            }
        }

        // 区号选择页返回的区号
        val pickedCallingCode = requireView().findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>("callingCode")
        // Reads the result that the calling-code page left in this destination's saved state. Null
        // or blank results are ignored; otherwise the ViewModel and the widget both take the new
        // code.
        pickedCallingCode?.observe(viewLifecycleOwner) { result ->
            if (!result.isNullOrBlank()) {
                signViewModel.callingCode = result
                requireView().findViewById<MobileInfoInputWidget>(R.id.sm_mob_info_widget).setCallingCodeText(result)
            }
        }

        // Released in adjustForKeyboard on the first keyboard height of this view.
        isFirstLayout = true
        // Holds the shared-element enter transition until adjustForKeyboard has placed the pad, so
        // the transition runs against its final position.
        postponeEnterTransition()
    }

    private fun adjustForKeyboard(
            keyboardHeight: Int,
    ) {
        val floatWordPadCl = requireView().findViewById<ConstraintLayout>(R.id.sm_float_word_pad_cl)
        // 记录sm_float_word_pad_cl的之前平移位置
        val preTransitionY = floatWordPadCl.translationY

        val floatLayoutHeight = floatWordPadCl.height
        val maskViewHeight = requireView().findViewById<View>(R.id.sm_scotland_bg_view).height
        // With a keyboard, the pad is lifted by the keyboard height less floatPadding: an 800 px
        // keyboard and 108 px padding give −692. With no keyboard, it takes half the height
        // difference: 600 and 400 give 100.
        val targetTranslationY = if (keyboardHeight > 0) -keyboardHeight.toFloat() + floatPadding else (floatLayoutHeight - maskViewHeight) / 2.0f
        // The first call after a view is created snaps into place without animation and starts the
        // postponed transition. Later calls animate instead.
        if (isFirstLayout) {
            isFirstLayout = false
            floatWordPadCl.translationY = targetTranslationY
            startPostponedEnterTransition()
        } else {
            // Animates over 300 ms from the offset read at the start of this call.
            ObjectAnimator.ofFloat(floatWordPadCl, View.TRANSLATION_Y, preTransitionY, targetTranslationY).apply {
                duration = 300
                interpolator = DecelerateInterpolator()
                start()
            }
        }
    }

    /**
     * Toggles the switch button between its two labels and rewires its click each time. From the
     * password-login label it becomes the SMS label. That click returns to step 2.1, calls this
     * method again to flip back, hides the password form and shows the code field. From the SMS
     * label it becomes the password label, whose click calls showPasswordLoginForm. Any other text
     * leaves the button unchanged.
     */
    fun updateSwitchLoginButton() {
        val button = requireView().findViewById<Button>(R.id.sm_switch_login_way_btn)
        when (button.text) {
            passwordLoginText -> {
                button.apply {
                    text = smsLoginText
                    setOnClickListener {
                        currentStep = 2.1f
                        updateSwitchLoginButton() // 直接调用即可，认为已是最新状态
                        with(requireView().findViewById<PwForLoginInputWidget>(R.id.sm_pw_login_widget)) {
                            visibility = View.GONE
                        }
                        with(requireView().findViewById<SmsTxtCodeInputWidget>(R.id.sm_sms_code_widget)) {
                            visibility = View.VISIBLE
                            requestFocus()
                        }
                    }
                }
            }
            smsLoginText -> {
                button.apply {
                    text = passwordLoginText
                    setOnClickListener {
                        showPasswordLoginForm()
                    }
                }
            }
        }
    }

    /**
     * Enters step 2.2. The switch button, which carries the password label when this runs, flips
     * to the SMS label; then the code widget is hidden and the password form is shown and focused.
     */
    internal fun showPasswordLoginForm() {
        currentStep = 2.2f
        updateSwitchLoginButton() // 直接调用即可，认为已是最新状态
        with(requireView().findViewById<SmsTxtCodeInputWidget>(R.id.sm_sms_code_widget)) {
            visibility = View.GONE
        }
        with(requireView().findViewById<PwForLoginInputWidget>(R.id.sm_pw_login_widget)) {
            visibility = View.VISIBLE
            requestFocus()
        }
    }

    /**
     * Runs one submit action with a spinner on the disabled next button. On false it waits one
     * second, then re-enables the button and restores the arrow icon. On true it waits 1.5 s,
     * hides the keyboard, waits another 300 ms and then reads currentStep: 3.0 plays the
     * registration animation, and anything else goes straight to the journal. Because the step is
     * read after the action, a change made meanwhile by the loginStatus observer decides the
     * branch.
     */
    private fun launchSubmit(block: suspend (Context) -> Boolean) {
        launch {
            val progressDrawable = CircularProgressDrawable(requireContext()).apply {
                setColorSchemeColors(Color.WHITE)
            }
            requireView().findViewById<MaterialButton>(R.id.sm_go_next_btn).apply {
                // The button shows the drawable as its icon, and the drawable must be started
                // separately to spin.
                icon = progressDrawable
            }
            requireView().findViewById<Button>(R.id.sm_go_next_btn).isEnabled = false
            progressDrawable.start()
            val result = block(requireContext())
            if (!result) {
                delay(1000L)
                requireView().findViewById<MaterialButton>(R.id.sm_go_next_btn).apply {
                    isEnabled = true
                    setIconResource(R.drawable.base_ic_arrow_right)
                }
                return@launch
            }
            delay(1500L)
            val activity = requireActivity()
            // Hiding the keyboard needs the focused view's window token; when nothing has focus,
            // the step is skipped.
            val view = activity.currentFocus
            if (view != null) {
                val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
            }
            delay(300L)
            if (3.0f == currentStep) {
                // 将**app_name**图片从右开始变 0
                requireView().findViewById<View>(R.id.sm_app_name_mask).pivotX = requireView().findViewById<View>(R.id.sm_app_name_mask).width.toFloat()
                val maskScaleXAnimator = ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.sm_app_name_mask), View.SCALE_X, 1.0f, 0.0f).apply {
                    interpolator = DecelerateInterpolator()
                    duration = 800
                }
                // 消失 Button
                val nextBtnAlphaAnimator = ObjectAnimator.ofFloat(requireView().findViewById<Button>(R.id.sm_go_next_btn), View.ALPHA, 1.0f, 0.0f).apply {
                    duration = 300
                    interpolator = LinearInterpolator()
                }
                // 注册成功印章出现
                val stampScaleXAnimator = ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.sm_register_success_stamp), View.SCALE_X, 0.0f, 1.0f, 1.1f, 1.0f)
                val stampScaleYAnimator = ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.sm_register_success_stamp), View.SCALE_Y, 0.0f, 1.0f, 1.1f, 1.0f)
                // Played after the mask animator finishes, plus its own 200 ms delay, so the stamp
                // starts about one second after the sequence begins.
                val registerSuccessStampAnimatorSet = AnimatorSet().apply {
                    // 同时执行
                    playTogether(stampScaleXAnimator, stampScaleYAnimator)
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            stampScaleXAnimator.apply {
                                duration = 300
                            }
                            stampScaleYAnimator.apply {
                                duration = 300
                            }
                        }
                    })
                    // the stamp shows as its own animation starts
                    addListener(RegisterStampAnimListener(this@MainFragment, stampScaleXAnimator, stampScaleYAnimator))
                    interpolator = AccelerateInterpolator()
                    // The set's 300 ms duration is applied to both scale animators it contains.
                    duration = 300
                    // 延迟200ms开始
                    startDelay = 200
                }
                // 依次执行
                AnimatorSet().also { registerAnimatorSet ->
                    registerAnimatorSet.play(maskScaleXAnimator).with(nextBtnAlphaAnimator).before(registerSuccessStampAnimatorSet)
                    // When the whole sequence ends, the views are fixed in their final state: mask
                    // and button gone, stamp visible.
                    registerAnimatorSet.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            with(requireView().findViewById<View>(R.id.sm_app_name_mask)) {
                                visibility = View.GONE
                            }
                            with(requireView().findViewById<Button>(R.id.sm_go_next_btn)) {
                                visibility = View.GONE
                            }
                            with(requireView().findViewById<View>(R.id.sm_register_success_stamp)) {
                                visibility = View.VISIBLE
                            }
                        }
                    })
                    // then, a moment later, on to the journal home
                    registerAnimatorSet.addListener(StampAnimEndListener(this@MainFragment, stampScaleXAnimator, stampScaleYAnimator, registerAnimatorSet))
                }.start()
            } else {
                // SMS-code and password logins that succeed without entering registration land
                // here.
                navigateToJournal()
            }
        }
    }

    /**
     * Navigates by deep-link URI with platform fade animations. Single-top avoids adding a second
     * copy when that destination is already at the top of the back stack.
     */
    internal fun navigateToJournal() {
        navController.navigate(
                Uri.parse("weiq://app.journal/main"),
                NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .setEnterAnim(android.R.anim.fade_in)
                        .setExitAnim(android.R.anim.fade_out)
                        .build()
        )
    }
}
