package com.solvano.heyfive.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.constants.ApiConstants
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import kotlinx.android.synthetic.main.activity_user_center.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 个人中心
 */
class UserCenterActivity : BaseActivity() {
    private var medalJob: Job? = null

    private fun startMedalRotation(milli: Long) {
        // Cancel any earlier loop first so that only one rotation runs; otherwise each onResume
        // would stack another loop and speed the spin up.
        medalJob?.cancel()
        // GlobalScope is not tied to this screen, so the loop stops only through
        // medalJob.cancel(), from cancelMedalRotation() or onDestroy().
        medalJob = GlobalScope.launch {
            while (isActive) {
                // The loop runs off the main thread, so each one-degree step is posted to Main
                // before it touches the view.
                GlobalScope.launch(Dispatchers.Main) {
                    ivMedal.rotation = ivMedal.rotation +1
                }
                delay(milli)
            }
        }
    }

    private fun updateCharm(){
        val isChallenging = AppConfig2.userChallengingState
        if (!AppConfig2.charmEnabled){
            tvCharm.text = "???"
            cancelMedalRotation()
            return
        }
        // For any other state the text is left as it is, and a loop that is already running keeps
        // going.
        when(isChallenging){
            0 ->{
                tvCharm.text = "GO"
                startMedalRotation(AppConfig.cacheDuration)
            }
            1 ->{
                tvCharm.text = "ING"
                // While a challenge is running, the delay is halved, so the medal turns twice as
                // fast.
                startMedalRotation(AppConfig.cacheDuration/2)
            }
            2 ->{
                tvCharm.text = AppConfig2.charmScore.toString()
                startMedalRotation(AppConfig.cacheDuration)
            }
        }
    }
    private fun cancelMedalRotation(){
        medalJob?.cancel()
    }


    private fun updateUnreadNoti(){
        // The dot shows only while the last read id is below the latest id. Equal ids hide it.
        if (AppConfig2.lastReadNotiId < AppConfig2.latestNotiId){
            ivUnreadNoti.visibility = View.VISIBLE
        }else{
            ivUnreadNoti.visibility = View.GONE
        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        // Paired with unregister in onDestroy, so events stop reaching a destroyed screen.
        EventBus.getDefault().register(this)
        //个人信息
        val userSex = AppConfig2.gender
        // If userSex matches neither value, no gender icon is set.
        if(userSex == AppConfig.stateTwo){//男性
            ivGender.setImageResource(R.mipmap.ic_male_symbol)
        }else if(userSex == AppConfig.stateOne){//女性
            ivGender.setImageResource(R.mipmap.ic_female_symbol)
        }
        myToolbar.setLeftIconClickListener(View.OnClickListener {
            onBackPressed()
        })

        myToolbar.setFuncIconClickLsn(View.OnClickListener { v ->
            MarkReporter.instance.mark(ActionCodes.codeTwoHundredTwo, 61, "")
            startActivity(
                Intent(getContext(), SettingActivity::class.java)
            )
        })

        rlAvatar.setOnClickListener(View.OnClickListener {
            MarkReporter.instance.mark(ActionCodes.codeTwoHundredTwo, 60, "")
            ActivityNavigator.openUserProfile(getContext(), AppConfig2.userKey)
        })

        llMyCharm.setOnClickListener(View.OnClickListener {
            val json = JSONObject()
            json.put("score", AppConfig2.charmScore.toFloat())
            MarkReporter.instance.mark(ActionCodes.codeTwoHundredTwo, 59, json.toString())
            ActivityNavigator.openCharmDefault(getContext())
        })

        btModifyInfo.setOnClickListener(View.OnClickListener { v ->
            val json = JSONObject()
            // hasGuide is 1 when VIP rights are lacking, the same case in which the button reads
            // "fill more info".
            json.put("hasGuide", if(!PhoneUtils.hasEnoughVipRights()) 1 else 0)
            MarkReporter.instance.mark(ActionCodes.codeTwoHundredTwo, 58, json.toString())
            ActivityNavigator.openEditProfileDefault(getContext())
        })
        rlStore.setOnClickListener(View.OnClickListener { v ->
            val json = JSONObject()
            json.put("left", AppConfig2.candyCount)
            MarkReporter.instance.markNow(ActionCodes.codeTwoHundredTwo, 62, json.toString())
            ActivityNavigator.openStore(getContext())
        })
        rlNoti.setOnClickListener(View.OnClickListener { v ->
            MarkReporter.instance.mark(ActionCodes.codeTwoHundredTwo, 63, "")
            startActivity(Intent(getContext(), NotiListActivity::class.java))
        })

        rlVip.setOnClickListener(View.OnClickListener {
            val json = JSONObject()
            json.put("state", if (AppConfig2.isVip) 1 else 2)
            MarkReporter.instance.markNow(ActionCodes.codeTwoHundredTwo, 193, json.toString())
            startActivity(Intent(getContext(), VipCenterActivity::class.java))
        })




        val typeface = PhoneUtils.loadBlackItalicFont(getContext())
        tvCharm.typeface = typeface



    }
    override fun onDestroy() {
        super.onDestroy()
        medalJob?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because the handler changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ApiConstants) {
        updateUnreadNoti()
    }

    /**
     * Runs on every return to this screen, so changes made in settings, the store or the VIP
     * center show up here.
     */
    override fun onResume() {
        super.onResume()
        //个人信息
        ImageLoader.loadUrlSimple(getContext(), ImageHelper.getFullUrl(AppConfig2.avatarUrl), ivMyAvatar)
        tvMyName.text = AppConfig2.nickname
        updateCharm()
        tvCandyNum.text = AppConfig2.candyCount.toString()
        if (PhoneUtils.hasEnoughVipRights()){
            btModifyInfo.setText(R.string.string_id_modify_info)
        }else{
            btModifyInfo.setText(R.string.string_id_fill_more_info)
        }
        //如果可以购买vip
        if (AppConfig2.vipPayEnabled){
            rlVip.visibility = View.VISIBLE
            if(AppConfig2.isVip) {
                tvVip.text = "会员中心"
                ivVip.visibility = View.VISIBLE
                ivVipGuide.visibility = View.GONE
            }else{
                tvVip.text = "开通VIP专享6项特权"
                ivVip.visibility = View.GONE
                ivVipGuide.visibility = View.VISIBLE
            }
        }else{
            rlVip.visibility = View.GONE
        }

        updateUnreadNoti()

    }



}
