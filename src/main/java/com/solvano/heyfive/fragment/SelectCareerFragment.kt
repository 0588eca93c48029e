/*
 * Runs the industry-and-career step of registration. A two-level picker embedded in the layout
 * writes 1-based industry and career values into RegisterActivity.registerParams and enables the
 * finish button. Pressing the button keeps only the photo paths that exist on disk, builds object
 * keys for them, stores those keys as the avatar list and requests upload tokens, with
 * SubmitHandler as the callback. SubmitHandler then carries the flow on by message code: a
 * TagListResponse.Data payload starts the file upload, 102 sends the registration, 1005 finishes
 * it and opens IntroFragment, and 1006, 1008 or 103 clear the submitting flag and restore the
 * button. validPhotoPaths, photoKeys and photoUrls are index-aligned arrays shared by these steps.
 */
package com.solvano.heyfive.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.net.api.main.message.TagListResponse
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.ToastUtils
import com.solvano.base.util.FileUtils
import com.solvano.base.util.UploadHelper
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.BaseActivity
import com.solvano.heyfive.activity.RegisterActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * 注册流程：选择行业与职业，上传照片并提交注册资料，成功后进入 IntroFragment。
 */
class SelectCareerFragment : BaseFragment() {

    /**
     * 0-based positions from the picker wheels; starting at 0 matches the first item on each
     * wheel, so the button is enabled on the first refresh.
     */
    var industryIndex: Int = 0
    var careerIndex: Int = 0

    /**
     * Parallel to careerLists: careerLists[i] holds the careers shown for industries[i].
     */
    private val industries: ArrayList<String> = ArrayList()
    private val careerLists: ArrayList<List<String>> = ArrayList()

    /**
     * While true, refreshSubmitButton keeps the button disabled and shows the submitting text;
     * every failure branch of SubmitHandler resets it.
     */
    private var submitting: Boolean = false
    /**
     * Assigned in onViewCreated before the click listener can run, and passed to every network and
     * upload call as the reply target.
     */
    private lateinit var handler2: SubmitHandler

    // 已过滤存在的本地照片路径，供上传阶段使用
    var validPhotoPaths: Array<String> = arrayOf()
        private set
    /**
     * Filled with empty strings by filterExistingPhotos, then replaced by the results from the
     * upload-token reply; same length and order as validPhotoPaths.
     */
    var photoUrls: Array<String> = arrayOf()
    var photoKeys: Array<String> = arrayOf()

    /**
     * Message codes that SubmitHandler dispatches on.
     */
    companion object {
        private const val MSG_C2_UPDATE_SUCCED = 102
        private const val MSG_C2_UPDATE_FAIL = 103
        private const val MSG_V1_CHECK_PHOTO_PINGBACK = 1005
        private const val MSG_V1_GET_PHOTO_URL_PINGBACK = 1006
        private const val MSG_V1_IMAGE_UPLOAD_PINGBACK = 1007
        private const val MSG_V1_IMAGE_UPLOAD_FAIL_PINGBACK = 1008
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_select_career, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handler2 = SubmitHandler(this)

        // With both indices at 0 this writes industry 1 and career 1 into registerParams before
        // the user touches the picker.
        refreshSubmitButton()

        rootView?.findViewById<Button>(R.id.btNext)?.setOnClickListener {
            val data = JSONObject()
            data.put("industry", RegisterActivity.registerParams.industry)
            data.put("career", RegisterActivity.registerParams.career)
            MarkReporter.instance.report(ActionCodes.codeTwelve, 24, data.toString())

            // 先过滤存在的本地照片，生成上传路径后再请求上传
            if (filterExistingPhotos()) {
                (activity as BaseActivity).showLoadingDialog(false, getString(R.string.string_id_submiting))
                submitting = true
                // Keys are rebuilt on each press from the current validPhotoPaths, and the same
                // array becomes the avatar field sent with the registration.
                photoKeys = UploadHelper.buildObjectKeys(AppConfig2.userKey, 0, validPhotoPaths)
                RegisterActivity.registerParams.avator = photoKeys
                ApiRequests.fetchUploadTokens(fragmentContext, photoKeys, handler2)
            } else {
                ToastUtils.showShort(getString(R.string.string_id_please_check_photo_is_existed))
            }
        }

        // Must run before showCareerPicker, because setPicker reads both lists at that point.
        loadCareerData()
        showCareerPicker()
    }


