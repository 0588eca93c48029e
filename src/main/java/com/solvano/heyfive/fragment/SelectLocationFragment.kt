/*
 * Gets the user's province and city for registration, either from a device location fix or from a
 * two-column wheel picker. The picker is filled from a bundled JSON asset. locationState decides
 * what the next button does. In stateNone a tap asks for the location permission and then a
 * location; in the other tracked states a tap reports and moves on. The chosen values go into
 * RegisterActivity.registerParams, which saveAndProceed reads when it reports stats and adds the
 * next page. loadProvinceCityData runs in onViewCreated before any path can reach
 * showLocationPicker, which indexes the lists it fills.
 */
package com.solvano.heyfive.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.fastjson.JSON
import com.baidu.location.BDLocation
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.RegisterActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.model.ProvinceCityModel
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.view.MyLottieAnimationView
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.PermissionListener

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import org.json.JSONObject

class SelectLocationFragment : BaseFragment() {
    /**
     * locationState starts at stateNone, and the click handler treats every other listed state as
     * ready to proceed; stateLocated holds zero, not a distinct negative or positive code.
     */
    private val stateNone = -1
    private val stateManual = 1
    private val stateLocating = 2
    private var stateLocated = 0

    /**
     * provinceNames and cityNames are parallel: cityNames[i] holds the cities of provinceNames[i],
     * and the picker depends on that alignment.
     */
    private val provinceNames = ArrayList<String>()
    private val cityNames = ArrayList<List<String>>()

    private val municipalityNames = listOf("北京市", "上海市", "天津市", "重庆市")

    private var locationState = stateNone
    private var province = ""
    private var city = ""

