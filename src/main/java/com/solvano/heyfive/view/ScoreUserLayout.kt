/*
 * Shows one user's card, with a name, a rotating info line, a new-user badge and an avatar pager,
 * all filled from the Options passed in. showPrevious and showNext move the avatar and info
 * indices together. refreshPage wraps both indices and pushes them to the pager, the progress
 * layout and the info line, and each step is then reported through MarkReporter. Both steps are
 * refused for users who are not logged in, and callers set the score text and its visibility.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.net.message.CacheConfig
import com.solvano.base.widget.HackyViewPager
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.MainpageAvatarAdapter
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.constants.ErrorConstants
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ScoreUserLayout(context: Context, val data: CacheConfig.Options) : FrameLayout(context) {

    private val scoreInfo = data
    private val userInfo = data.policy

    private lateinit var avatarAdapter: MainpageAvatarAdapter
    private val infoKeys = userInfo.avator
    private val avatarCount = infoKeys.size
    /**
     * Three lines are built in init and cycled by infoIndex, separately from the avatar count.
     */
    private val infoTexts = arrayListOf<String>()
    private var infoIndex = 0

    var avatarIndex = 0
        private set

    init {
        View.inflate(context, R.layout.layout_socre_user, this)
        val tvName = findViewById<TextView>(R.id.tv_name)
        tvName.text = userInfo.nickname

        val profession = userInfo.career

        val array = resources.getStringArray(R.array.edu_status)
        // The education label is chosen from the edu_status string array by the stored status.
        val tag = PhoneUtils.getItemByIndex(userInfo.eduStatus, array)
        infoTexts.add("$profession | $tag")

        infoTexts.add("${userInfo.age} | ${userInfo.height} ${userInfo.weight}")
        infoTexts.add(
            PhoneUtils.getCareerName(
                context,
                userInfo.industry,
                userInfo.career
            )
        )

        val tvAge = findViewById<TextView>(R.id.tv_age)
        // Starts on the first info line, matching infoIndex 0.
        tvAge.text = infoTexts.get(0)

        val newUser = findViewById<TextView>(R.id.tv_new_user)
        newUser.visibility = if (data.enabled) View.VISIBLE else View.GONE

        avatarAdapter = MainpageAvatarAdapter(context, userInfo)
        val viewPager = findViewById<HackyViewPager>(R.id.viewPager)
        viewPager.adapter = avatarAdapter
    }

    private fun refreshPage() {
        // Both indices wrap at each end. With 4 avatars, showNext from 3 gives 4, which resets to
        // 0, and showPrevious from 0 gives -1, which resets to 3. The info index wraps over its
        // three lines, so the two drift apart: after four steps forward avatarIndex is 0 but
        // infoIndex is 1.
        if (avatarIndex < 0) {
            avatarIndex = avatarCount - 1
        } else if (avatarIndex >= avatarCount) {
            avatarIndex = 0
        }
        if (infoIndex < 0) {
            infoIndex = infoTexts.size - 1
        } else if (infoIndex >= infoTexts.size) {
            infoIndex = 0
        }

        val buttonBgLayout = findViewById<ScoreButtonBgLayout>(R.id.scoreButtonBgLayout)
        // The ?. call skips the progress update when this hierarchy has no such view.
        buttonBgLayout?.setProgress(avatarIndex)
        // With a single avatar the info line stays fixed, even though infoIndex keeps cycling.
        if (avatarCount > 1) {
            val tvAge = findViewById<TextView>(R.id.tv_age)
            tvAge.text = infoTexts.get(infoIndex)
        }

        val viewPager = findViewById<HackyViewPager>(R.id.viewPager)
        viewPager.currentItem = avatarIndex
    }

    fun showPrevious() {
        // When not logged in, the step is refused and an ErrorConstants event is posted on the
        // default EventBus.
        if (!AppConfig2.isLoggedIn) {
            EventBus.getDefault().post(ErrorConstants())
            return
        }
        avatarIndex--
        infoIndex--
        refreshPage()
        if (avatarCount > 1) {
            // The vibration runs only when there is more than one avatar, and
            // FLAG_IGNORE_VIEW_SETTING makes it ignore the view's own haptic setting.
            performHapticFeedback(
                HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
            )
        }

        val jsonObject = JSONObject()
        jsonObject.put("userid", userInfo.userKey)
        // This is the index after wrapping.
        jsonObject.put("curIndex", avatarIndex)
        jsonObject.put("avatarNum", avatarCount)
        // Event code 76 marks a step back; showNext sends 77 for a step forward.
        MarkReporter.getInstance().onMark(
            ActionCodes.scorePageId,
            76,
            jsonObject.toString()
        )
    }

    fun showNext() {
        if (!AppConfig2.isLoggedIn) {
            EventBus.getDefault().post(ErrorConstants())
            return
        }
        avatarIndex++
        infoIndex++
        refreshPage()

        if (avatarCount > 1) {
            performHapticFeedback(
                HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
            )
        }

        val jsonObject = JSONObject()
        jsonObject.put("userid", userInfo.userKey)
        jsonObject.put("curIndex", avatarIndex)
        jsonObject.put("avatarNum", avatarCount)
        MarkReporter.getInstance().onMark(
            ActionCodes.scorePageId,
            77,
            jsonObject.toString()
        )

    }

    fun getUserKey() = scoreInfo.policy?.userKey

    fun getUserScoreId() = scoreInfo.limit

    fun setTextScoreNumber(num: String) {
        // The text is the string_id_average resource followed directly by num, with no separator
        // added.
        findViewById<TextView>(R.id.tv_user_score).setText(context.getString(R.string.string_id_average) + num)
    }

    fun setTextScoreVisibility(visibility: Int) {
        val tvScore = findViewById<TextView>(R.id.tv_user_score)
        tvScore.visibility = visibility
    }
}
