/*
 * Implements the push SDK's PushAdapter callbacks by formatting each result into a label and a
 * detail string and sending both through logResult. Each callback treats code 0 as success, the
 * two status callbacks also require status 0, and onSetPushTime logs without any check. The three
 * user-account callbacks have empty bodies.
 */
package com.solvano.heyfive.service

import com.coloros.mcssdk.callback.PushAdapter
import com.coloros.mcssdk.mode.SubscribeResult
import com.solvano.base.util.NoOpHelper

import java.util.Arrays

class PushResultLogger : PushAdapter() {

    /** 注销推送服务结果，code 为 0 表示成功 */
    override fun onUnRegister(code: Int) {
        if (code == 0) {
            logResult("注销成功", "code=$code")
        } else {
            logResult("注销失败", "code=$code")
        }
    }

    /** 设置别名结果，code 为 0 表示成功 */
    override fun onSetAliases(code: Int, msg: MutableList<out SubscribeResult>?) {
        if (code == 0) {
            // On success the result list is read: msg!! throws NullPointerException if code 0
            // arrives with a null list, whereas the failure branches never touch msg.
            // Arrays.toString renders two results as "[a, b]", using each SubscribeResult's
            // toString.
            logResult("设置别名成功", "code=" + code + ",msg=" + Arrays.toString(msg!!.toTypedArray()))
        } else {
            logResult("设置别名失败", "code=$code")
        }
    }


    /** 获取别名结果，code 为 0 表示成功 */
    override fun onGetAliases(code: Int, msg: MutableList<out SubscribeResult>?) {
        if (code == 0) {
            logResult("获取别名成功",
                    "code=" + code + ",msg=" + Arrays.toString(msg!!.toTypedArray()))
        } else {
            logResult("获取别名失败", "code=$code")
        }
    }


    /** 取消别名结果，code 为 0 表示成功 */
    override fun onUnsetAliases(code: Int, msg: MutableList<out SubscribeResult>?) {
        if (code == 0) {
            logResult("取消别名成功",
                    "code=" + code + ",msg=" + Arrays.toString(msg!!.toTypedArray()))
        } else {
            logResult("取消别名失败", "code=$code")
        }
    }

    /** 获取标签结果，code 为 0 表示成功 */
    override fun onGetTags(code: Int, msg: MutableList<out SubscribeResult>?) {
        if (code == 0) {
            logResult("获取标签成功",
                    "code=" + code + ",msg=" + Arrays.toString(msg!!.toTypedArray()))
        } else {
            logResult("获取标签失败", "code=$code")
        }
    }

    /** 设置标签结果，code 为 0 表示成功 */
    override fun onSetTags(code: Int, msg: MutableList<out SubscribeResult>?) {
        if (code == 0) {
            logResult("设置标签成功",
                    "code=" + code + ",msg=" + Arrays.toString(msg!!.toTypedArray()))
        } else {
            logResult("设置标签失败", "code=$code")
        }
    }

    /** 取消标签结果，code 为 0 表示成功 */
    override fun onUnsetTags(code: Int, msg: MutableList<out SubscribeResult>?) {
        if (code == 0) {
            logResult("取消标签成功",
                    "code=" + code + ",msg=" + Arrays.toString(msg!!.toTypedArray()))
        } else {
            logResult("取消标签失败", "code=$code")
        }
    }

    /**推送通道状态*/
    override fun onGetPushStatus(code: Int, status: Int) {
        // Both values must be 0 for the normal label; code 0 with status 1, for example, is logged
        // under the error label.
        if (code == 0 && status == 0) {
            logResult("Push状态正常", "code=$code,status=$status")
        } else {
            logResult("Push状态错误", "code=$code,status=$status")
        }
    }

    /**通知状态
     * @param code   通知状态码
     * @param status  通知开关状态
     */
    override fun onGetNotificationStatus(code: Int, status: Int) {
        // Same rule as the push status: only code 0 together with status 0 counts as normal.
        if (code == 0 && status == 0) {
            logResult("通知状态正常", "code=$code,status=$status")
        } else {
            logResult("通知状态错误", "code=$code,status=$status")
        }
    }

    /**
     * @param code   状态码
     * @param result  设置推送时间的结果
     */
    override fun onSetPushTime(code: Int, result: String?) {
        // Logged for every code, and a null result appears as "null" in the string template.
        logResult("SetPushTime", "code=$code,result:$result")
    }

    /**
     * Joins label and detail with three spaces, so ("SetPushTime", "code=0,result:ok") becomes
     * "SetPushTime   code=0,result:ok", then hands the text to NoOpHelper.noOp.
     */
    private fun logResult(method: String, result: String) {
        NoOpHelper.noOp("$method   $result")
    }

    /**
     * Unlike the alias and tag callbacks, the user-account callbacks from here on ignore both code
     * and list and produce no log entry.
     */
    override fun onSetUserAccounts(code: Int, msg: MutableList<SubscribeResult>?) {

    }

    override fun onUnsetUserAccounts(code: Int, msg: MutableList<SubscribeResult>?) {

    }

    override fun onGetUserAccounts(code: Int, msg: MutableList<SubscribeResult>?) {

    }

}