    /**
     * Holds the "manual" flag and the province and city for the stats report; put overwrites keys,
     * so it carries only the latest values.
     */
    private val extra = JSONObject()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_location, container, false)
    }

    override fun onPause() {
        super.onPause()
        // The animation is cancelled only while visible; once applyLocationChoice hides it,
        // neither onPause nor onResume touches it.
        if (getRootView()?.findViewById<MyLottieAnimationView>(R.id.laSelectLocation)?.visibility == View.VISIBLE)
            getRootView()?.findViewById<MyLottieAnimationView>(R.id.laSelectLocation)?.cancelAnimation()
    }

    override fun onResume() {
        super.onResume()
        if (getRootView()?.findViewById<MyLottieAnimationView>(R.id.laSelectLocation)?.visibility == View.VISIBLE)
            getRootView()?.findViewById<MyLottieAnimationView>(R.id.laSelectLocation)?.playAnimation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // locationState is still stateNone here, so the button shows the permission prompt text.
        updateButtonText()

        loadProvinceCityData()

        playSelectAnimation(getRootView()?.findViewById(R.id.laSelectLocation))

        getRootView()?.findViewById<Button>(R.id.btNext)?.isClickable = true
        getRootView()?.findViewById<Button>(R.id.btNext)?.setOnClickListener {

            if (locationState == stateNone) {
                // Blocks repeat taps while the permission and location request is pending;
                // applyLocationChoice or saveAndProceed makes the button clickable again.
                getRootView()?.findViewById<Button>(R.id.btNext)?.isClickable = false

                val permissionRequest = com.yanzhenjie.permission.AndPermission.with(fragmentContext)

                permissionRequest.permission(Permission.LOCATION)

                permissionRequest.callback(object : PermissionListener {
                    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                        PhoneUtils.requestLocation(fragmentContext, object : PhoneUtils.LocationCallback {
                            override fun onLocationReceived(location: BDLocation?) {
                                // A null location or a missing province or city leaves both fields
                                // unchanged, empty on a first attempt, so applyLocationChoice
                                // opens the picker.
                                if (location != null && location.province != null && location.city != null) {
                                    province = location.province
                                    // Municipalities report the district as the city
                                    if (municipalityNames.contains(province)) {
                                        // A null district gives an empty city, which also routes
                                        // to the manual picker.
                                        city = location.district ?: ""
                                    } else {
                                        city = location.city
                                    }
                                }
                                applyLocationChoice()
                            }
                        })
                    }

                    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                        // When permission is denied, province and city are still empty on a first
                        // attempt, so this opens the manual picker.
                        applyLocationChoice()
                    }
                })

                permissionRequest.start()
            } else if (locationState == stateLocated || locationState == stateManual || locationState == stateLocating) {
                saveAndProceed()
            }

        }


    }

    /**
     * Only stateNone gets the permission text; every other state shows the next-step text.
     */
    private fun updateButtonText() {
        var btText = getString(R.string.string_id_next_step)
        if (locationState == stateNone) {
            btText = getString(R.string.string_id_enable_location_permission)
        }
        getRootView()?.findViewById<Button>(R.id.btNext)?.text = btText
    }


    /**
     * Reads registerParams rather than the local fields, so the defaults seeded in
     * showLocationPicker are what gets saved if the user never scrolls. The hosting activity must
     * be a RegisterActivity for the cast to succeed.
     */
    private fun saveAndProceed() {
        extra.put("province", RegisterActivity.registerParams.province)
        extra.put("city", RegisterActivity.registerParams.city)
        MarkReporter.StatsReporterHolder.getReporter().report(ActionCodes.codeTen, 22, extra.toString())

        (activity as RegisterActivity).addPage(SelectEduStatusFragment())
        getRootView()?.findViewById<Button>(R.id.btNext)?.isClickable = true

    }


    /**
     * Concatenates the asset line by line with the line breaks dropped. An IOException is only
     * printed, and parsing then runs on whatever text was read.
     */
    private fun loadProvinceCityData() {
        var result = StringBuilder()
        try {
            val inputStream = resources.assets.open("province_city.json")
            inputStream?.let {
                var read = BufferedReader(InputStreamReader(inputStream))
                var str = read.readLine()
                while (str != null) {
                    result.append(str)
                    str = read.readLine()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Copies each entry's state and a copy of its cities to the same index in both lists. For
        // example, entry 0 supplies provinceNames[0] and cityNames[0].
        var index = 0
        val array = JSON.parseObject(result.toString(), Array<ProvinceCityModel>::class.java)
        while (index < array.size) {
            provinceNames.add(array[index].state)
            val cityList = ArrayList<String>()
            cityList.addAll(array[index].cities)

            cityNames.add(cityList)
            index++
        }

    }

    private fun showLocationPicker() {
        val pvOptions = com.bigkoo.pickerview.builder.OptionsPickerBuilder(fragmentContext, OnOptionsSelectListener { options1, options2, options3, v ->
            province = provinceNames[options1]
            // Updates only the local fields and shows them in a toast; registerParams is written
            // by the change listener below.
            city = cityNames[options1][options2]
            com.blankj.utilcode.util.ToastUtils.showShort("$province $city")
        })
        pvOptions.setLayoutRes(R.layout.pickerview_custom_options, PickerLayoutBinder())
        pvOptions.setDividerColor(ContextCompat.getColor(fragmentContext, R.color.h5_black_trans30))
        pvOptions.setTextColorCenter(ContextCompat.getColor(fragmentContext, R.color.h5_black))
        pvOptions.setTextColorOut(ContextCompat.getColor(fragmentContext, R.color.h5_black_trans30))
        pvOptions.setContentTextSize(AppConfig.sizeSmall.toInt())
        // Places the picker inside flWheel within this fragment's layout instead of over the whole
        // window.
        pvOptions.setDecorView(getRootView()?.findViewById<FrameLayout>(R.id.flWheel))
        pvOptions.isRestoreItem(true)
        pvOptions.isCenterLabel(false)

        // A transparent outside that cannot be tapped to cancel, together with
        // setKeyBackCancelable(false), keeps the picker on screen.
        pvOptions.setOutSideColor(0)
        pvOptions.setOutSideCancelable(false)

        pvOptions.setOptionsSelectChangeListener(com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener { optionsComponent: Int, cityComponent: Int, districtComponent: Int ->
            if (optionsComponent < cityNames.size && cityComponent < cityNames[optionsComponent].size) {
                // Any wheel change marks the choice as made, so the next tap proceeds, and both
                // registerParams and the button text follow the wheels.
                locationState = stateLocating
                province = provinceNames[optionsComponent]
                city = cityNames[optionsComponent][cityComponent]
                RegisterActivity.registerParams.province = province
                RegisterActivity.registerParams.city = city
                updateButtonText()
            }
        })

        val pvCustomOptions = pvOptions.build<String>()
        pvCustomOptions.setPicker(provinceNames, cityNames)
        pvCustomOptions.setKeyBackCancelable(false)
        pvCustomOptions.show()
        // Seeds registerParams with the wheel's initial item, the first province and its first
        // city. An empty list here throws IndexOutOfBoundsException.
        RegisterActivity.registerParams.province = provinceNames[0]
        RegisterActivity.registerParams.city = cityNames[0][0]
    }

    private fun applyLocationChoice() {
        // If either field is empty, the choice becomes manual: manual=1 is recorded, the animation
        // and label are hidden, the picker is shown, and the button is re-enabled so the user can
        // confirm.
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(province)) {
            extra.put("manual", 1)
            locationState = stateManual

            getRootView()?.findViewById<MyLottieAnimationView>(R.id.laSelectLocation)?.setVisibility(View.GONE)
            getRootView()?.findViewById<TextView>(R.id.tvLocation)?.setVisibility(View.GONE)
            getRootView()?.findViewById<Button>(R.id.btNext)?.setText(R.string.string_id_next_step)

            showLocationPicker()
            getRootView()?.findViewById<Button>(R.id.btNext)?.isClickable = true
        } else {
            // A complete location is stored, shown in tvLocation, and saved immediately, so the
            // user advances without a second tap.
            extra.put("manual", 0)

            RegisterActivity.registerParams.province = province
            RegisterActivity.registerParams.city = city
            locationState = stateLocated
            getRootView()?.findViewById<MyLottieAnimationView>(R.id.laSelectLocation)?.setVisibility(View.GONE)
            getRootView()?.findViewById<TextView>(R.id.tvLocation)?.setVisibility(View.VISIBLE)
            getRootView()?.findViewById<TextView>(R.id.tvLocation)?.setText("$province    $city")
            getRootView()?.findViewById<Button>(R.id.btNext)?.setText(R.string.string_id_next_step)

            saveAndProceed()
        }

    }

    private fun playSelectAnimation(animView: LottieAnimationView?) {
        // A null view does nothing; otherwise the asset animation loops until onPause cancels it.
        animView?.let {
            animView.setAnimation("select_location.json")
            animView.loop(true)
            animView.playAnimation()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Attaches the click listeners to the custom picker layout's tv_finish and iv_cancel. The
     * non-null casts throw if the layout lacks either view.
     */
    class PickerLayoutBinder() : CustomListener {
        override fun customLayout(view: View?) {
            var tvSubmit = view?.findViewById<TextView>(R.id.tv_finish) as TextView
            var ivCancel = view?.findViewById<ImageView>(R.id.iv_cancel) as ImageView
            tvSubmit.setOnClickListener(FinishClickListener)
            ivCancel.setOnClickListener(CancelClickListener)
        }

        private object FinishClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
            }

        }

        private object CancelClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        }

    }
}
