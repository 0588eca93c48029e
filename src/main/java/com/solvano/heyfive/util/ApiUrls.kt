/*
 * Builds every server address the app uses from the single mutable host, recomputing each one
 * through a getter on every access, so a new host value applies to the next call without
 * restarting anything. The root properties come straight from host, the functions append a fixed
 * path to one of those roots, and ServerConfig adds no state of its own: it forwards to the outer
 * members or repeats their path building under other names.
 */
package com.solvano.heyfive.util

import com.blankj.utilcode.util.AppUtils

object ApiUrls {

    // The one server setting: every root and URL below is computed from it when used, so a
    // test or the start command can point the app at another server.
    var host = "http://api.app.example"

    val imageCloudUrl get() = host + "/img/"


    val apiRoot: String get() = host + ""
    val loginRoot: String get() = host + ""

    val payRoot: String get() = host + ""

    val statsRoot: String get() = host + ""

    val websiteUrl get() = host

    val versionIntroUrl get() = host + "/version_introduction?version=" + AppUtils.getAppVersionName()

    val userAgreementUrl: String get() = host + "/user_agreement/"

    val privacyPolicyUrl: String get() = host + "/privacy_policy/"

    val photoIntroUrl : String get() = host + "/photo_introduce/"

    /**
     * Each path begins with a slash and is appended directly to a root, so a root that ended in
     * "/" would produce "//" in the URL; pushUrl and getAccountApiUrl hang off payRoot,
     * getUserApiUrl off loginRoot.
     */
    fun mainUrl() = apiRoot + "/main"
    fun socialUrl() = apiRoot + "/social"
    fun pushUrl() = payRoot + "/push"
    fun getUserApiUrl() = loginRoot + "/user"
    fun getAccountApiUrl() = payRoot + "/account"
    fun getCommonApiUrl() = apiRoot + "/common"
    fun getPrivacyUrl() = privacyPolicyUrl
    fun getAvatarGuideUrl() = photoIntroUrl

    /**
     * Three of these methods (mainUrl, msgUrl and messageServerUrl) all return ApiUrls.mainUrl(),
     * so a change to that path moves all three.
     */
    object ServerConfig {
        fun mainUrl() = ApiUrls.mainUrl()
        fun msgUrl() = ApiUrls.mainUrl()
        fun messageServerUrl() = ApiUrls.mainUrl()
        fun socialUrl() = ApiUrls.socialUrl()
        fun chatUrl() = statsRoot + "/chat"
        fun detailServerUrl() = payRoot + "/detail"
        fun itemServerUrl() = statsRoot + "/item"
        fun imageServerUrl() = imageCloudUrl
        fun getUsageUrl() = websiteUrl + "/usage/"
        fun getIntroUrl() = versionIntroUrl
        fun getGuideUrl() = websiteUrl + "/guide/"
        fun getTermsOfServiceUrl() = userAgreementUrl
        fun getPrivacyPolicyUrl() = privacyPolicyUrl
        fun getAvatarGuideUrl() = photoIntroUrl
    }

}
