/*
 * Runs the second step of reporting a user: the reason type and user key come in through the
 * intent, and the user adds optional text and at most one photo. When neither text nor photo is
 * set, the submit button is greyed and not clickable. A text-only submit calls submitReport
 * directly. With a photo, the activity and ReportHandler pass control back and forth:
 * fetchUploadTokens, then uploadImages, then submitReport, and on code 1039 a toast and finish.
 * Both classes share the results, imagePaths, content and params fields, which each step fills in
 * before the next one reads them.
 */
package com.solvano.heyfive.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import app.net.api.main.message.TagListResponse
import proto.nano.api.user.msg.SettingsUpdateRequest
import com.jalviza.util.PhotoSelectLauncher
import com.solvano.base.util.ImageLoader
import com.solvano.base.util.StatusBarUtil
import com.solvano.base.util.UploadHelper
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.config.IntentKeys
import com.solvano.heyfive.util.ApiRequests
import java.lang.ref.WeakReference

class ReportDetailsActivity : BaseActivity() {
    /**
     * Receives every upload and API callback for this screen. It is created in onCreate before any
     * request can start, so the lateinit field is set whenever a callback arrives.
     */
    private lateinit var myHandler: ReportHandler
    /**
     * Upload credentials taken from the 1007 response. uploadImages passes them to UploadHelper.
     */
    private var results = arrayOf<String>()
    /**
     * Object keys built when submit is pressed. The same array is given to the upload and to
     * params.images, so the keys sent with the report match the uploaded files. A text-only submit
     * leaves it as the empty initial array.
     */
    private var imagePaths = arrayOf<String>()
    /**
     * Stays null until a photo is picked. A null or empty value means the report goes out as text
     * only.
     */
    private var reportImagePath: String? = null
    /**
     * Starts empty, so the first updateSubmitButton call leaves the button disabled.
     */
    private var content: String = ""

    lateinit var params: SettingsUpdateRequest.Params

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {

        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK
        ) {
            // Only the first returned photo is kept. A missing or empty list keeps any earlier
            // selection.
            if (requestCode == 503){
                val datas: ArrayList<String>? = data?.getStringArrayListExtra("result_photos")
                if(datas != null && datas.size > 0){
                    reportImagePath = datas[0];
                  ImageLoader.loadUrlWithRadius(getActivity(), datas.get(0), findViewById(R.id.iv_add_image),
                     -1,resources.getDimension(R.dimen.dp10).toInt(),null);
                    updateSubmitButton()
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_details)
        myHandler = ReportHandler(this)
        // Defaults to 1 when the extra is missing. The same value is the index into reportReasons
        // for the title and is sent as reportType.
        val type = intent.getIntExtra("intent_report_type", 1)
        val titleTv = findViewById<TextView>(R.id.tv_title)
        titleTv.text = AppConfig.reportReasons[type]
        val uuid = intent.getStringExtra(IntentKeys.userKeyExtra)
        params = SettingsUpdateRequest.Params().apply {
            reportType = type
            userKey = uuid
        }

        // Runs before any listener is attached, so the button starts in its disabled colour.
        updateSubmitButton()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Text is trimmed, so input made only of spaces counts as empty and keeps the
                // button disabled.
                content = s.toString().trim() ;
                updateSubmitButton();
            }
        })
        findViewById<ImageView>(R.id.iv_add_image).setOnClickListener {
            // Asks for at most one photo, which matches the single-path handling in
            // onActivityResult and uploadImages.
            PhotoSelectLauncher.startPhotoSelectWithMax(getActivity(), 403, 1);

        }
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(getActivity(), Color.WHITE, true)
    }

    private fun uploadImages() {
        // Uploads the single picked file under the key in imagePaths using the tokens in results.
        // Completion or failure comes back to myHandler as 102 or 103.
        UploadHelper.uploadFiles(getActivity(), arrayOf(reportImagePath), imagePaths, results, myHandler)
    }


    private fun submitReport() {
        params.images = imagePaths;
        params.content = content;
        ApiRequests.submitUserReport(getActivity(), params, myHandler)
    }

    private fun updateSubmitButton(){
        // The button is enabled when either text or a photo exists. For example, content "" with
        // reportImagePath null disables it, while content "spam" with no photo enables it.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(reportImagePath)) {
            findViewById<TextView>(R.id.tv_submit).isClickable = false;
            findViewById<TextView>(R.id.tv_submit).setTextColor(ContextCompat.getColor(getActivity(), R.color.h5_red_disable));
        } else {
            findViewById<TextView>(R.id.tv_submit).isClickable = true;
            findViewById<TextView>(R.id.tv_submit).setTextColor(ContextCompat.getColor(getActivity(), R.color.h5_red));
            findViewById<TextView>(R.id.tv_submit).setOnClickListener{
                // Text-only reports go straight to submit. With an image, the handler chains
                // fetchUploadTokens (1007), then uploadImages (102), then submitReport.
                if (TextUtils.isEmpty(reportImagePath)) {
                    submitReport();
                } else {
                    // Builds one key for the one path. The returned array replaces imagePaths
                    // before the token request reads it.
                    imagePaths = UploadHelper.buildObjectKeys(AppConfig2.uploadPrefix, 2, arrayOf(reportImagePath));
                    ApiRequests.fetchUploadTokens(getActivity(), imagePaths, myHandler);
                }
            }
        }
    }


    class ReportHandler(activity: ReportDetailsActivity)  : Handler(){

        /**
         * Holds the activity weakly so queued messages do not keep a closed screen alive. Messages
         * that arrive after the activity is collected are dropped.
         */
        private val activityRef = WeakReference<ReportDetailsActivity>(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                super.handleMessage(msg)
                // result codes sent by UploadHelper and ApiRequests
                when (msg.what) {
                    102 -> {
                        activity.submitReport()
                    }
                    103 -> ToastUtils.showShort(activity.getString(R.string.string_id_submit_error_retry))
                    1007 -> {
                        val result2 = msg.obj
                        // Any other object type is ignored, and the chain then stops without a
                        // message to the user.
                        if (result2 is TagListResponse.Data) {
                            activity.results = result2.results;
                            activity.uploadImages();
                        }
                    }
                    1039 -> {
                        ToastUtils.showShort("举报成功");
                        // Closes the screen only after the server confirms the report, so a
                        // failure leaves the entered text and photo in place.
                        activity.finish();
                    }
                    1008, 1040 -> {
                        val obj = msg.obj
                        if (obj is String) {
                            ToastUtils.showShort(obj.toString());
                        }
                    }
                }
            }
        }
    }
}
