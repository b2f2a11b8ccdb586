/*
 * Shows the sign-in entry screen: it inflates its layout and, each time the view is created, opens
 * a non-cancelable privacy-policy dialog unless the "dangerous" preferences hold isAgreed = true.
 * showPrivacyPolicyDialog builds the dialog, keeps it in agreementDialog and hands its buttons and
 * show event to AgreementClickListener and AgreementDialogListener along with this fragment.
 * onDestroyView dismisses it. A tap on the next button navigates to the main destination with two
 * shared-element pairs. buildPrivacyPolicySpan returns the dialog text with two colored, clickable
 * ranges at fixed offsets.
 */
package xxx.imrock.wq.app.sign

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.FragmentNavigatorExtras
import app.base.ui.BaseFragment
import unnamed.AgreementClickListener
import app.sign.AgreementDialogListener
import app.sign.PrivacyPolicySpan
import app.sign.AgreementSpan
import app.base.ext.clicks
import app.base.ext.dp
import kotlinx.coroutines.flow.launchIn
import app.base.ext.throttleFirst
import kotlinx.coroutines.flow.onEach

class UselessFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.sign_fragment_useless, container, false)
    }

    /** The agreement dialog of this view, closed with it. */
    private var agreementDialog: AlertDialog? = null

    override fun onDestroyView() {
        // Dismissing before super keeps the dialog from outliving the view it was shown for.
        agreementDialog?.dismiss()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val agreementSharedPreference =
            requireContext().getSharedPreferences("dangerous", Context.MODE_PRIVATE)

        // A missing isAgreed key reads as false, so the dialog appears until something stores true
        // under that key.
        if (agreementSharedPreference == null
            || !agreementSharedPreference.getBoolean("isAgreed", false)
        ) {
            // Posting defers the dialog to the main-thread queue, so it opens after onViewCreated
            // has returned.
            view.post { showPrivacyPolicyDialog() }
        }

        // The collection runs in this fragment's scope via launchIn(this), and taps pass through
        // throttleFirst(800) before navigating.
        requireView().findViewById<Button>(R.id.su_go_next_btn)
            .clicks()
            .throttleFirst(800)
            .onEach {
                val textureBgView = requireView().findViewById<View>(R.id.su_xh_texture_bg_view)
                val nextButton = requireView().findViewById<Button>(R.id.su_go_next_btn)
                // Transition names come from string resources, so the destination's views must
                // carry the same names for the shared-element animation to pair up.
                val navExtras = FragmentNavigatorExtras(
                    textureBgView to getString(R.string.sign_textures_bg_trans_name),
                    nextButton to getString(R.string.sign_go_next_btn_trans_name)
                )
                navController.navigate(R.id.signActionUseless2Main, null, null, navExtras)
            }
            .launchIn(this)
    }

    private fun showPrivacyPolicyDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val title = TextView(context).apply {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.brand_black))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
            setTypeface(typeface, Typeface.BOLD)
            setPadding(24.dp, 18.dp, 24.dp, 6.dp)
            text = getString(R.string.sign_privacy_policy_dialog_title)
        }
        builder.setCustomTitle(title)
        val info = getString(R.string.sign_privacy_policy_dialog_info)
        builder.setMessage(info)
        // The negative button's listener gets 0 and the positive one gets 1, both with this
        // fragment.
        builder.setNegativeButton(
            "拒绝并退出",
            AgreementClickListener(0, this)
        )
        builder.setPositiveButton(
            "同意",
            AgreementClickListener(1, this)
        )
        // With this and no cancel on outside touch, neither back presses nor taps outside close
        // the dialog, so one of the two buttons must be chosen.
        builder.setCancelable(false)
        // Stored so onDestroyView can dismiss it.
        val alertDialog = builder.create().also { agreementDialog = it }
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setOnShowListener(AgreementDialogListener(this, alertDialog))
        alertDialog.show()
    }

    companion object {
        // Marks the two clickable links inside the dialog text at fixed character offsets.
        fun buildPrivacyPolicySpan(fragment: UselessFragment): SpannableString {
            val agreementSpan = AgreementSpan(fragment)
            val privacyPolicySpan = PrivacyPolicySpan(fragment)
            val agreementColorSpan = ForegroundColorSpan(
                Color.parseColor("#0091FF")
            )
            val privacyPolicyColorSpan = ForegroundColorSpan(
                Color.parseColor("#0091FF")
            )
            val info = fragment.getString(R.string.sign_privacy_policy_dialog_info)
            return SpannableString(info).apply {
                // End offsets are exclusive, so each range covers six characters: 88–93 and
                // 95–100. The string resource must be at least 101 characters long, or setSpan
                // throws IndexOutOfBoundsException.
                setSpan(agreementSpan, 88, 94, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(agreementColorSpan, 88, 94, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(privacyPolicySpan, 95, 101, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(privacyPolicyColorSpan, 95, 101, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
