/*
 * Checks the share module's invite card. Opened by deep link with a journal name and invite code,
 * the card is rendered to an image and handed to ShareSDK for the chosen platform, and the outcome
 * is shown as a toast. ShareSDK records each share and answers with nextResult; the setup resets
 * it to success with no shares recorded.
 */
package xxx.imrock.wq

import android.content.Intent
import android.net.Uri
import android.widget.Button
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import xxx.imrock.wq.app.R

@RunWith(InstallProvidersTestRunner::class)
class ShareTest {
    @Before
    fun serve() {
        TestApp.serve()
        TestApp.signIn()
        ShareSDK.shared.clear()
        ShareSDK.nextResult = ShareSDK.Result.COMPLETE
    }

    private fun openInvite(name: String, code: String): Screen {
        val (controller, screen) = TestApp.launch()
        // The name is URL-encoded because it holds non-ASCII text. An empty code is allowed here
        // and is the case the last test checks.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("weiq://app.share/jou?name=${Uri.encode(name)}&code=$code")))
        screen.idle(500)
        return screen
    }

    private fun share(screen: Screen, button: Int) {
        screen.view<Button>(button).performClick()
        // Returns once ShareSDK has recorded a share, then idles so the result toast is shown.
        screen.waitFor("the share") { ShareSDK.shared.isNotEmpty() }
        screen.idle()
    }

    @Test
    fun sharingTheInviteCardHandsItsImageToThePlatform() {
        val screen = openInvite("我们的日记", "ABC123")
        assertTrue(screen.texts.contains("快来加入我的日记本《我们的日记》\n邀请码：ABC123"))
        share(screen, R.id.sha_2_wc_session_btn)

        val (platform, params) = ShareSDK.shared.single()
        assertEquals("Wechat", platform)
        assertEquals(Platform.SHARE_IMAGE, params.values["shareType"])
        val image = File(params.values["imagePath"] as String)
        assertEquals("journal_ABC123.jpg", image.name)
        // The image file is named after the invite code and must hold more than 512 bytes.
        assertTrue(image.length() > 512)
        assertEquals("已分享成功 :)", ShadowToast.getTextOfLatestToast())

        val rendered = image.lastModified()
        // Moving the timestamp back a minute shows whether the QZone share renders the image
        // again. The same path with the older time means the existing file was reused.
        image.setLastModified(rendered - 60_000)
        ShareSDK.shared.clear()
        share(screen, R.id.sha_2_qq_qzone_btn)
        val (qzone, qzoneParams) = ShareSDK.shared.single()
        assertEquals("QZone", qzone)
        assertEquals(image.path, qzoneParams.values["imagePath"])
        assertEquals("https://www.share-site.example/", qzoneParams.values["siteUrl"])
        assertEquals(rendered - 60_000, image.lastModified())
    }

    @Test
    fun aFailedShareIsToldToTheUser() {
        ShareSDK.nextResult = ShareSDK.Result.ERROR
        val screen = openInvite("我们的日记", "ABC124")
        share(screen, R.id.sha_2_sn_weibo_btn)
        // A failed Weibo share still carries the invite text, and the failure is told in a toast.
        assertEquals("我在围圈写日记，一起来吧", ShareSDK.shared.single().second.values["text"])
        assertEquals("分享失败了 :(", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anInviteWithoutACodeLeavesAtOnce() {
        val screen = openInvite("我们的日记", "")
        // Without a code, the journal invite screen must not stay the destination.
        assertNotEquals(R.id.shaJournalFragment, screen.destinationId)
    }
}
