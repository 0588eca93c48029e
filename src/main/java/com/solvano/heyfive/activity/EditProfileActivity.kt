/*
 * Profile editing screen: it loads the user's profile, lets the user reorder, replace or delete up
 * to six photos, and opens an editor screen for each field. Every network reply comes back as a
 * Message code on MyHandler, and those codes drive the save chain. First collectUploadPaths builds
 * the key lists. Then fetchUploadTokens answers with 1007, saveProfile uploads files and answers
 * 102, uploadAvatars sends the slot keys, and 1011 refetches the profile through 1009. avatarUrls
 * and the four key lists are state shared across these asynchronous steps. isDataLoaded blocks
 * editing until the first profile reply arrives. In charm-test mode the save ends by starting the
 * test instead of staying on the form.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import app.net.api.main.message.TagListResponse
import app.net.message.Envelope2
import app.net.message.Record
import com.jalviza.util.PhotoSelectLauncher
import com.solvano.base.util.NoOpHelper
import com.solvano.base.util.StatusBarUtil
import com.solvano.base.util.UploadHelper
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.PostViewBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.config.IntentKeys
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.ApiUrls
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PopupHelper
import com.solvano.heyfive.util.PropsService
import com.solvano.heyfive.view.MyToolbarWidget
import com.solvano.heyfive.view.PayButton
import com.solvano.heyfive.view.PostImageLayout
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Relies on BaseActivity for getActivity, showLoading and dismissLoading. isModified is mirrored
 * into the toolbar save text through setModified.
 */
class EditProfileActivity : BaseActivity() {

    /**
     * Six photo slots in display order; "" marks an empty slot. Entries starting with "/" are local
     * paths picked on this screen, the others existing server keys (such as "avatar/<hash>.jpg").
     */
    private var avatarUrls = arrayOf("", "", "", "", "", "")
    /**
     * One object key per non-empty slot, in slot order. uploadAvatars sends these as img_url_1,
     * img_url_2 and so on. A newly picked image contributes its freshly built key, not its local
     * path.
     */
    private var pendingPaths = mutableListOf<String>()
    /**
     * Local paths that must be uploaded. The entry at each index pairs with the entry at the same
     * index in uploadUrls.
     */
    private var changedUrls = mutableListOf<String>()
    /**
     * Destination keys for changedUrls, in the same order. They are sent both to fetchUploadTokens
     * and to uploadFiles.
     */
    private var uploadUrls = mutableListOf<String>()
    /**
     * Replaced by the results list of the 1007 reply and then handed to uploadFiles. It stays
     * empty until that reply arrives.
     */
    private var deletedUrls = mutableListOf<String>()

    /**
     * Last title alpha computed from the app bar offset, kept between 0 and 1.
     */
    private var toolbarAlpha: Float = 0.0f
    /**
     * Unsaved-change flag. When it is true, back shows a confirm dialog, and in charm-test mode
     * the save dialog is shown.
     */
    private var isModified: Boolean = false
    /**
     * Stays false until a 1009 reply is handled outside the charm-save path. ensureReady refuses
     * the photo picker and the field editors until then.
     */
    private var isDataLoaded = false

    /**
     * Request codes for startActivityForResult and openEditExtraInfo, matched in onActivityResult.
     * They must stay distinct from each other and from the picker's 502.
     */
    companion object {
        val REQUEST_EDIT_HEIGHT = 0
        val REQUEST_EDIT_FIGURE = 1
        val REQUEST_EDIT_BLOOD = 2
        val REQUEST_EDIT_SMOKING = 3
        val REQUEST_EDIT_DRINKING = 4
        val REQUEST_EDIT_NAME = 5
        val REQUEST_EDIT_ORIENTATION = 6
        val REQUEST_EDIT_EDU = 7
        val REQUEST_EDIT_CAREER = 8
        val REQUEST_EDIT_BIRTHDAY = 9
    }

    /**
     * Range part of the most recently loaded payload.
     */
    private var pendingData: Envelope2.Payload.Range? = null
    /**
     * Read from the intent extra in setupCharmTest. It selects update type 2 instead of 1, and it
     * keeps the loading dialog open after 1011.
     */
    private var isCharmTest = false

