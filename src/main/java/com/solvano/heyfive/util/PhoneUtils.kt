/*
 * Collects app-wide helpers in one singleton: device services (network, vibration, keyboard,
 * clipboard, screen size, location), candy and VIP checks that read AppConfig2 and open the pay
 * screen when a balance falls short, and the copying of account replies into AppConfig2. The
 * object keeps shared state: the state and career lists, which are filled together from the
 * career.json asset on first use, and two cached typefaces. requestLocation pairs a new
 * LocationClient with a private listener that hands over one fix and then stops that client.
 * Several helpers read MyApplication.getContext() and need it to be set.
 */
package com.solvano.heyfive.util

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Vibrator
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import app.net.message.Envelope2
import proto.mall.api.model.MallProps
import proto.nano.api.common.msg.SettingsResponse.AccountInfo

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.solvano.base.util.StatusBarUtil
import com.solvano.base.util.ToastUtil
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.CharmActivity
import com.solvano.heyfive.activity.FilterDetailsActivity
import com.solvano.heyfive.activity.MainTabActivity
import com.solvano.heyfive.activity.UserProfileActivity
import com.solvano.heyfive.bean.MallPropsBean
import com.solvano.heyfive.db.DatabaseManager
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.model.IndustryCareerModel
import com.solvano.heyfive.model.VipDescModel

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.regex.Pattern

import org.json.JSONObject

object PhoneUtils {
    /**
     * Returns the object itself, so callers can write PhoneUtils.instance and PhoneUtils
     * interchangeably.
     */
    val instance get() = this

    /**
     * Filled only by loadCareerData, in the same loop as careers, so states[i] is the group whose
     * career names sit in careers[i].
     */
    private val states = ArrayList<String>()
    /**
     * One inner list per entry of states, in the same order; getCareerName indexes both lists with
     * the same position.
     */
    private val careers = ArrayList<List<String>>()

    /**
     * Cached after the first successful load; stays null if loading failed, so the next call tries
     * again.
     */
    private var heavyFont: Typeface? = null
    private var blackItalicFont: Typeface? = null

    interface LocationCallback {
        fun onLocationReceived(location: BDLocation?)
    }

    /**
     * Returns true only when there is an active network and it reports itself available; with no
     * active network the result is false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isAvailable
    }

    /**
     * Counts a process only when its importance is exactly IMPORTANCE_FOREGROUND and its name
     * equals packageName; a null process list gives false.
     */
    private fun isProcessForeground(context: Context, packageName: String): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = activityManager.runningAppProcesses

