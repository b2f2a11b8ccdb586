/*
 * Builds the app's shared OkHttp client, whose first interceptor adds device, version, language
 * and login headers, a timestamp and an MD5 signature over the sorted request parameters. All
 * header values come from one lazily created HeaderFactor. setIdentity writes the login token and
 * the signing key into it, so requests sent before that call carry empty values for both.
 */
package app.network

import android.os.Build
import app.core.main.network.ResponseProcessors
import app.logging.ErrorLogger
import java.io.IOException
import java.net.URLDecoder
import java.util.TreeMap
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import okio.ByteString.Companion.encodeUtf8

object NetworkManager {

  /** 请求头的组成参数 */
  @Suppress("DEPRECATION")
  data class HeaderFactor(
    val userAgentStr: String = run {
      var userAgent = try {
        System.getProperty("http.agent")
            .takeIf { !it.isNullOrBlank() } ?: ""
      } catch (exception: Exception) {
        ErrorLogger.log(exception)
        ""
      }

      /**
       * Used when the http.agent property is unset, blank or unreadable.
       */
      if (userAgent.isBlank()) {
        val sbUserAgent = StringBuilder().apply {
          append("okhttp/4.9.0").append(" (Brand").append('-')
          append(Build.BRAND).append(';')
          append(" Model").append('-')
          append(Build.MODEL).append(')')
          append(" Android").append('/')
          append(Build.VERSION.SDK_INT)
        }
        userAgent = sbUserAgent.toString()
      }
      val sb = java.lang.StringBuffer()
      for (i in 0 until userAgent.length) {
        val c = userAgent[i]
        if (c <= '\u001f' && c != '\t' || c >= '\u007f') {
          sb.append(String.format("\\u%04x", c.toInt()))
        } else {
          sb.append(c)
        }
      }
      sb.toString()
    },
    /** 应用版本 */
    val versionCode: String = AppInfo.versionCode.toString(),
    /** 平台 */
    val platformType: String = 1.toString(),
    /** 设备id */
    var userDeviceId: String = "",
    /** 语言 */
    var userLanguage: String = "",
    /** 登录token */
    var accountToken: String = "",
    /** 普通签名密钥 */
    var signatureKey: String = ""
  )

  class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
      val request = chain.request()
      val newRequestBuilder = request.newBuilder()
      // 添加header
      with(newRequestBuilder) {
        // header replaces any User-Agent the caller set, but the addHeader calls append, so a
        // caller's own version or ssid header is sent twice.
        header("User-Agent", headerFactory.userAgentStr)
        addHeader("version", headerFactory.versionCode)
        addHeader("platform", headerFactory.platformType)
        addHeader("lang", headerFactory.userLanguage)
        addHeader("udid", headerFactory.userDeviceId)
        addHeader("ssid", headerFactory.accountToken)
        // 生成签名
        val sb = StringBuilder()
        // 所有参数按字典顺序排列
        //
        // 签名串规则: url参数先排序之后再拼接成一个字符串(使用utf-8格式), 在尾部拼接上签名密钥.
        // 按字典顺序排列字符串,是直接按字符串的unicode编码的大小进行排列,用String.compareTo()算法实现。
        val time = System.currentTimeMillis() / 1000
        addHeader("ts", time.toString())
        val params =
          when (request.method) {
            // Encoded, like a form body, so that the one decode below yields the values.
            "GET" -> request.url.encodedQuery.orEmpty()
            "POST" -> {
              val requestBody = request.body
              try {
                val buffer = Buffer()
                // A null body leaves the buffer empty, so only ts is signed.
                requestBody?.writeTo(buffer)
                buffer.readUtf8()
              } catch (exception: IOException) {
                ErrorLogger.log(exception)
                ""
              }
            }
            else -> ""
          }
        val map = TreeMap<String, String>()
        // Pairs without exactly one '=' are dropped, so a=1&b&c=x=y signs only a. A repeated key
        // keeps its last value, and the TreeMap orders keys by String.compareTo.
        for (pair in params.split("&".toRegex()).filter { it.isNotEmpty() }) {
          val keyValue: List<String> = pair.split("=".toRegex())
          if (keyValue.size == 2) {
            val key = keyValue[0]
            val value = keyValue[1]
            map[key] = value
          }
        }
        // add timestamp
        map["ts"] = time.toString()
        var separator = ""
        for ((key, value) in map) {
          sb.append(separator).append(key).append("=").append(value)
          separator = "&"
        }
        // Decoding comes after sorting and joining, so the query a=x+y with ts 100 is signed as
        // the string a=x y&ts=100.
        val decodePara = URLDecoder.decode(sb.toString(), Charsets.UTF_8.name())
        // The signature is the lowercase hex MD5 of the decoded string with signatureKey appended.
        addHeader(
          "signature",
          StringBuilder(decodePara)
            .append(headerFactory.signatureKey)
            .toString()
            .encodeUtf8()
            // 签名摘要
            .md5()
            .hex()
        )
      }

      return chain.proceed(newRequestBuilder.build())
    }
  }

  /** The address of the app's API server: the setting wq.api.base.url, read here only. */
  val baseUrl: String get() = System.getProperty("wq.api.base.url") ?: "https://api.example/"

  /** 当前http请求头header的创建工厂 */
  val headerFactory by lazy { HeaderFactor() }

  /**
   * Interceptors run in the order they are added, so the body-level logger sees the headers and
   * signature already attached, with ssid masked.
   */
  val client by lazy {
    OkHttpClient.Builder()
        .addInterceptor(HeaderInterceptor())
        .addInterceptor(ResponseProcessors)
        .addInterceptor(HttpLoggingInterceptor(HttpLogger).apply {
          level = HttpLoggingInterceptor.Level.BODY
          redactHeader("ssid")
        })
        .build()
  }

  /**
   * 设置签名工具[headerFactory]
   *
   * @param ssid 设置登录账号的[HeaderFactor.accountToken]
   * @param usid 设置用户签名密钥[HeaderFactor.signatureKey]
   */
  fun setIdentity(
    ssid: String,
    usid: String
  ) {
    // Both fields are read again on every request, so the change takes effect from the next call.
    headerFactory.accountToken = ssid
    headerFactory.signatureKey = usid
  }
}