    /**
     * True only between a charm-test save (1011) and the refetch that starts the test.
     */
    private var isSaving = false
    /**
     * Created in onCreate before the first request. Any request issued before that point would
     * throw because the property is lateinit.
     */
    private lateinit var myHandler: MyHandler
    /**
     * Slot that was tapped last. onActivityResult writes the picked photo into this index.
     */
    private var pendingImageIndex: Int = 0

    /**
     * Rebuilds the four lists from avatarUrls and returns true only when a local image needs
     * uploading. Example: for ["avatar/a.jpg", "", "/x/b.jpg", "", "", ""], pendingPaths becomes
     * ["avatar/a.jpg", keyB], changedUrls becomes ["/x/b.jpg"], uploadUrls becomes [keyB], and the
     * result is true. Empty slots are dropped, so any gaps close up.
     */
    private fun collectUploadPaths(): Boolean {
        resetLists()
        // userId combined with the slot index is the first argument to buildObjectKeys, so each
        // slot gets its own key base.
        val userId = AppConfig2.userKey

        for (index in avatarUrls.indices) {
            val url = avatarUrls[index]
            if(!TextUtils.isEmpty(url)){
                // absolute paths are newly picked local images
                if(!url.startsWith("/")){
                    // An existing server key is kept as it is and is not uploaded again.
                    pendingPaths.add(url)
                }else{
                    val obj = UploadHelper.buildObjectKeys(userId + index, 0, arrayOf(url))
                    // The single key built for this path goes into both pendingPaths and
                    // uploadUrls. That way the saved profile refers to the object that gets
                    // uploaded.
                    pendingPaths.add(obj.get(0))
                    changedUrls.add(url)
                    uploadUrls.add(obj.get(0))
                }
            }
        }

        return changedUrls.size > 0
    }