        if (runningProcesses != null) {
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (processInfo.processName == packageName) {
                        return true
                    }
                }
            }
        }
        return false
    }

    // A rejected entry is felt as well as read, as on the verify-code screen
    fun handleInvalidInput(context: Context) = vibrateLong(context)

    /**
     * Vibrates for 300 ms and, unlike vibrateBriefly, ignores the vibrateOn setting.
     */
    fun vibrateLong(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(300)
    }

    /**
     * Does nothing when vibration is switched off in AppConfig2; otherwise a 100 ms pulse using
     * the application context.
     */
    fun vibrateBriefly() {
        if (!AppConfig2.vibrateOn) {
            return
        }
        val context = MyApplication.getContext()
        val vibrator = context!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(100L)
    }

    /**
     * Checks the process named by the hard-coded package string, so a result of true also covers
     * the case where no process list is available.
     */
    fun isAppInBackground(): Boolean {
        val context = MyApplication.getContext()
        return !isProcessForeground(context!!, "com.solvano.heyfive")
    }

    /**
     * Does nothing when the activity is null or no view currently has focus, because the window
     * token comes from the focused view.
     */
    fun hideKeyboard(activity: Activity?) {
        activity?.run {
            currentFocus?.also { view ->
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /**
     * Starts from the avatar frame count minus 3 and adds one for each of five nonzero VIP fields.
     * For example, 5 frames give 2, and three set fields raise this to 5, which is above 4, so the
     * result is true; with 3 frames all five fields are needed.
     */
    fun hasEnoughVipRights(): Boolean {
        var cnt = AppConfig2.vipAvatarFrames - 3
        if (AppConfig2.vipSexIconId != 0) {
            cnt++
        }
        if (AppConfig2.vipCupidIcon != 0) {
            cnt++
        }
        if (AppConfig2.vipGuardStatus != 0) {
            cnt++
        }
        if (AppConfig2.vipGuardIdCard != 0) {
            cnt++
        }
        if (AppConfig2.vipGuardTaxi != 0) {
            cnt++
        }
        return cnt > 4
    }

    /**
     * Finishes every tracked activity whose exact runtime class differs from the given one;
     * subclasses count as different.
     */
    fun finishActivitiesExcept(dotCloseCls: Class<*>) {
        MyApplication.getActivities().forEach { activity ->
            if (activity.javaClass != dotCloseCls) {
                activity.finish()
            }
        }
    }

    /**
     * Compares exact classes, so it finishes every open instance of cls but not instances of its
     * subclasses.
     */
    fun finishActivitiesOf(cls: Class<*>) {
        MyApplication.getActivities().forEach { activity ->
            if (activity.javaClass == cls) {
                activity.finish()
            }
        }
    }

    /**
     * Loads on first use and returns the cached list itself, so changes a caller makes to it show
     * up for every later caller.
     */
    fun getCareers(context: Context): ArrayList<List<String>> {
        if (careers.size == 0) {
            loadCareerData(context)
        }
        return careers
    }

    /**
     * Shares the lazy load with getCareers; either call fills both lists.
     */
    fun getStates(context: Context): ArrayList<String> {
        if (states.size == 0) {
            loadCareerData(context)
        }
        return states
    }

    fun getCareerText(context: Context, state: Int, career: Int): String = getCareerName(context, state, career)

    /**
     * Both numbers are 1-based; 0 or a negative value gives "". For example, state 2 and career 3
     * read states[1] and careers[1][2] and return them joined by one space.
     */
    fun getCareerName(context: Context, state: Int, career: Int): String {
        // Does nothing once both lists are filled, so the call only costs the check after the
        // first time.
        loadCareerData(context)

        val sel0 = state - 1
        val sel1 = career - 1
        var selected = ""
        if (sel0 >= 0 && sel1 >= 0) {
            if (states.size > 0 && sel0 < states.size) {
                if (careers.size > 0 && sel1 < careers.get(sel0).size) {
                    selected = states.get(sel0)
                    selected += " " + careers.get(sel0).get(sel1)
                }
            }
        }
        return selected
    }

    /**
     * Shows the copy-finished toast only after the clip has been set.
     */
    fun copyToClipboard(context: Context, text: CharSequence) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("simple text", text)
        if (clip != null) {
            clipboard.setPrimaryClip(clip)
            ToastUtil.showToast(context, R.string.ClipboardUtil_copy_finish)
        }
    }

    // The quota check under the name the pay screens call it by
    fun checkCanPay(context: Context, price: Int): Boolean = checkChatQuota(context, price)

    /**
     * Another charm test may start: VIP users always, others while test chances remain or their candy covers the
     * test's price (the top-up screen opens when it doesn't).
     */
    fun hasRemainingChances(context: Context): Boolean =
        AppConfig2.isVip || AppConfig2.charmTestChances > 0 || checkChatQuota(context, AppConfig2.testPrice)

    /** Fetches the user's info again (10004); its reply stores the new balance. */
    fun refreshBalance() {
        ApiRequests.refreshUserInfo(MyApplication.getContext()!!, null)
    }

    /**
     * A positive chat count passes without any charge check; otherwise the candy check runs with
     * the chat price and may open the pay screen.
     */
    fun hasChatQuota(context: Context): Boolean {
        if (AppConfig2.chatQuota > 0) {
            return true
        }
        return checkChatQuota(context, AppConfig2.chatPrice)
    }

    /**
     * Passes when giftChatQuota minus the given price is zero or more. For example, 10 and 15 give
     * -5, so the call reports which screen ran short (only for the four activities listed) and
     * opens pay. For any other context it opens pay without reporting; either way it returns
     * false.
     */
    fun checkChatQuota(context: Context, status: Int): Boolean {
        val sendOk = AppConfig2.giftChatQuota - status >= 0
        if (!sendOk) {
            val props = JSONObject()
            if (context is UserProfileActivity) {
                props.put("reason", "chat")
                PropsService.getInstance().report(ActionCodes.codeTwoHundred, 1, props.toString())
            } else if (context is CharmActivity) {
                props.put("reason", "charm")
                PropsService.getInstance().report(ActionCodes.codeBecome, 1, props.toString())
            } else if (context is FilterDetailsActivity) {
                props.put("reason", "recommend")
                PropsService.getInstance().report(ActionCodes.codeFourHundred, 1, props.toString())
            } else if (context is MainTabActivity) {
                props.put("reason", "recommend")
                PropsService.getInstance().report(ActionCodes.codeHundred, 1, props.toString())
            }
            ActivityNavigator.openPay(context)
        }
        return sendOk
    }

    /**
     * Plays only when sound is enabled in AppConfig2.
     */
    fun playPushSound() {
        if (AppConfig2.soundOn) {
            val context = MyApplication.getContext()
            SoundPlayer.play(context!!, R.raw.push_sound)
        }
    }

    /**
     * Runs again only if either list is empty, and it appends without clearing, so a half-filled
     * list would get entries added twice.
     */
    private fun loadCareerData(context: Context) {
        if (states.size == 0 || careers.size == 0) {
            val stringBuilder = StringBuilder()
            try {
                val am = context.resources.assets
                // Reads the whole asset into one string, line by line; an IOException is printed
                // and the parse below then sees whatever text was gathered.
                val inputStream = am.open("career.json")
                if (inputStream != null) {
                    val br = BufferedReader(InputStreamReader(inputStream))
                    var line = br.readLine()
                    while (line != null) {
                        stringBuilder.append(line)
                        line = br.readLine()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Each parsed element adds one state and a copy of its career names, which keeps the
            // two lists aligned.
            val parsedData = JSON.parseObject(stringBuilder.toString(), Array<IndustryCareerModel>::class.java)
            for (data in parsedData) {
                states.add(data.state)
                val c0 = ArrayList<String>()
                c0.addAll(data.career)
                careers.add(c0)
            }
        }
    }

    /**
     * Takes a 1-based position: 0 or less gives "", and a position past the end is clamped to the
     * last item. For example, 5 on a 3-item array reads arr[2].
     */
    fun getItemByIndex(i: Int, arr: Array<String>): String {
        var index = i
        --index
        var ret = ""
        if (index < 0) {
            return ret
        }
        if (index >= arr.size) {
            index = arr.size - 1
        }
        ret = arr[index]
        return ret
    }

    /**
     * Both lists have six entries with the same first icons and differ only in wording and the
     * second drawable; the second list fully replaces the first when gender equals
     * AppConfig.stateOne.
     */
    fun getVipDescriptions(): List<VipDescModel> {
        var vipDescList = listOf(VipDescModel("每天免费100次开启聊天", "尽情表达你的喜爱", R.mipmap.vip_right0, R.mipmap.vip_female_right_0),
                VipDescModel("每天3次查看sqgg聚集地", "和高颜值的人交朋友", R.mipmap.vip_right1, R.mipmap.vip_female_right_1),
                VipDescModel("每天1次免费魅力测试", "做人群中最靓的崽", R.mipmap.vip_right2, R.mipmap.vip_female_right_2),
                VipDescModel("每天邂逅更多小哥哥", "所有的遇见，都是缘分", R.mipmap.vip_right3, R.mipmap.vip_female_right_3),
                VipDescModel("萌新驾到，优先撩TA", "新人小哥哥更好撩", R.mipmap.vip_right4, R.mipmap.vip_female_right_4),
                VipDescModel("查看所有高分记录", "再也不会错过心动的TA", R.mipmap.vip_right5, R.mipmap.vip_female_right_5))
        if (AppConfig2.gender == AppConfig.stateOne) {
            vipDescList = listOf(VipDescModel("每天免费100次开启聊天", "尽情表达你的喜爱", R.mipmap.vip_right0, R.mipmap.vip_male_right_0),
                    VipDescModel("每天3次查看plmm聚集地", "和高颜值的人交朋友", R.mipmap.vip_right1, R.mipmap.vip_male_right_1),
                    VipDescModel("每天1次免费魅力测试", "做人群中最靓的崽", R.mipmap.vip_right2, R.mipmap.vip_male_right_2),
                    VipDescModel("每天邂逅更多小姐姐", "所有的遇见，都是缘分", R.mipmap.vip_right3, R.mipmap.vip_male_right_3),
                    VipDescModel("萌新驾到，优先撩TA", "新人小姐姐更好撩", R.mipmap.vip_right4, R.mipmap.vip_male_right_4),
                    VipDescModel("查看所有高分记录", "再也不会错过心动的TA", R.mipmap.vip_right5, R.mipmap.vip_male_right_5))
        }
        return vipDescList
    }

    /**
     * Shows the keyboard for the given view.
     *
     * @param view is the view that gets focused, e.g. an EditText
     */
    fun showKeyboard(context: Context, view: View?) {
        // A null view is ignored; focus is requested before showSoftInput, which works on the
        // focused view.
        if (view != null) {
            view.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, 0)
        }
    }

    /**
     * Returns the UMENG_CHANNEL value from the app's manifest metadata, or "" when there is no
     * package manager or metadata, the value is empty, or any Exception or Error is thrown.
     */
    fun getUmengChannel(cx: Context): String {

        try {
            val pm = cx.packageManager
            if (pm != null) {
                val appInfo = pm.getApplicationInfo(cx.packageName,
                        PackageManager.GET_META_DATA)

                if (appInfo != null && appInfo.metaData != null) {
                    val channel = appInfo.metaData.getString("UMENG_CHANNEL")
                    return if (!TextUtils.isEmpty(channel)) {
                        channel
                    } else {
                        ""
                    }
                }
            }
        } catch (e: Error) {

        } catch (e: Exception) {

        }

        return ""
    }

    /**
     * Gives the width of the default display in pixels, read through the given context's
     * WindowManager.
     */
    fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        return display.width
    }

    /**
     * Reads heightPixels from the default display metrics of the activity's own WindowManager.
     */
    fun getScreenHeight(activity: Activity): Int {
        val displayMetrics = DisplayMetrics()
        val windowManager = activity.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    /**
     * Keyboard height is the screen height minus the visible frame height minus the status bar.
     * For example, 2000 - 1200 - 60 = 740. The largest value seen is stored in AppConfig2 and
     * returned, so a smaller reading (such as 0 while the keyboard is hidden) returns the saved
     * height instead.
     */
    fun measureKeyboardHeight(activity: Activity): Int {
        val r = Rect()
        val contentView = activity.window.decorView

        contentView.getWindowVisibleDisplayFrame(r)
        val usableHeightNow = r.bottom - r.top
        val screenHeight = getScreenHeight(activity)
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(activity)
        val keyboardHeight = screenHeight - usableHeightNow - statusBarHeight

        val kbdSaved = AppConfig2.keyboardHeight
        var keyboardHeightPixels: Int
        if (keyboardHeight < kbdSaved) {
            keyboardHeightPixels = kbdSaved
        } else {
            AppConfig2.keyboardHeight = keyboardHeight
            keyboardHeightPixels = keyboardHeight
        }
        return keyboardHeightPixels
    }

    /**
     * Needs the whole string to match: 11 characters, starting with 1, then one character from the
     * bracketed class, then nine digits.
     */
    fun isValidPhoneNumber(phone: String): Boolean {
        val pattern = "^1[3|4|5|6|7|8|9]\\d{9}$"
        val p = Pattern.compile(pattern)
        val m = p.matcher(phone)
        return m.matches()
    }

    /**
     * Returns null when the process list is unavailable or no entry has this pid.
     */
    fun getProcessNameByPid(cxt: Context, pid: Int): String? {
        val manager = cxt
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = manager.runningAppProcesses ?: return null
        for (processInfo in runningProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName
            }
        }
        return null
    }

    /**
     * Asks for high-accuracy fixes in the bd09ll coordinate type, with address, location
     * description and POI list included, and a scan span of 0.
     */
    private fun createLocationOption(): LocationClientOption {
        var option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        option.setCoorType("bd09ll")
        option.setScanSpan(0)
        option.setIsNeedAddress(true)
        option.setIsNeedLocationDescribe(true)
        option.setNeedDeviceDirect(false)
        option.setLocationNotify(false)
        option.setIgnoreKillProcess(true)
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedLocationPoiList(true)
        option.SetIgnoreCacheException(false)
        option.setIsNeedAltitude(false)
        return option
    }

    /**
     * Each call makes its own LocationClient; the listener below stops it after the first
     * callback, so one call gives at most one location, and that location may be null.
     */
    fun requestLocation(context: Context, callback: PhoneUtils.LocationCallback) {
        val mLocClient = LocationClient(context)
        mLocClient.setLocOption(createLocationOption())

        val listener = OneShotLocationListener(callback, mLocClient)
        mLocClient.registerLocationListener(listener)
        if (!mLocClient.isStarted) {
            mLocClient.start()
        }
    }

    /**
     * Calls KvStore.clearAll and DatabaseManager.close, then finishes every activity and
     * relaunches the app; applyAccountInfo calls this for account status 2.
     */
    fun initSdks() {
        KvStore.clearAll()
        DatabaseManager.close()
        com.blankj.utilcode.util.ActivityUtils.finishAllActivities()
        com.blankj.utilcode.util.AppUtils.relaunchApp(true)
    }

    /**
     * The asset is read only until one load succeeds; errors are swallowed and give null.
     */
    fun loadHeavyFont(context: Context): Typeface? {
        try {
            if (heavyFont == null) {
                heavyFont = Typeface.createFromAsset(context.assets,
                        "fonts/sourcehansanscn_heavy.otf")
            }
        } catch (e: Exception) {
        }

        return heavyFont
    }

    fun loadBlackItalicFont(context: Context): Typeface? {
        try {
            if (blackItalicFont == null) {
                blackItalicFont = Typeface.createFromAsset(context.assets,
                        "fonts/montserrat_blackItalic.ttf")
            }
        } catch (e: Exception) {
        }

        return blackItalicFont
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits, and drops the
     * hour part when it is 0. For example, 3725 gives "01:02:05" and 65 gives "01:05".
     */
    fun formatDuration(time: Int): String {
        var aux = time
        val secs = aux % 60
        aux /= 60
        val mins = aux % 60
        aux /= 60
        val hrs = aux
        var strHrs = Integer.toString(hrs)
        var strMins = Integer.toString(mins)
        var strSecs = Integer.toString(secs)
        if (hrs < 10) {
            strHrs = "0$strHrs"
        }
        if (mins < 10) {
            strMins = "0$strMins"
        }
        if (secs < 10) {
            strSecs = "0$strSecs"
        }
        return if (hrs > 0) strHrs + ":" + strMins + ":" + strSecs else strMins + ":" + strSecs
    }

    /**
     * Same split as formatDuration, but the hour part is always kept, so 65 gives "00:01:05".
     */
    fun formatClock(time: Int): String {
        var aux = time
        val secs = aux % 60
        aux /= 60
        val mins = aux % 60
        aux /= 60
        val hrs = aux
        var strHrs = Integer.toString(hrs)
        var strMins = Integer.toString(mins)
        var strSecs = Integer.toString(secs)
        if (hrs < 10) {
            strHrs = "0$strHrs"
        }
        if (mins < 10) {
            strMins = "0$strMins"
        }
        if (secs < 10) {
            strSecs = "0$strSecs"
        }
        return strHrs + ":" + strMins + ":" + strSecs
    }

    /**
     * Takes milliseconds since the epoch and formats them as year.month.day with the default
     * locale and time zone; a new formatter is made on each call.
     */
    fun formatDate(time: Long): String {
        val ft = SimpleDateFormat("yyyy.MM.dd")
        return ft.format(Date(time))
    }

    /**
     * Stores the user's info in Config; an account status of 2 resets the session instead.
     */
    fun applyAccountInfo(data: Envelope2.Payload) {
        // With account status 2 the method returns before writing anything, so the extra, limits,
        // range and count fields of that reply are not applied either.
        val meta = data.meta
        val extra = data.extra
        if (meta != null) {
            if (meta.accountStatus == 2) {
                PhoneUtils.initSdks()
                return
            }

            AppConfig2.nickname = meta.nickname
            // Uses the first avatar as the profile picture and the list length as the photo count.
            AppConfig2.avatarUrl = meta.avator[0]
            AppConfig2.countryCode = meta.countryCode
            AppConfig2.photoCount = meta.avator.size
            AppConfig2.age = meta.age
            AppConfig2.chatQuota = meta.chatCount
            AppConfig2.vipLevel = meta.vipLevel
            AppConfig2.giftChatQuota = meta.giftChatQuota
            AppConfig2.giftCount = meta.giftCount
            AppConfig2.gender = meta.gender
            AppConfig2.vipGuardStatus = meta.vipGuardStatus
            AppConfig2.vipGuardTaxi = meta.vipGuardTaxi
            AppConfig2.drawerBaowei = meta.drawerBaowei
            AppConfig2.countryName = meta.countryName
            AppConfig2.profileBlurred = meta.profileBlurred == 1
            AppConfig2.birthyear = meta.dateOfBirth
            AppConfig2.networkType = meta.networkType
            // Fills the sex icon id from the constellation text: a value that is not a number
            // gives 0, which hasEnoughVipRights then does not count.
            AppConfig2.vipSexIconId = meta.constellation.toIntOrNull() ?: 0
            AppConfig2.constellation = meta.constellation
            AppConfig2.vipCupidStatus = meta.vipCupidStatus == 1
            AppConfig2.vipMallWealthStatus = meta.vipMallWealthStatus
            AppConfig2.vipAvatarFrames = meta.vipAvatarFrames
            AppConfig2.vipMallloarStatus = meta.vipMallloarStatus
            AppConfig2.vipBaoweiStatus = meta.vipBaoweiStatus
            // The profile editors start from, and EditProfile shows the career from, these.
            AppConfig2.orientation = meta.orientation
            AppConfig2.eduStatus = meta.eduStatus
            AppConfig2.industryIndex = meta.industry
            AppConfig2.careerIndex = meta.career
            AppConfig2.hasScoreResult = meta.charmStatus == 2
            // The photo review and the charm tests, which home, the charm page and the user centre read.
            AppConfig2.verifyState = meta.verifyState
            AppConfig2.verifyStartTime = meta.verifyStartTime
            AppConfig2.failReasons = meta.failReasons
            AppConfig2.state = meta.state
            AppConfig2.source = meta.source
            AppConfig2.charmScore = meta.charmScore
        }
        if (extra != null) {
            AppConfig2.height = extra.height
            AppConfig2.figure = extra.figure
            AppConfig2.bloodType = extra.blood
            AppConfig2.smoking = extra.smoking
            AppConfig2.drinking = extra.drinking
            AppConfig2.liveType = extra.liveType
            AppConfig2.level = extra.level
            AppConfig2.roomId = extra.roomId
            AppConfig2.tagColor = extra.tagColor
            AppConfig2.barrageHint = extra.barrageHint
            AppConfig2.inviteCode = extra.inviteCode
            // The candy prices the server charges by, and the account's flags.
            AppConfig2.chatPrice = extra.chatPrice
            AppConfig2.originalPrice = extra.originalPrice
            AppConfig2.discountPrice = extra.discountPrice
            AppConfig2.thanksChatPrice = extra.thanksChatPrice
            AppConfig2.highScorePrice = extra.highScorePrice
            AppConfig2.testPrice = extra.testPrice
            AppConfig2.vipPayEnabled = extra.vipPayEnabled == 1
            AppConfig2.pricePayEnabled = extra.pricePayEnabled == 1
            AppConfig2.userType = extra.userType
            AppConfig2.careUserFlag = extra.careUserFlag
        }
        // The VIP's expiry (s) and remaining high-score views and charm tests.
        data.limits?.let {
            AppConfig2.vipExpireTime = it.first
            AppConfig2.highScoreRemainCount = it.second
            AppConfig2.charmTestChances = it.third
        }
        // The charm test's price (min the discounted, max the original) and free chances, which the pay buttons show.
        data.range?.let {
            AppConfig2.discountToken = it.min
            AppConfig2.rawToken = it.max
            AppConfig2.freeLoop = it.step
        }
        // These three counts are written on every call that gets this far, even when meta, extra,
        // limits and range are all null.
        AppConfig2.totalGiftsCount = data.total
        AppConfig2.invitedFriendsCount = data.width
        AppConfig2.unreadTotal = data.height
    }

    /**
     * A null info changes nothing; platform and alipay are each applied only when present, but
     * status is written whenever info is non-null.
     */
    fun applyAccountInfo(info: AccountInfo?) {
        if (info != null) {
            val platform = info.platform
            if (platform != null) {
                AppConfig2.vipPlatformIcon = platform.icon
                AppConfig2.vipPlatformPrice = platform.price
                AppConfig2.vipPlatformQcode = platform.qrCode
            }
            val alipay = info.alipay
            if (alipay != null) {
                AppConfig2.alipayIcon = alipay.icon
                AppConfig2.alipayPrice = alipay.price
            }
            AppConfig2.mallPromotionStatus = info.status
        }
    }

    /**
     * Sends one report whose JSON array has one entry per price, each with propType 1, its price
     * selection id and its discounted price.
     */
    fun reportAllMallProps(action: Int, count: Int, bean: MallPropsBean) {
        val jsonArray = JSONArray()
        for (priceBean in bean.mallPropsPrices) {
            val props = JSONObject()
            props.put("propType", 1)
            props.put("priceSelectId", priceBean.priceSelectId)
            props.put("price", priceBean.discountPrice)
            jsonArray.add(props)
        }
        PropsService.getInstance().report(action, count, jsonArray.toString())
    }

    /**
     * Same entry as one element of reportAllMallProps, sent as a single object.
     */
    fun reportMallPropPrice(action: Int, count: Int, priceBean: MallPropsBean.MallPropsPriceBean) {
        val props = JSONObject()
        props.put("propType", 1)
        props.put("priceSelectId", priceBean.priceSelectId)
        props.put("price", priceBean.discountPrice)
        PropsService.getInstance().report(action, count, props.toString())
    }

    /**
     * Same fields as reportMallPropPrice, taken from the proto price model instead of the bean.
     */
    fun reportMallPropPriceDto(action: Int, count: Int, priceDto: MallProps.MallPropsPrice) {
        val props = JSONObject()
        props.put("propType", 1)
        props.put("priceSelectId", priceDto.priceSelectId)
        props.put("price", priceDto.discountPrice)
        PropsService.getInstance().report(action, count, props.toString())
    }

    /**
     * Reports only the prop type, with no price details.
     */
    fun reportPropUsage(action: Int, count: Int) {
        val props = JSONObject()
        props.put("propType", 1)
        PropsService.getInstance().report(action, count, props.toString())
    }

    /**
     * Scales both axes together from full size down to half, back to full, up to 1.2 and back to
     * full, over duration milliseconds.
     */
    fun bounceView(v: View?, duration: Int) {
        val scaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 0.5f, 1.0f, 1.2f, 1.0f)
        val scaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 0.5f, 1.0f, 1.2f, 1.0f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator)
        animatorSet.duration = duration.toLong()
        animatorSet.start()
    }

    /**
     * Sets FLAG_ACTIVITY_NEW_TASK so that a context which is not an activity can start the viewer;
     * when no app can handle the link, the error is printed and nothing opens.
     */
    fun openUrl(context: Context, url: String) {
        try {
            val uri = Uri.parse(url)
            val it = Intent(Intent.ACTION_VIEW, uri)
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(it)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Gives the first location to the callback, then unregisters itself and stops the client,
     * which makes each requestLocation a one-time request.
     */
    private class OneShotLocationListener constructor(
            private val callback: PhoneUtils.LocationCallback,
            private val client: LocationClient) : BDLocationListener {
        override fun onReceiveLocation(location: BDLocation?) {
            callback.onLocationReceived(location)
            client.unRegisterLocationListener(this)
            client.stop()
        }
    }
}
