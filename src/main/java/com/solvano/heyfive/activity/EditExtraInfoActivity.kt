/*
 * Edits the extra profile fields height, figure, blood type, smoking and drinking through a
 * ViewPager of fragments, collecting the chosen values in infoValues keyed by profile field name.
 * In edit mode the intent's info type selects a single fragment, and back asks before discarding
 * changes. Otherwise one page is built for each field whose AppConfig2 value is still 0, and back
 * does nothing. Save turns every infoValues entry into a Record.Index.Key and sends them together.
 * On message 1011, ExtraInfoHandler copies the entries into AppConfig2 and finishes with
 * RESULT_OK, and the Save button is enabled whenever infoValues holds at least one entry.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.net.message.Record
import com.blankj.utilcode.util.ToastUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.CommonPageAdapter
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.fragment.EditBloodFragment
import com.solvano.heyfive.fragment.EditDrinkingFragment
import com.solvano.heyfive.fragment.EditFigureFragment
import com.solvano.heyfive.fragment.EditHeightFragment
import com.solvano.heyfive.fragment.EditSmokingFragment
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.PopupHelper
import com.solvano.heyfive.view.MyToolbarWidget
import com.solvano.heyfive.view.ScalePagerTransformer
import kotlinx.android.synthetic.main.activity_edit_extrainfo.*
import java.lang.ref.WeakReference

class EditExtraInfoActivity : BaseActivity() {

    private lateinit var handler: ExtraInfoHandler
    lateinit var pageAdapter: CommonPageAdapter
    lateinit var myToolbar: MyToolbarWidget

    /**
     * Request code read from the intent and compared against EditProfileActivity's REQUEST_EDIT_*
     * constants; it is only used in edit mode.
     */
    private var infoType = 0
    val fragments = arrayListOf<Fragment>()
    /**
     * Maps field name to string value. It is public so it can be filled from outside this class,
     * and it is the source of both the save request and the local copy kept after it.
     */
    var infoValues = hashMapOf<String, String>()
    var isEdit = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_extrainfo)

        infoType = intent.getIntExtra("intent_extra_info_type", 0)
        isEdit = intent.getBooleanExtra("intent_extra_info_is_edit", true)

        myToolbar = toolbar
        // Only edit mode gets the close icon. The non-edit flow has no left icon, and its back
        // press is ignored below.
        if(isEdit){
            toolbar
                .setLeftIconAndListener(R.mipmap.close_black) {
                    onBackPressed()
                }
        }
        toolbar
            .setFunctionText(getString(R.string.string_id_save)) {
            // Sends all collected entries in one request, whichever page is showing. The handler
            // field is read when the button is clicked, after onCreate has assigned it below.
            val keys = arrayListOf<Record.Index.Key>()
            infoValues.forEach {
                val key = Record.Index.Key()
                key.name = it.key
                key.value = it.value
                keys.add(key)
            }
            ApiRequests.instance.updateProfile(baseActivity, keys.toTypedArray(), handler)
        }
        updateSaveStatus()
        handler = ExtraInfoHandler(this)
        setupFragments()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Replaces the map with a fresh empty one when the activity is destroyed.
        infoValues = hashMapOf()
    }

    val fragmentCount: Int
        get() {
            return fragments.size
        }

    /**
     * Copies each present entry into AppConfig2 as an Int; fields that were never set keep their
     * stored value.
     */
    private fun saveInfoToPrefs() {
        infoValues["height"]?.let {
            AppConfig2.height = it.toInt()
        }
        infoValues["blood_type"]?.let {
            AppConfig2.bloodType = it.toInt()
        }
        infoValues["figure"]?.let {
            AppConfig2.figure = it.toInt()
        }
        infoValues["smoking"]?.let {
            AppConfig2.smoking = it.toInt()
        }
        infoValues["drinking"]?.let {
            AppConfig2.drinking = it.toInt()
        }
    }

    fun setupFragments() {
        // In edit mode, an infoType that matches none of the cases leaves the pager with no pages.
        if(isEdit){
            when(infoType) {
                EditProfileActivity.REQUEST_EDIT_HEIGHT ->{
                    fragments.add(EditHeightFragment(1))
                }
                EditProfileActivity.REQUEST_EDIT_FIGURE -> {
                    fragments.add(EditFigureFragment(1))
                }
                EditProfileActivity.REQUEST_EDIT_BLOOD -> {
                    fragments.add(EditBloodFragment(1))
                }
                EditProfileActivity.REQUEST_EDIT_SMOKING -> {
                    fragments.add(EditSmokingFragment(1))
                }
                EditProfileActivity.REQUEST_EDIT_DRINKING ->{
                    fragments.add(EditDrinkingFragment(1))
                }
            }
        }else{
            // Pages are numbered from 1 in the order height, figure, blood, smoking, drinking,
            // counting only missing fields. Example: with figure, blood and drinking at 0, they
            // get 1, 2 and 3.
            var index = 1
            if(AppConfig2.height == 0){
                fragments.add(EditHeightFragment(index))
                index++
            }
            if(AppConfig2.figure == 0){
                fragments.add(EditFigureFragment(index))
                index++
            }
            if(AppConfig2.bloodType == 0){
                fragments.add(EditBloodFragment(index))
                index++
            }
            if(AppConfig2.smoking == 0){
                fragments.add(EditSmokingFragment(index))
                index++
            }
            if(AppConfig2.drinking == 0){
                fragments.add(EditDrinkingFragment(index))
            }
        }

        pageAdapter = CommonPageAdapter(
            supportFragmentManager,
            fragments
        )
        viewPager.adapter = pageAdapter
        viewPager.pageMargin = 30
        // With at most five pages, a limit of 8 keeps every page attached while swiping.
        viewPager.offscreenPageLimit = 8
        viewPager.setPageTransformer(true, ScalePagerTransformer())
        pageAdapter.notifyDataSetChanged()
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Outside edit mode, reaching a blood or figure page other than the first seeds a
                // default value if none was chosen. That value is then included in the save and
                // enables the button; the first page gets no default.
                if(!isEdit && position != 0){
                    if(fragments[position] is EditBloodFragment) {
                        if(infoValues["blood_type"] == null){
                            infoValues["blood_type"] = "3"
                        }
                    }
                    if(fragments[position] is EditFigureFragment) {
                        if(infoValues["figure"] == null){
                            infoValues["figure"] = "4"
                        }
                    }
                }
                updateSaveStatus()
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }
        })
    }

    fun updateSaveStatus(){
        if (infoValues.size > 0) {
            myToolbar.setFunctionTextStatus(true)
        } else {
            myToolbar.setFunctionTextStatus(false)
        }
    }

    override fun onBackPressed() {
        // Outside edit mode the back press is swallowed entirely.
        if(isEdit){
            if (infoValues.size > 0) {
                PopupHelper.instance.showConfirm(
                    baseActivity,
                    getString(R.string.string_id_are_you_sure_quit_modification),
                    getString(R.string.string_id_quit_modification),
                    {
                        super.onBackPressed()
                    },
                    myToolbar
                )
            } else {
                super.onBackPressed()
            }
        }
    }

    class ExtraInfoHandler(activity: EditExtraInfoActivity) : Handler(){

        private val activityRef: WeakReference<EditExtraInfoActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if(activity != null){
                when(msg.what) {
                    // 1011 saves the entries locally, reports RESULT_OK and closes; 1012 toasts
                    // the payload only when it is a String.
                    1011 -> {
                        activity.saveInfoToPrefs()
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }
                    1012 -> {
                        if(msg.obj is String){
                            ToastUtils.showShort(msg.obj.toString())
                        }
                    }
                }
            }
        }
    }
}