    // ── 按钮状态刷新 ──────────────────────────────────────────────
    private fun refreshSubmitButton() {
        // The button is first reset to its disabled look and only re-enabled below when the
        // indices are valid and nothing is being submitted.
        rootView?.findViewById<Button>(R.id.btNext)?.setText(R.string.string_id_finish)
        rootView?.findViewById<Button>(R.id.btNext)?.setEnabled(false)
        rootView?.findViewById<Button>(R.id.btNext)?.setBackgroundResource(R.drawable.big_round_rect_red_disable)
        if (industryIndex >= 0 && careerIndex >= 0) {
            // Converts the 0-based wheel positions to 1-based values, e.g. industryIndex 2,
            // careerIndex 0 gives industry 3, career 1.
            RegisterActivity.registerParams.industry = industryIndex + 1
            RegisterActivity.registerParams.career = careerIndex + 1
            if (submitting) {
                rootView?.findViewById<Button>(R.id.btNext)?.setText(R.string.string_id_submiting)
            } else {
                rootView?.findViewById<Button>(R.id.btNext)?.setEnabled(true)
                rootView?.findViewById<Button>(R.id.btNext)?.setBackgroundResource(R.drawable.big_round_rect_red)
            }
        }
    }

    // ── 加载行业/职业数据 ────────────────────────────────────────
    private fun loadCareerData() {
        industries.addAll(PhoneUtils.instance.getStates(fragmentContext))
        careerLists.addAll(PhoneUtils.instance.getCareers(fragmentContext))
    }

    // ── 过滤存在的本地照片，更新 validPhotoPaths ──────
    // 返回 true 表示至少有一张照片存在
    private fun filterExistingPhotos(): Boolean {
        // Example: three stored paths with one missing file leave two entries here, so all three
        // arrays get length 2. When nothing exists, the arrays keep their previous contents and
        // false is returned.
        val exists = java.util.ArrayList<String>()
        for (path in RegisterActivity.photoPaths) {
            if (FileUtils.isFileExists(path)) exists.add(path)
        }
        return if (exists.size > 0) {
            validPhotoPaths = exists.toTypedArray()
            photoUrls = Array(exists.size) { "" }
            photoKeys = Array(exists.size) { "" }
            true
        } else {
            false
        }
    }