    /**
     * Wires tap, drag and delete on the photo grid. Each of these mutates avatarUrls and marks the
     * form modified.
     */
    private fun setupImageLayout() {
        val layout = findViewById<PostImageLayout>(R.id.editAvatarLayout)
        layout.setOnImageTouchListener(object : PostImageLayout.OnImageTouchListener {
            override fun onImageClick(bean: PostViewBean) {
                // Tapping does nothing but show a toast until the profile has loaded.
                if(ensureReady()){
                    pendingImageIndex = bean.position
                    openPhotoPicker()
                }
            }
            override fun onImageDragOver(
                touchBean: PostViewBean,
                targetBean: PostViewBean
            ) {
                NoOpHelper.noOp("\u4ece: ${touchBean.position} \u79fb\u52a8\u5230 ${targetBean.position}");
                // Only the backing array is swapped here. The new order becomes the upload order
                // through collectUploadPaths.
                val mdp = touchBean.position
                val ndp = targetBean.position
                val tmp = avatarUrls[mdp]
                avatarUrls[mdp] = avatarUrls[ndp]
                avatarUrls[ndp] = tmp
                setModified(true)
            }
        })
        // One-shot listener that sets the six-slot count after the grid has been laid out.
        findViewById<PostImageLayout>(R.id.editAvatarLayout).addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removed first, so later layout passes do not call setItemCount again.
                findViewById<PostImageLayout>(R.id.editAvatarLayout).removeOnLayoutChangeListener(this)
                findViewById<PostImageLayout>(R.id.editAvatarLayout).setItemCount(6)
            }
        })

        findViewById<PostImageLayout>(R.id.editAvatarLayout).setOnDelClickedListener(object : PostImageLayout.OnDelClickListener{
            override fun onDelClick(bean: PostViewBean) {
                val index = bean.position
                // An empty string marks the slot as free, so collectUploadPaths skips it on the
                // next save.
                avatarUrls[index] = ""
                findViewById<PostImageLayout>(R.id.editAvatarLayout).setItemImage(index, "")
                setModified(true)
            }

        })
    }

    /**
     * Assigns fresh lists. Called before each collection pass and after a successful save (1011).
     */
    private fun resetLists() {
        pendingPaths = mutableListOf()
        changedUrls = mutableListOf()
        uploadUrls = mutableListOf()
        deletedUrls = mutableListOf()
    }

    private fun openPhotoPicker() {
        // 502 is the request code matched in onActivityResult for the picked photos.
        PhotoSelectLauncher.startPhotoSelect(getActivity(), 502)
    }

    /**
     * In charm-test mode the PayButton replaces the toolbar save text. Otherwise the button is
     * hidden and the toolbar text saves directly.
     */
    private fun setupCharmTest() {
        isCharmTest = intent.getBooleanExtra("intent_is_charm_test", false)
        if(isCharmTest){
            findViewById<PayButton>(R.id.pb_score).visibility = View.VISIBLE
            val title = getString(R.string.string_id_submit_charm_test)
            findViewById<PayButton>(R.id.pb_score).setPayButtonStyle(R.drawable.round_main_red_bg, R.color.white, R.dimen.button_text_size, title)
            findViewById<PayButton>(R.id.pb_score).onPayClickListener = object : PayButton.OnPayClickListener{
                override fun interceptPayClick(): Boolean {
                    return false;
                }

                override fun onPayShow() {
                    val matrix = JSONObject()
                    matrix.put("freeCnt", AppConfig2.freeCount)
                    matrix.put("oriPrice", AppConfig2.originalPrice)
                    matrix.put("disPrice", AppConfig2.discountPrice)
                    PropsService.instance.report(ActionCodes.profilePageId, 149, matrix.toString())
                }

                override fun onPayHide() {
                    val matrix = JSONObject()
                    matrix.put("oriPrice", AppConfig2.originalPrice)
                    matrix.put("disPrice", AppConfig2.discountPrice)
                    PropsService.instance.report(ActionCodes.profilePageId, 151, matrix.toString())
                    // Unsaved edits are saved first after confirmation. That save then starts the
                    // test through 1011 and the following 1009. Without edits, the test starts
                    // right away.
                    if(isModified) {
                        PopupHelper.showDialogConfirm(getActivity(), getString(R.string.string_id_profile_charm_test), findViewById<MyToolbarWidget>(R.id.myToolbar),
                            View.OnClickListener {
                                findViewById<PayButton>(R.id.pb_score).visibility = View.GONE
                                submitProfile()
                                PropsService.instance.report(ActionCodes.profilePageId, 153, "")
                            }, charmTestClickListener)
                    }else{
                        // The reply to this call is 1013, which closes this screen and opens the
                        // charm page.
                        ApiRequests.startCharmTest(getActivity(), myHandler)
                    }
                }

                override fun onPaySuccess() {
                }

            }
            findViewById<MyToolbarWidget>(R.id.myToolbar).setFunctionTextVisibility(false)
        }else {
            findViewById<PayButton>(R.id.pb_score).visibility = View.GONE
            findViewById<MyToolbarWidget>(R.id.myToolbar).setFunctionText(getString(R.string.string_id_save),
                View.OnClickListener {
                    submitProfile()
                })
        }
    }

    /**
     * Sends pendingPaths as named keys in slot order. Example: two entries produce img_url_1 and
     * img_url_2, because the pre-increment starts the count at 1. Update type 2 is used in
     * charm-test mode and type 1 otherwise.
     */
    private fun uploadAvatars() {
        val params = mutableListOf<Record.Index.Key>()
        var i = 0
        for(it in pendingPaths){
            val key = Record.Index.Key()
            key.name = "img_url_" + ++i
            key.value = it
            params.add(key)
        }
        if(isCharmTest)
            ApiRequests.updateProfileWithType(getActivity(), 2, params.toTypedArray(), myHandler)
        else
            ApiRequests.updateProfileWithType(getActivity(), 1, params.toTypedArray(), myHandler)
    }

    /**
     * Clears the modified flag up front; the failure handlers (103, 1008, 1012) set it again so
     * back still prompts. With new images, the flow is fetchUploadTokens, then 1007, then saveProfile,
     * then 102, then uploadAvatars. Without new images, it goes straight to uploadAvatars.
     */
    private fun submitProfile(){
        setModified(false)
        showLoading(false, getString(R.string.string_id_submiting))
        //构造提交文件
        if(collectUploadPaths())
            ApiRequests.fetchUploadTokens(getActivity(), uploadUrls.toTypedArray(), myHandler)
        else
            uploadAvatars()

        PropsService.instance.report(ActionCodes.profilePageId, 92, "")
    }

    /**
     * Passes local paths, their destination keys in matching order, and the deletedUrls from 1007
     * to the uploader. The outcome comes back on myHandler.
     */
    private fun saveProfile(){
        UploadHelper.uploadFiles(getActivity(), changedUrls.toTypedArray(), uploadUrls.toTypedArray(), deletedUrls.toTypedArray(), myHandler)
    }

    /**
     * Returns true once the profile has loaded. Otherwise it shows a wait toast and returns false.
     */
    private fun ensureReady(): Boolean {
        if(isDataLoaded)
            return true
        ToastUtils.showLong(R.string.please_wait_a_moment)
        return false
    }

    /**
     * Only RESULT_OK is handled, so a cancelled picker or editor changes nothing. Each field
     * editor result is shown by rereading its value from AppConfig2 into the matching row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 502) {
                if(data != null){
                    val list = data.getStringArrayListExtra("result_photos")
                    if (list != null && list.size > 0) {
                        // Only the first returned photo is used. If its path starts with "/",
                        // collectUploadPaths treats it as a new upload.
                        avatarUrls[pendingImageIndex] = list[0]
                        findViewById<PostImageLayout>(R.id.editAvatarLayout).setItemImage(pendingImageIndex, list[0])
                        setModified(true)
                        // The extension check ignores case, so ".GIF" also reports.
                        if(list[0].endsWith(".gif", true))
                            PropsService.instance.report(ActionCodes.avatarPageId, 85, "")
                    }
                }
            }else if(requestCode == REQUEST_EDIT_NAME){
                findViewById<TextView>(R.id.tvName).setText(AppConfig2.nickname)
            }else if(requestCode == REQUEST_EDIT_CAREER){
                findViewById<TextView>(R.id.tvCareer).setText(PhoneUtils.getCareerText(getActivity(), AppConfig2.industryIndex, AppConfig2.careerIndex))
            }else if(requestCode == REQUEST_EDIT_EDU){
                findViewById<TextView>(R.id.tvEdu).setText(
                    PhoneUtils.getItemByIndex(AppConfig2.eduStatus,
                        resources.getStringArray(R.array.edu_status)))
            }else if(requestCode == REQUEST_EDIT_ORIENTATION){
                findViewById<TextView>(R.id.tvOrientation).setText(PhoneUtils
                    .getItemByIndex(AppConfig2.orientation, AppConfig.sexualPreferenceOptions))
            }else if(requestCode == REQUEST_EDIT_HEIGHT
                     || requestCode == REQUEST_EDIT_FIGURE
                     || requestCode == REQUEST_EDIT_BLOOD
                     || requestCode == REQUEST_EDIT_SMOKING
                     || requestCode == REQUEST_EDIT_DRINKING){
                findViewById<TextView>(R.id.tvHeight).setText(PhoneUtils.getItemByIndex(AppConfig2.height, resources.getStringArray(R.array.height_list)))
                findViewById<TextView>(R.id.tvFigure).setText(PhoneUtils.getItemByIndex(AppConfig2.figure, resources.getStringArray(R.array.figure_list)))
                findViewById<TextView>(R.id.tvBlood).setText(PhoneUtils.getItemByIndex(AppConfig2.bloodType, resources.getStringArray(R.array.blood_list)))
                findViewById<TextView>(R.id.tvSmoking).setText(PhoneUtils.getItemByIndex(AppConfig2.smoking, AppConfig.smokingOptions))
                findViewById<TextView>(R.id.tvDrinking).setText(PhoneUtils.getItemByIndex(AppConfig2.drinking, AppConfig.drinkingOptions))
            }else if(requestCode == REQUEST_EDIT_BIRTHDAY && data != null){
                // A missing or zero age leaves the shown age unchanged. The row is locked either
                // way.
                val age = data.getIntExtra(IntentKeys.ageKey, 0)
                if(age > 0)
                    findViewById<TextView>(R.id.tvAge).setText(age.toString())
                findViewById<ImageView>(R.id.ivAge).visibility = View.INVISIBLE
                // Replacing the listener with NoOpClickListener allows only one birthday edit per
                // screen visit.
                findViewById<LinearLayout>(R.id.llEditAge).setOnClickListener(NoOpClickListener)
            }
        }
    }

    /**
     * With unsaved edits, leaving needs confirmation. Otherwise default back handling runs.
     */
    override fun onBackPressed() {
        if(isModified) {
            PopupHelper.showConfirm(getActivity(), getString(R.string.string_id_are_you_sure_quit_modification), getString(R.string.string_id_quit_modification),
                View.OnClickListener() {
                       callSuperBackPressed()
                    }, findViewById<MyToolbarWidget>(R.id.myToolbar))
        }else
            super.onBackPressed()
    }

    /**
     * Lets the dialog's listener run the default back handling, skipping the isModified check in
     * the override.
     */
    private fun callSuperBackPressed(){
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        // Grid listeners are attached before any data arrives. Taps are still held back by
        // ensureReady.
        setupImageLayout()

        findViewById<MyToolbarWidget>(R.id.myToolbar).setLeftIconClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
                PropsService.instance.report(ActionCodes.profilePageId, 91, "")
            }
        })

        // Resets the flag and the toolbar save-text status once the toolbar exists.
        setModified(false)

        val toolbar = findViewById<MyToolbarWidget>(R.id.myToolbar)
        var title = toolbar.mainTitleText
        title.setAlpha(0.0f)

        findViewById<AppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // verticalOffset runs from 0 (expanded) to minus the total scroll range
                // (collapsed), so the ratio runs from 0 to 1. Example: an offset of -60 with a
                // range of 100 gives 0.6. Anything below 0.5 is forced to 0, so the title only
                // appears in the upper half of the collapse.
                toolbarAlpha = -verticalOffset.toFloat() / appBarLayout.getTotalScrollRange()
                if(toolbarAlpha < 0.5f)
                    toolbarAlpha = 0.0f
                var title = findViewById<MyToolbarWidget>(R.id.myToolbar).mainTitleText
                title.setAlpha(toolbarAlpha)
            }
        })

        findViewById<TextView>(R.id.tvAvatarGuide).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ActivityNavigator.openWebPage(getActivity(), ApiUrls.getAvatarGuideUrl())
            }
        })

        // Must exist before fetchUserKeyInfo and setupCharmTest, since both hand it to requests.
        myHandler = MyHandler(this)
        //查看信息
        ApiRequests.fetchUserKeyInfo(getActivity(), AppConfig2.userKey, myHandler)

        findViewById<LinearLayout>(R.id.llEditName).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(ensureReady())
                    startActivityForResult(Intent(getActivity(), EditNameActivity::class.java), REQUEST_EDIT_NAME)
            }
        })
        findViewById<LinearLayout>(R.id.llEditEdu).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(ensureReady())
                    startActivityForResult(Intent(getActivity(), EditEduStatusActivity::class.java), REQUEST_EDIT_EDU)
            }
        })
        findViewById<LinearLayout>(R.id.llEditCareer).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(ensureReady())
                    startActivityForResult(Intent(getActivity(), EditCareerActivity::class.java), REQUEST_EDIT_CAREER)
            }
        })
        findViewById<LinearLayout>(R.id.llEditHeight).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(ensureReady()) {
                    // A stored value of 0 counts as unset. The same rule applies to the figure,
                    // blood, smoking and drinking rows below.
                    val has = AppConfig2.height != 0
                    ActivityNavigator.openEditExtraInfo(getActivity(), REQUEST_EDIT_HEIGHT, has)
                }
            }
        })
        findViewById<LinearLayout>(R.id.llEditFigure).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(ensureReady()) {
                    val has = AppConfig2.figure != 0
                    ActivityNavigator.openEditExtraInfo(getActivity(), REQUEST_EDIT_FIGURE, has)
                }
            }
        })
        findViewById<LinearLayout>(R.id.llEditBlood).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(ensureReady()) {
                    val has = AppConfig2.bloodType != 0
                    ActivityNavigator.openEditExtraInfo(getActivity(), REQUEST_EDIT_BLOOD, has)
                }
            }
        })
        findViewById<LinearLayout>(R.id.llEditSmoking).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(ensureReady()) {
                    val has = AppConfig2.smoking != 0
                    ActivityNavigator.openEditExtraInfo(getActivity(), REQUEST_EDIT_SMOKING, has)
                }
            }
        })
        findViewById<LinearLayout>(R.id.llEditDrinking).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(ensureReady()) {
                    val has = AppConfig2.drinking != 0
                    ActivityNavigator.openEditExtraInfo(getActivity(), REQUEST_EDIT_DRINKING, has)
                }
            }
        })
        // Runs after myHandler is set, because onPayHide uses it.
        setupCharmTest()
    }

    override fun onStart(){
        super.onStart()
        // Reapplied on every start, so the white status bar returns after other screens change it.
        StatusBarUtil.setStatusBarColor2(this, ContextCompat.getColor(getActivity(), R.color.white),true)
    }

    /**
     * Set after a charm-test save so that the next 1009 response starts the test instead of
     * refilling the form.
     */
    fun setSaveRequired(q: Boolean){
        isSaving = q
    }
    /**
     * Updates the flag and the toolbar save-text status. Marking the form modified also reports
     * 109 through reportOnce.
     */
    fun setModified(q: Boolean){
        isModified = q
        findViewById<MyToolbarWidget>(R.id.myToolbar).setFunctionTextStatus(q)
        if(isModified)
            PropsService.instance.reportOnce(ActionCodes.profilePageId, 109, "")
    }
    fun isSaveRequired(): Boolean = isSaving

    /**
     * Fills the form from a loaded payload. meta and extra are each optional and are applied
     * independently. The photo array is reset to six empty slots before being refilled.
     */
    fun applyProfile(data: Envelope2.Payload){
        val meta = data.meta
        val extra = data.extra

        if(meta != null) {
            val urls = meta.avator
            avatarUrls = arrayOf("", "", "", "", "", "")
            for (index in 0..urls.size - 1) {
                val url = urls.get(index)
                // Stores the raw value but displays the full URL, so collectUploadPaths still sees
                // the server key.
                avatarUrls[index] = url
                findViewById<PostImageLayout>(R.id.editAvatarLayout).setItemImage(index, ImageHelper.getFullUrl(url))
            }
            // Clears grid slots beyond the server's list, so images from an earlier load do not
            // linger.
            if(urls.size < 6){
                for (index in urls.size..5)
                    findViewById<PostImageLayout>(R.id.editAvatarLayout).setItemImage(index, "")
            }

            findViewById<TextView>(R.id.tvName).setText(meta.nickname)
            findViewById<TextView>(R.id.tvAge).setText(meta.age.toString())
            if(AppConfig2.isBirthdayEditable) {
                findViewById<ImageView>(R.id.ivAge).visibility = View.VISIBLE
                // The listener captures dateOfBirth from this payload and passes it to the
                // birthday editor.
                findViewById<LinearLayout>(R.id.llEditAge).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(getActivity(), EditBirthdayActivity::class.java)
                        intent.putExtra(IntentKeys.dateOfBirthKey, meta.dateOfBirth)
                        startActivityForResult(intent, REQUEST_EDIT_BIRTHDAY)
                    }
                })
            }else{
                findViewById<ImageView>(R.id.ivAge).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.llEditAge).isClickable = false
            }
            findViewById<TextView>(R.id.tvConstellation).setText(meta.constellation)
            findViewById<TextView>(R.id.tvOrientation).setText(PhoneUtils
                .getItemByIndex(meta.orientation, AppConfig.sexualPreferenceOptions))
            findViewById<TextView>(R.id.tvCity).setText(meta.province + " " + meta.city)
            findViewById<TextView>(R.id.tvEdu).setText(PhoneUtils.getItemByIndex(meta.eduStatus, resources.getStringArray(R.array.edu_status)))
            // Career is taken from AppConfig2, not from meta.
            findViewById<TextView>(R.id.tvCareer).setText(PhoneUtils.getCareerText(getActivity(), AppConfig2.industryIndex, AppConfig2.careerIndex))
        }

        if(extra != null){
            findViewById<TextView>(R.id.tvHeight).setText(PhoneUtils
                .getItemByIndex(extra.height, resources.getStringArray(R.array.height_list)))
            findViewById<TextView>(R.id.tvFigure).setText(PhoneUtils
                .getItemByIndex(extra.figure, resources.getStringArray(R.array.figure_list)))
            findViewById<TextView>(R.id.tvBlood).setText(PhoneUtils
                .getItemByIndex(extra.blood, resources.getStringArray(R.array.blood_list)))
            findViewById<TextView>(R.id.tvSmoking).setText(PhoneUtils
                .getItemByIndex(extra.smoking, AppConfig.smokingOptions))
            findViewById<TextView>(R.id.tvDrinking).setText(PhoneUtils
                .getItemByIndex(extra.drinking, AppConfig.drinkingOptions))
        }
    }

    /**
     * Holds the activity weakly, so messages that arrive after it is gone are dropped. The
     * no-argument Handler binds to the looper of the thread that creates it, which is the onCreate
     * thread.
     */
    class MyHandler(activity: EditProfileActivity) : Handler() {
        private val activityRef = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                super.handleMessage(msg)

                when (msg.what) {
                    // The file upload finished, so the final slot keys are sent.
                    102 -> {
                        activity.uploadAvatars()
                    }
                    // Failure replies restore the modified flag, so back still prompts and the
                    // save can be retried.
                    103 -> {
                        activity.setModified(true)
                        activity.dismissLoading()
                        ToastUtils.showShort(activity.getString(R.string.string_id_submit_error_retry))
                    }
                    // Reply to fetchUploadTokens. Its results become deletedUrls before the file
                    // upload starts. A payload of any other type is ignored.
                    1007 -> {
                        if (msg.obj is TagListResponse.Data) {
                            activity.deletedUrls.clear()
                            val data = msg.obj as TagListResponse.Data
                            activity.deletedUrls = data.results.toMutableList()
                            activity.saveProfile()
                        }
                    }
                    1008 -> {
                        activity.setModified(true)
                        activity.dismissLoading()
                        if (msg.obj is String) {
                            val prompt = msg.obj as String
                            ToastUtils.showShort(prompt.toString())
                        }
                    }
                    //获取用户信息，编辑用
                    1009 -> {
                        // After a charm-test save, this refetch starts the test (10006); its 1013
                        // answer closes the screen and opens the charm page.
                        if (activity.isSaveRequired()) {
                            ApiRequests.startCharmTest(activity.getActivity(), activity.myHandler)
                        } else {
                            // Loading is marked done even when the payload has an unexpected type.
                            activity.isDataLoaded = true
                            //填充修改信息
                            if (msg.obj is Envelope2.Payload) {
                                val data = msg.obj as Envelope2.Payload
                                activity.applyProfile(data)
                                activity.pendingData = data.range

                                activity.findViewById<PayButton>(R.id.pb_score).refreshTokenInfo()
                            }
                        }
                    }
                    // Shows the message and closes the screen.
                    1010 -> {
                        if (msg.obj is String) {
                            ToastUtils.showShort(msg.obj.toString())
                            activity.finish()
                        }
                    }
                    //保存文件
                    1011 -> {
                        // The save succeeded. In charm-test mode the loading dialog stays open and
                        // isSaving is set, so the refetch below starts the test instead of
                        // refilling the form. Otherwise the refetch simply refreshes the form.
                        activity.resetLists()
                        if(activity.isCharmTest){
                            activity.setSaveRequired(true)
                        }
                        else
                            activity.dismissLoading()
                        //保存成功
                        ToastUtils.showShort("\u4fdd\u5b58\u6210\u529f")
                        ApiRequests.fetchUserKeyInfo(activity.getActivity(), AppConfig2.userKey, activity.myHandler)
                    }
                    1012 -> {
                        activity.setModified(true)
                        activity.dismissLoading()
                        if (msg.obj is String) {
                            val prompt = msg.obj as String
                            ToastUtils.showShort(prompt.toString())
                        }
                    }
                    // Closes this screen and any open CharmActivity, then opens a fresh charm
                    // page, so only one charm page remains.
                    1013 -> {
                        //更新成功
                        activity.dismissLoading()
                        activity.finish()
                        (MyApplication.findActivity(CharmActivity::class.java) as CharmActivity?)?.finish()

                        val matrix = JSONObject()
                        matrix.put("scoreId", AppConfig2.scoreId)
                        PropsService.instance.report(ActionCodes.profilePageId, 155, matrix.toString())
                        //跳转
                        ActivityNavigator.openCharm(activity.getActivity(), true)
                    }
                    // The screen stays open and isModified is left unchanged.
                    1014 -> {
                        //更新失败
                        activity.dismissLoading()
                        if (msg.obj is String) {
                            val prompt = msg.obj as String
                            ToastUtils.showShort(prompt.toString())
                        }
                    }
                }
            }
        }
    }
}
