/*
 * Shows a card with a journal's name and code and shares it as a JPEG image through ShareSDK.
 * After the view is created, the card text is filled in, and the five share buttons are bound only
 * once the card has a layout size. onShareButtonClick builds parameters for each platform and
 * hands them to shareWithPlatform. shareWithPlatform renders the card into a file in the app's
 * external pictures directory, reuses that file on later shares, and starts the share with one
 * shared listener. Views are found through an id cache that is emptied when the view is destroyed.
 */
package xxx.imrock.wq.app.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.viewModels
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.mob.MobSDK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.share.ShareListener
import app.share.ShareViewModel
import app.base.ui.BaseFragment
import app.base.ext.hideLoading
import app.base.ext.showLoading
import app.base.ext.tfClick
import app.logging.ErrorLogger
import app.share.wechatSessionShareClick
import app.share.qqSessionShareClick
import app.share.weiboShareClick
import app.share.wechatMomentShareClick
import app.share.qzoneShareClick
import java.io.File
import java.io.FileOutputStream

/**
 * @description 展示日志卡片，并将其作为图片分享到第三方平台。
 *
 */
class JournalFragment : BaseFragment() {

    /**
     * Map from view id to found view, created on first lookup. getCachedView fills it and
     * onDestroyView empties it, so a new view hierarchy is never served views from an old one.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private val viewModel by viewModels<ShareViewModel>()

    /**
     * Named after the journal code, so each journal gets its own image file. The name is read
     * lazily at the first share, after onViewCreated has made sure the code is not blank.
     */
    private val fileName: String by lazy { "journal_" + viewModel.journalCode + ".jpg" }