    // ── 二级联动职业选择器 ───────────────────────────────────────
    private fun showCareerPicker() {
        // This listener only copies the indices; the change listener below is what also refreshes
        // the button and registerParams on each scroll.
        val pvCustomOptions = com.bigkoo.pickerview.builder.OptionsPickerBuilder(fragmentContext, OnOptionsSelectListener { options1, options2, options3, v ->
            industryIndex = options1
            careerIndex = options2
        })
            .setLayoutRes(R.layout.pickerview_custom_options, PickerLayoutBinder())
            .setDividerColor(ContextCompat.getColor(fragmentContext, R.color.h5_black_trans30))
            .setTextColorCenter(ContextCompat.getColor(fragmentContext, R.color.h5_black))
            .setTextColorOut(ContextCompat.getColor(fragmentContext, R.color.h5_black_trans30))
            .setContentTextSize(25)
            .setDecorView(rootView?.findViewById<FrameLayout>(R.id.flWheel))
            .isRestoreItem(true)
            .isCenterLabel(false)
            .setOutSideColor(0).setOutSideCancelable(false)
            .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 ->
                industryIndex = options1
                careerIndex = options2
                this.refreshSubmitButton()
            }).build<String>()

        // Links the second wheel to the first, so careerLists must stay aligned with industries.
        pvCustomOptions.setPicker(industries, careerLists)
        // Together with setOutSideCancelable(false), this keeps the embedded picker on screen, so
        // the user can only pick values and cannot dismiss it.
        pvCustomOptions.setKeyBackCancelable(false)
        pvCustomOptions.show()
    }

    // ── 上传照片 ─────────────────────────────────────────────────
    private fun uploadPhotos() {
        // Paths, keys and urls are passed as parallel arrays; replies come back to handler2.
        UploadHelper.uploadFiles(fragmentContext, validPhotoPaths, photoKeys, photoUrls, handler2)
    }

    // ── 内部类 ───────────────────────────────────────────────────
    private class PickerLayoutBinder : com.bigkoo.pickerview.listener.CustomListener {
        /**
         * The layout's finish and cancel views get empty click handlers, so tapping them does
         * nothing.
         */
        override fun customLayout(v: View?) {
            val tvSubmit = v?.findViewById<View>(R.id.tv_finish) as TextView
            val ivCancel = v.findViewById<View>(R.id.iv_cancel) as ImageView

            tvSubmit.setOnClickListener { }
            ivCancel.setOnClickListener { }
        }
    }

    /**
     * Holds the fragment weakly; a message that arrives after the fragment has been collected is
     * dropped in handleMessage.
     */
    class SubmitHandler(activity: SelectCareerFragment) : Handler() {
        private val fragmentRef: WeakReference<SelectCareerFragment> = WeakReference(activity)

        override fun handleMessage(msgs: Message) {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                when (msgs.what) {
                    // A failure path: it clears submitting before refreshing, so the button is
                    // re-enabled, and shows the message text only when the payload is a String.
                    MSG_V1_GET_PHOTO_URL_PINGBACK -> {   // 失败：恢复按钮并提示
                    fragment.submitting = false
                    fragment.refreshSubmitButton()
                    (fragment.activity as BaseActivity).dismissLoadingDialog()
                    if (msgs.obj is String) ToastUtils.showShort(msgs.obj.toString())
                }
                    MSG_V1_CHECK_PHOTO_PINGBACK -> {   // 注册完成 → 进入 IntroFragment
                        fragment.submitting = false
                        (fragment.activity as BaseActivity).dismissLoadingDialog()
                        // Registration succeeded: the login state is updated and the report marks
                        // whether an invite code was entered, before the intro page is pushed.
                        AppConfig2.userId = 0
                        AppConfig2.lastLoginTime = java.lang.System.currentTimeMillis()
                        val data = JSONObject()
                        data.put("loginType", 2)
                        data.put("isInvite", !TextUtils.isEmpty(AppConfig2.inviteCode))
                        MarkReporter.instance.report(ActionCodes.codeTwelve, 12, data.toString())
                        (fragment.activity as RegisterActivity).addPage(IntroFragment())
                    }
                    // The upload failed; the button and dialog are restored the same way as for
                    // code 1006.
                    MSG_V1_IMAGE_UPLOAD_FAIL_PINGBACK -> {   // 失败：恢复按钮并提示
                        fragment.submitting = false
                        fragment.refreshSubmitButton()
                        (fragment.activity as BaseActivity).dismissLoadingDialog()
                        if (msgs.obj is String) ToastUtils.showShort(msgs.obj.toString())
                    }
                    // Only a TagListResponse.Data payload moves the flow on; any other object
                    // leaves this message with no effect.
                    MSG_V1_IMAGE_UPLOAD_PINGBACK -> {   // 拿到结果后上传照片
                        val result = msgs.obj
                        if (result is TagListResponse.Data) {
                            // Overwrites the empty placeholder urls so uploadFiles receives one
                            // url for each path and key.
                            fragment.photoUrls = result.results
                            fragment.uploadPhotos()
                        }
                    }
                    // Sends the full registerParams, which by now holds the avatar keys plus the
                    // industry and career values.
                    MSG_C2_UPDATE_SUCCED -> {   // 提交注册资料
                        ApiRequests.submitRegistration(fragment.fragmentContext, RegisterActivity.registerParams, fragment.handler2)
                    }
                    // Unlike the other failure branches, this one shows a fixed retry message
                    // rather than text from the reply.
                    MSG_C2_UPDATE_FAIL -> {   // 提交失败：提示并恢复按钮
                        ToastUtils.showShort(fragment.getString(R.string.string_id_submit_error_retry))
                        fragment.submitting = false
                        fragment.refreshSubmitButton()
                        (fragment.activity as BaseActivity).dismissLoadingDialog()
                    }
                }
            }
        }
    }
}
