/*
 * Shares a local image to a ShareSDK platform chosen by name. share first checks that the
 * platform's client is valid and shows a toast in place of sharing when it is not. Otherwise it
 * attaches a listener that shows a toast on completion, error or cancel, and only then starts the
 * share. shareImage is the same call under another name.
 */
package com.solvano.heyfive.util

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.blankj.utilcode.util.ToastUtils

object ShareHelper {

    fun shareImage(platformName: String, imagePath: String) = share(platformName, imagePath)

    fun share(platformName: String, imagePath: String) {
        val sp = Platform.ShareParams()
        sp.setShareType(Platform.SHARE_IMAGE)
        sp.setImagePath(imagePath)

        // displayName appears only in the invalid-client toast; both WeChat platform names and the
        // Weibo name get a replacement, and any other name is shown as passed.
        var displayName = platformName

        if (platformName == Wechat.NAME || platformName == WechatMoments.NAME) {
            displayName = ""
        } else if (platformName == SinaWeibo.NAME) {
            displayName = ""
        }

        val platform = ShareSDK.getPlatform(platformName)

        // When the platform's client is not valid, the method returns before the listener is
        // attached or anything is shared.
        if (!platform.isClientValid()) {
            ToastUtils.showLong("" + displayName + "")
            return
        }

        // The listener is attached before share is called, so the share's outcome reaches these
        // callbacks.
        platform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {
                // 单纯的监听分享成功
                ToastUtils.showShort("")
            }

            override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                // 单纯的监听分享失败
                ToastUtils.showShort("")
            }

            override fun onCancel(platform: Platform, action: Int) {
                // 单纯的监听取消分享或者分享未完成
                ToastUtils.showShort("")
            }
        })

        // 执行图片分享
        platform.share(sp)

    }
}
