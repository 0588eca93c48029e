/*
 * A frame that fits an avatar and a blurred mirror copy of it to the current layout, then loads
 * both images from the stored URL. The URL is only stored by setAvatarUrl; loading happens in
 * onLayout, and only when the height has changed since the last pass. The frame expects children
 * with the ids rl_content, iv_avatar and iv_mirror.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.util.ImageHelper

class UserAvatarLayout : FrameLayout {
    /**
     * Height seen at the last processed layout pass; it starts at 0, so layouts with zero height
     * are skipped.
     */
    private var cachedHeight = 0
    /**
     * Stays 0 in this class, so the mirror's y is simply minus the avatar height.
     */
    private var avatarOffset = 0
    private var avatarUrl: String? = null


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Does not load anything itself; the URL is used at the next layout pass whose height differs
     * from cachedHeight.
     */
    fun setAvatarUrl(avatarUrl: String) {
        this.avatarUrl = avatarUrl
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Repeated layouts at the same height return early, which keeps the images from reloading
        // on every pass.
        if (cachedHeight == this.height) {
            return
        }

        cachedHeight = this.height

        // 内容区宽度小于头像高度时，按头像高度撑开并水平居中
        val width: Int = findViewById<RelativeLayout>(R.id.rl_content).getWidth()
        // For example, with content 80 wide and an avatar 120 tall and 80 wide, the content is
        // widened to 120 and moved to x = -(120 - 80) / 2 = -20.
        if (width < findViewById<ImageView>(R.id.iv_avatar).getHeight()) {
            findViewById<RelativeLayout>(R.id.rl_content).getLayoutParams().width =
                findViewById<ImageView>(R.id.iv_avatar).height
            findViewById<RelativeLayout>(R.id.rl_content).setX(-(findViewById<ImageView>(R.id.iv_avatar).height - findViewById<ImageView>(R.id.iv_avatar).getWidth()) / 2.0f)
        }

        findViewById<ImageView>(R.id.iv_mirror).getLayoutParams().height =
            findViewById<ImageView>(R.id.iv_avatar).height
        // For example, an avatar 120 tall puts the mirror at y = -120, right above the top of its
        // parent.
        findViewById<ImageView>(R.id.iv_mirror).y =
            avatarOffset - findViewById<ImageView>(R.id.iv_avatar).height.toFloat()

        // Posting defers the image loads until after this layout pass; a null or empty URL skips
        // both loads.
        findViewById<RelativeLayout>(R.id.rl_content).post {
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.loadUrlWithPlaceholder(
                    getContext(),
                    ImageHelper.getFullUrl(avatarUrl!!),
                    findViewById(R.id.iv_avatar),
                    ImageLoader.defaultRectPicture
                )
                ImageLoader.loadUrlBlur(
                    getContext(),
                    ImageHelper.getFullUrl(avatarUrl!!),
                    findViewById(R.id.iv_mirror),
                    AppConfig.sizeLarge.toInt(),
                    0
                )
            }
        }
    }

    /**
     * Setting this to a value other than the current height, such as 0, makes the next onLayout
     * redo the sizing and reload the images.
     */
    var mHeight: Int
        get() = cachedHeight
        set(mHeight) {
            this.cachedHeight = mHeight
        }
}
