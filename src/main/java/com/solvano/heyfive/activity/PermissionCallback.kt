package com.solvano.heyfive.activity

import com.blankj.utilcode.util.i
import com.yanzhenjie.permission.d_2

import kotlin.jvm.internal.Ref

/**
 * Writes the permission outcome into the flag shared with hasStoragePermission; a denial also
 * reports the storage message.
 */
class PermissionCallback(
        private val granted: Ref.BooleanRef
) : d_2 {

    override fun a(requestCode: Int, grantPermissions: MutableList<String>) {
        granted.element = true
    }

    override fun b(requestCode: Int, deniedPermissions: MutableList<String>) {
        granted.element = false
        i.a("请在系统设置里面允许hey five存储权限，否则无法保存和分享图片")
    }
}
