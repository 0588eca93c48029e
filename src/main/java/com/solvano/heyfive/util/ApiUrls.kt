package com.solvano.heyfive.util

import com.blankj.utilcode.util.b_2

object ApiUrls {

    private var prodHost = "http://api.app.example"

    var imageCloudUrl = "http://img.app.example" + "/"


    var apiRoot: String = prodHost + ""
    var loginRoot: String = prodHost + ""

    var payRoot: String = prodHost + ""

    var statsRoot: String = prodHost + ""

    var websiteUrl = "http://app.example"

    val versionIntroUrl = "http://app.example/version_introduction?version=" + b_2.b()

    val userAgreementUrl: String = prodHost + ":10000/user_agreement/"

    val privacyPolicyUrl: String = prodHost + ":10000/privacy_policy/"

    val photoIntroUrl : String = prodHost + ":10000/photo_introduce/"

}
