/*
 * A permission listener that writes the request outcome into a shared BooleanRef and, on denial,
 * shows a long toast asking for storage permission.
 */
package com.solvano.heyfive.activity

import com.blankj.utilcode.util.ToastUtils
import com.yanzhenjie.permission.PermissionListener

import kotlin.jvm.internal.Ref

class PermissionCallback(
        private val granted: Ref.BooleanRef
) : PermissionListener {

    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
        granted.element = true
    }

    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
        granted.element = false
        ToastUtils.showLong("请在系统设置里面允许hey five存储权限，否则无法保存和分享图片")
    }
}