    /**
     * The file lives in the app-specific pictures directory on external storage, and the same file
     * is kept and reused across shares while it stays large enough.
     */
    private val imageFile: File by lazy {
        val path = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        File(path, fileName)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sha_fragment_journal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val journalName: String? = viewModel.journalName
        val journalCode: String? = viewModel.journalCode
        // Without both a name and a code there is nothing to show, so the fragment leaves at once
        // and binds no buttons.
        if (journalName.isNullOrBlank() || journalCode.isNullOrBlank()) {
            this.navController.navigateUp()
            return
        }
        getCachedView(R.id.sha_journal_card_tv)!!.let { cardView ->
            (cardView as TextView).text =
                    getString(R.string.sha_card_jou_info_format, journalName, journalCode)
            // The buttons wait for a laid-out card because sharing draws the card at its measured
            // width and height, and it refuses to draw a card that is not laid out.
            if (cardView.isLaidOut) {
                bindShareButtons()
            } else {
                cardView.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener is removed on its first callback so the buttons are bound
                        // once, not on every later layout pass.
                        cardView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        this@JournalFragment.bindShareButtons()
                    }
                })
            }
        }
        getCachedView(R.id.sha_cancel_cross_btn)!!.let { cancelButton ->
            cancelButton.tfClick(this) {
                navController.navigateUp()
            }
        }
    }

    /**
     * Hides the soft keyboard for whichever view of the activity holds focus when the fragment
     * resumes. With no focused view, nothing is done.
     */
    override fun onResume() {
        super.onResume()
        val activity = requireActivity()
        val focusing = activity.currentFocus
        focusing?.let {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * One listener, built on the first share, is reused for every platform and reports to this
     * fragment through ShareHost.
     */
    private val shareListener: ShareListener by lazy { ShareListener(ShareHost(this)) }

    /**
     * Runs in a coroutine. Any failure while rendering, writing or starting the share is caught
     * and logged, the loading indicator is hidden, and the share is not started.
     */
    private fun shareWithPlatform(platform: Platform, params: Platform.ShareParams) = launch {
        try {
            // Render the card into the image file unless a usable one already exists.
            if (!imageFile.exists() || imageFile.length() <= 512) {
                showLoading()
                withContext(Dispatchers.IO) {
                    (getCachedView(R.id.sha_journal_card_tv) as TextView).let { view ->
                        if (!view.isLaidOut) {
                            throw IllegalStateException("View needs to be laid out before calling drawToBitmap()")
                        }
                        val width = view.width
                        val height = view.height
                        // ARGB_8888 uses four bytes per pixel, so a 600 by 300 card needs a
                        // 720,000 byte bitmap before it is compressed to JPEG at quality 90.
                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        Canvas(bitmap).let {
                            // Shifting by the negative scroll offset draws the visible part of the
                            // view at the bitmap's origin.
                            it.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
                            view.draw(it)
                        }
                        FileOutputStream(imageFile).use { fos ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                            fos.flush()
                        }
                        // The pixels are already written to the file, so the bitmap's memory is
                        // released at once.
                        bitmap.recycle()
                    }
                }
                hideLoading()
            }
            // Every platform receives the same image path. Any text or site fields come from the
            // params the caller built.
            params.setImagePath(imageFile.absolutePath)
            platform.setPlatformActionListener(shareListener)
            platform.share(params)
        } catch (t: Throwable) {
            // A card that can't be rendered or written is not shared, and the loading goes.
            hideLoading()
            ErrorLogger.log(t)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 向 MobSDK 提交用户的隐私政策授权结果
        MobSDK.submitPolicyGrantResult(true, null)
    }

    /**
     * Clearing drops references to the destroyed views. The map itself is kept and refilled on the
     * next lookup.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    // 按 id 缓存查找到的视图，视图销毁时清空
    private fun getCachedView(id: Int): View? {
        // Creates the map on first use. A cached null is not trusted and the lookup runs again. A
        // result is stored only when found, so a missing id, or any lookup with no view, returns
        // null without being cached.
        return (viewCache.let { it ?: HashMap<Int, View?>().also { this.viewCache = it } }
            .let {
                it[id] ?: (this.view?.findViewById<View?>(id)?.also { v -> it[id] = v })
            })
    }

    /**
     * Builds share parameters for the clicked button id and passes them to shareWithPlatform. Both
     * Wechat and WechatMoments ask for an image share, QQ sends only the image, SinaWeibo adds the
     * share text, and QZone adds the text plus the site name and address. An id not listed here
     * does nothing.
     */
    fun onShareButtonClick(view: View) {
        when (view.id) {
            R.id.sha_2_wc_session_btn ->
                    Wechat.NAME.let { platformName ->
                        Platform.ShareParams().let { params ->
                            params.setShareType(Platform.SHARE_IMAGE)
                            ShareSDK.getPlatform(platformName).let { platform ->
                                shareWithPlatform(platform, params)
                            }
                        }
                    }
            R.id.sha_2_qq_session_btn ->
                QQ.NAME.let { platformName ->
                    Platform.ShareParams().let { params ->
                        ShareSDK.getPlatform(platformName).let { platform ->
                            shareWithPlatform(platform, params)
                        }
                    }
                }
            R.id.sha_2_sn_weibo_btn ->
                SinaWeibo.NAME.let { platformName ->
                    Platform.ShareParams().let { params ->
                        params.setText(resources.getString(R.string.sha_to_3rd_platform_text))
                        ShareSDK.getPlatform(platformName).let { platform ->
                            shareWithPlatform(platform, params)
                        }
                    }
                }
            R.id.sha_2_wc_moment_btn ->
                WechatMoments.NAME.let { platformName ->
                    Platform.ShareParams().let { params ->
                        params.setShareType(Platform.SHARE_IMAGE)
                        ShareSDK.getPlatform(platformName).let { platform ->
                            shareWithPlatform(platform, params)
                        }
                    }
                }
            R.id.sha_2_qq_qzone_btn -> {
                val qzonePlatformName = QZone.NAME
                Platform.ShareParams().let { params ->
                    params.setText(resources.getString(R.string.sha_to_3rd_platform_text))
                    params.setSite(resources.getString(R.string.base_application_name))
                    params.setSiteUrl("https://www.share-site.example/")
                    ShareSDK.getPlatform(qzonePlatformName).let { platform ->
                        shareWithPlatform(platform, params)
                    }
                }
            }
        }
    }

    /** Hands the listener the fragment it reports to. */
    class ShareHost(val fragment: JournalFragment)

    companion object {
        /**
         * This is private to the companion yet an extension on the fragment, so it can reach
         * getCachedView. Each of the five buttons must exist in the layout, or the !! throws.
         */
        private fun JournalFragment.bindShareButtons() {
            getCachedView(R.id.sha_2_wc_session_btn)!!.tfClick(this, wechatSessionShareClick())
            getCachedView(R.id.sha_2_qq_session_btn)!!.tfClick(this, qqSessionShareClick())
            getCachedView(R.id.sha_2_sn_weibo_btn)!!.tfClick(this, weiboShareClick())
            getCachedView(R.id.sha_2_wc_moment_btn)!!.tfClick(this, wechatMomentShareClick())
            getCachedView(R.id.sha_2_qq_qzone_btn)!!.tfClick(this, qzoneShareClick())
        }
    }
}
