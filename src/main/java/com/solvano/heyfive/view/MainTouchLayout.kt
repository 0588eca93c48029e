/*
 * Hosts four fragment pages in one frame and moves them with touch drags and timed slide
 * animations: a main page at rest, a left page and a right page that slide in horizontally, and a
 * bottom page that slides up. Touch events pass through onInterceptTouchEvent, which decides per
 * page whether children keep the gesture, then through onTouchEvent into handleMove and
 * handleRelease. Those move the dragged page and settle it with animateX or animateY, whose end
 * callbacks run updateCurrentFragment to pick the visible page from the resting offsets.
 * setFragmentManager must run before the first layout, because onLayout reads each fragment's
 * view.
 */
package com.solvano.heyfive.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.solvano.heyfive.R
import com.solvano.heyfive.fragment.ConversationFragment
import com.solvano.heyfive.fragment.HighScoreFragment
import com.solvano.heyfive.fragment.MainBaseFragment
import com.solvano.heyfive.fragment.MainFragment
import com.solvano.heyfive.fragment.RecommendFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainTouchLayout : FrameLayout {

    /**
     * All three constructors do the same setup, so a change to one has to be copied to the other
     * two.
     */
    constructor(context: Context) : super(context) {
        val vc = ViewConfiguration.get(context)
        maxFlingVelocity = vc.scaledMaximumFlingVelocity
        // Density is cut to an integer before scaling, so a density of 3.0 gives a threshold of
        // 1200 pixels per second.
        minFlingVelocity = 400 * context.resources.displayMetrics.density.toInt()
        touchSlop = resources.getDimension(R.dimen.dp5)
        fragmentListener = FragmentCallback(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val vc = ViewConfiguration.get(context)
        maxFlingVelocity = vc.scaledMaximumFlingVelocity
        minFlingVelocity = 400 * context.resources.displayMetrics.density.toInt()
        touchSlop = resources.getDimension(R.dimen.dp5)
        fragmentListener = FragmentCallback(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val vc = ViewConfiguration.get(context)
        maxFlingVelocity = vc.scaledMaximumFlingVelocity
        minFlingVelocity = 400 * context.resources.displayMetrics.density.toInt()
        touchSlop = resources.getDimension(R.dimen.dp5)
        fragmentListener = FragmentCallback(this)
    }

    /**
     * The four pages are created with the layout; each gets its view only once setFragmentManager
     * has committed it.
     */
    val mainFragment: MainBaseFragment = MainFragment()
    private val leftFragment: MainBaseFragment = ConversationFragment()
    private val rightFragment: MainBaseFragment = RecommendFragment()
    private val highScoreFragment: MainBaseFragment = HighScoreFragment()

    /**
     * These are assigned in the first onLayout pass; any method that reads them before then
     * throws.
     */
    private lateinit var mainLayout: View
    private lateinit var leftLayout: View
    private lateinit var rightLayout: View
    private lateinit var bottomLayout: View

    fun getLeftFragment() = leftFragment
    fun getRightFragment() = rightFragment

    /**
     * Obtained on the first touch event and recycled in handleRelease, but only when a page was
     * being dragged.
     */
    private var velocityTracker: VelocityTracker? = null
    private val maxFlingVelocity: Int
    private val minFlingVelocity: Int
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var touchSlop = 0F
    private var isVerticalSlide = false
    private var draggingView: View? = null // 正在拖动的视图
    /**
     * Makes onTouchEvent seed lastX and lastY once per gesture; it is cleared only by
     * handleRelease's end listener.
     */
    private var touchStarted = false
    private var layoutInitialized = false
    private lateinit var fragmentListener: MainBaseFragment.MainBaseFragmentListener

    private var slidingListener: OnSlidingListener? = null

    /**
     * A placeholder until onLayout sets mainLayout, so no page branch matches it before the first
     * layout.
     */
    private var currentView: View = View(context)
    var currentFragment: MainBaseFragment = mainFragment
        private set

    /**
     * Offsets are checked in a fixed order (left, right, bottom, else main) and must be exactly
     * zero, so call this only after an animation has settled its page.
     */
    private fun updateCurrentFragment() {
        val preFragment = currentFragment
        when {
            leftLayout.x == 0F -> {
                currentView = leftLayout
                currentFragment = leftFragment
            }
            rightLayout.x == 0F -> {
                currentView = rightLayout
                currentFragment = rightFragment
            }
            bottomLayout.y == 0F -> {
                currentView = bottomLayout
                currentFragment = highScoreFragment
            }
            else -> {
                currentView = mainLayout
                currentFragment = mainFragment
            }
        }
        // The previous fragment receives onHidden and the new one onShown. FragmentCallback
        // applies the same pairing on resume and pause.
        if (preFragment != currentFragment) {
            preFragment.onHidden()
            currentFragment.onShown()
        }
    }

    /**
     * Returning true hands the rest of the gesture to onTouchEvent; returning false leaves it with
     * the touched child.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // The down event is never intercepted, so children always see it and can still claim taps.
        if (event.action == MotionEvent.ACTION_DOWN) {
            lastX = event.x
            lastY = event.y
            downX = lastX
            downY = lastY
            return false
        }

        // Moves inside touchSlop in both axes stay with the child; downX and downY are only reset
        // on the next down event.
        if (Math.abs(event.x - downX) < touchSlop && Math.abs(event.y - downY) < touchSlop) {
            return false
        }

        val offsetX = event.x - lastX
        val offsetY = event.y - lastY
        lastX = event.x
        lastY = event.y
        val isVertical = Math.abs(offsetX) < Math.abs(offsetY)
        // The main page has no branch, so any move past the slop there is intercepted.
        when (currentView) {
            leftLayout -> {
                if (isVertical) {
                    return false
                }
            }
            rightLayout -> {
                if (isVertical) {
                    return false
                }
                // The finger's horizontal delta is negated into a scroll direction: moving right
                // (offsetX positive) asks whether the child can scroll toward its start, and if so
                // the child keeps the drag.
                findScrollableChild(currentView as ViewGroup, event)?.let {
                    if (it.canScrollHorizontally(-offsetX.toInt())) {
                        return false
                    }
                }
            }
            bottomLayout -> {
                if (!isVertical) {
                    return false
                }
                // The vertical equivalent for the bottom page: a child that can still scroll
                // against the finger keeps the gesture, and otherwise the layout takes it to drag
                // the page.
                findScrollableChild(currentView as ViewGroup, event)?.let {
                    if (it.canScrollVertically(-offsetY.toInt())) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Runs its setup only once; later layouts keep whatever offsets the pages have at that time.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!layoutInitialized) {
            layoutInitialized = true
            mainLayout = mainFragment.view!!
            leftLayout = leftFragment.view!!
            rightLayout = rightFragment.view!!
            bottomLayout = highScoreFragment.view!!
            mainLayout.x = 0F
            // Side pages start one full width off-screen and the bottom page one full height
            // below, so an offset of zero means fully shown.
            leftLayout.x = -width.toFloat()
            rightLayout.x = width.toFloat()
            bottomLayout.y = height.toFloat()
            currentView = mainLayout
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Seeds the move baseline if the intercept path did not already set lastX and lastY for
        // this gesture.
        if (!touchStarted) {
            touchStarted = true
            lastX = event.x
            lastY = event.y
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(event)

        // While the dragged page is still animating, every event is consumed and ignored.
        draggingView?.run {
            if (this.getTag(R.id.main_animating) != null) {
                return true
            }
        }

        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            handleRelease(event)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            handleMove(event)
        }
        return true
    }

    /**
     * The container is this view's id and each tag comes from the fragment's hashCode; committing
     * now makes the fragment views exist before onLayout reads them.
     */
    fun setFragmentManager(fm: FragmentManager) {
        val transaction = fm.beginTransaction()
        transaction.add(id, mainFragment, mainFragment.hashCode().toString())
        transaction.add(id, leftFragment, leftFragment.hashCode().toString())
        transaction.add(id, rightFragment, rightFragment.hashCode().toString())
        transaction.add(id, highScoreFragment, highScoreFragment.hashCode().toString())
        mainFragment.setMenuVisibility(true)
        mainFragment.userVisibleHint = true
        leftFragment.setMenuVisibility(true)
        leftFragment.userVisibleHint = true
        rightFragment.setMenuVisibility(true)
        rightFragment.userVisibleHint = true
        highScoreFragment.setMenuVisibility(true)
        highScoreFragment.userVisibleHint = true
        transaction.commitNowAllowingStateLoss()
        // Listeners are attached after the commit, so resume or pause callbacks fired during the
        // commit are not forwarded.
        mainFragment.setListener(fragmentListener)
        leftFragment.setListener(fragmentListener)
        rightFragment.setListener(fragmentListener)
        highScoreFragment.setListener(fragmentListener)
    }

    fun setOnSlidingListener(listener: OnSlidingListener) {
        slidingListener = listener
    }

    /**
     * Does nothing when the bottom page is already shown.
     */
    fun openBottomPage() {
        if (currentView == mainLayout) {
            slideBottomIn(object : OnAnimationEndListener {
                override fun onAnimationEnd() {
                    updateCurrentFragment()
                }
            })
        } else if (currentView == leftLayout) {
            // The side page slides out at the same time as the bottom page slides in; false here
            // only turns off its progress callbacks.
            slideLeftOut(null, false)
            slideBottomIn(object : OnAnimationEndListener {
                override fun onAnimationEnd() {
                    updateCurrentFragment()
                }
            })
        } else if (currentView == rightLayout) {
            slideRightOut(null, false)
            slideBottomIn(object : OnAnimationEndListener {
                override fun onAnimationEnd() {
                    updateCurrentFragment()
                }
            })
        }
    }

    fun openLeftPage() {
        if (currentView == mainLayout) {
            slideLeftIn(object : OnAnimationEndListener {
                override fun onAnimationEnd() {
                    updateCurrentFragment()
                }
            }, false)
        } else if (currentView == rightLayout) {
            slideRightOut(null, false)
            slideLeftIn(object : OnAnimationEndListener {
                override fun onAnimationEnd() {
                    updateCurrentFragment()
                }
            }, true)
        } else if (currentView == bottomLayout) {
            // The bottom page jumps off-screen at once rather than animating, before the side page
            // slides in.
            bottomLayout.y = height.toFloat()
            slideLeftIn(object : OnAnimationEndListener {
                override fun onAnimationEnd() {
                    updateCurrentFragment()
                }
            }, true)
        }
    }

    fun openRightPage() {
        if (currentView == mainLayout) {
            slideRightIn(object : OnAnimationEndListener {
                override fun onAnimationEnd() {
                    updateCurrentFragment()
                }
            }, false)
        } else if (currentView == leftLayout) {
            slideLeftOut(null, false)
            slideRightIn(object : OnAnimationEndListener {
                override fun onAnimationEnd() {
                    updateCurrentFragment()
                }
            }, true)
        } else if (currentView == bottomLayout) {
            bottomLayout.y = height.toFloat()
            slideRightIn(object : OnAnimationEndListener {
                override fun onAnimationEnd() {
                    updateCurrentFragment()
                }
            }, true)
        }
    }

    /**
     * Does nothing on the main page.
     */
    fun closeCurrentPage() {
        if (currentView == leftLayout) {
            slideLeftOut(object : OnAnimationEndListener {
                override fun onAnimationEnd() {
                    updateCurrentFragment()
                }
            }, true)
        } else if (currentView == rightLayout) {
            slideRightOut(object : OnAnimationEndListener {
                override fun onAnimationEnd() {
                    updateCurrentFragment()
                }
            }, true)
        } else if (currentView == bottomLayout) {
            slideBottomOut(object : OnAnimationEndListener {
                override fun onAnimationEnd() {
                    updateCurrentFragment()
                }
            })
        }
    }

    /**
     * Acts only when handleMove chose a page to drag; otherwise the tracker is left in place for
     * the next gesture.
     */
    private fun handleRelease(event: MotionEvent) {
        //根据滑动速度判断出该执行的滑动效果
        draggingView?.run f@ {
            velocityTracker?.run {
                val listener = object : OnAnimationEndListener {
                    override fun onAnimationEnd() {
                        updateCurrentFragment()
                        draggingView = null
                        downX = 0F
                        downY = 0F
                        lastX = 0F
                        lastY = 0F
                        touchStarted = false
                    }
                }
                // Velocity is in pixels per second and capped at maxFlingVelocity.
                computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                if (isVerticalSlide) {
                    val offsetY = event.y - downY
                    var finalY = this@f.y
                    // A fling pushes the projected position by the whole drag distance times 1000;
                    // dragging up 50 px moves finalY about 50000 px up, far past the half-height
                    // mark.
                    if (Math.abs(getYVelocity(event.getPointerId(0))) > minFlingVelocity) {
                        //达到最小滑动速度执行速度滑动
                        finalY += offsetY * 1000
                    }
                    // Without a fling the page settles on whichever side of half the height it is
                    // on: with a height of 2000, y = 900 slides in and y = 1100 slides out.
                    if (finalY < this@MainTouchLayout.height / 2) {
                        slideBottomIn(listener)
                    } else {
                        slideBottomOut(listener)
                    }
                } else {
                    val offsetX = event.x - downX
                    var finalX = this@f.x
                    if (Math.abs(getXVelocity(event.getPointerId(0))) > minFlingVelocity) {
                        //达到最小滑动速度执行速度滑动
                        finalX += offsetX * 1000
                    }
                    when (this@f) {
                        leftLayout -> {
                            // With width 1080 and a slow release, the left page at x = -600 is
                            // below -540 and slides out, while at x = -400 it slides back in.
                            if (finalX > -this@MainTouchLayout.width / 2) {
                                slideLeftIn(listener, false)
                            } else {
                                slideLeftOut(listener, true)
                            }
                        }
                        rightLayout -> {
                            if (finalX < this@MainTouchLayout.width / 2) {
                                slideRightIn(listener, false)
                            } else {
                                slideRightOut(listener, true)
                            }
                        }
                        else -> {
                        }
                    }
                }
                // The tracker is released right after reading the velocity; the end listener later
                // clears draggingView and the gesture state.
                recycle()
                velocityTracker = null
            }
        }
    }

    /**
     * 对event进行递归操作遍历所有view，如果view确实有滑动的功能则直接返回该view
     */
    private fun findScrollableChild(target: ViewGroup, event: MotionEvent): ViewGroup? {
        //从最上层的子view开始倒序查找
        var i = target.childCount - 1
        // Children are scanned from last to first, so the one drawn on top under the finger is
        // tested first.
        while (i >= 0) {
            val child = target.getChildAt(i)
            var parent: ViewGroup? = null
            val location = IntArray(2)
            child.getLocationOnScreen(location)
            // Hit-testing uses screen coordinates with strict bounds, so a touch exactly on a
            // child's edge counts as outside it.
            if (event.rawX <= location[0]
                || event.rawX >= location[0] + child.width
                || event.rawY <= location[1]
                || event.rawY >= location[1] + child.height
            ) {
                i--
                continue
            }
            // A child that is hit but not scrollable does not end the search; the scan moves on to
            // the next sibling below it.
            when (child) {
                is ScrollView -> {
                    return child
                }
                is RecyclerView -> {
                    // Only a RecyclerView whose layout manager scrolls vertically counts, and its
                    // own children are not searched.
                    child.layoutManager?.run {
                        if (this.canScrollVertically()) {
                            return child
                        }
                    }
                }
                is ViewPager -> {
                    // A scrollable view nested inside the pager wins; otherwise the pager itself
                    // is returned.
                    parent = if (child.childCount > 0) {
                        findScrollableChild(child, event)
                    } else {
                        null
                    }
                    parent ?: return child
                }
                is MeetUserLayout -> {
                    // Only the last child of a MeetUserLayout is searched, and it is cast to
                    // ViewGroup.
                    if (child.childCount > 0) {
                        val last = child.getChildAt(child.childCount - 1)
                        parent = findScrollableChild(last as ViewGroup, event)
                    }
                }
                is ViewGroup -> {
                    parent = findScrollableChild(child, event)
                }
            }
            parent?.run {
                return parent
            }
            i--
        }
        return null
    }

    /**
     * For the in-slides the flag becomes fromAnimation and progress is always reported; for the
     * out-slides it decides whether progress is reported at all.
     */
    private fun slideLeftIn(listener: OnAnimationEndListener?, animation: Boolean) {
        animateX(leftLayout, 0F, listener, true, animation)
    }

    private fun slideRightIn(listener: OnAnimationEndListener?, animation: Boolean) {
        animateX(rightLayout, 0F, listener, true, animation)
    }

    private fun slideLeftOut(listener: OnAnimationEndListener?, animation: Boolean) {
        animateX(leftLayout, -width.toFloat(), listener, animation, false)
    }

    private fun slideRightOut(listener: OnAnimationEndListener?, animation: Boolean) {
        animateX(rightLayout, width.toFloat(), listener, animation, false)
    }

    private fun slideBottomIn(listener: OnAnimationEndListener?) {
        animateY(bottomLayout, 0F, listener)
    }

    private fun slideBottomOut(listener: OnAnimationEndListener?) {
        animateY(bottomLayout, height.toFloat(), listener)
    }

    /**
     * Progress outside 0 to 1 is dropped; page codes are 2 for left, 3 for right and 4 for bottom,
     * and moves of the main page report nothing.
     */
    private fun notifySlide(progress: Float, view: View, fromAnimation: Boolean) {
        if (progress in 0F..1F) {
            when (view) {
                leftLayout ->
                    slidingListener?.onSliding(progress, fromAnimation, 2)
                rightLayout ->
                    slidingListener?.onSliding(progress, fromAnimation, 3)
                bottomLayout ->
                    slidingListener?.onSliding(progress, fromAnimation, 4)
            }
        }
    }

    /**
     * The page to drag is chosen once per gesture from the first nonzero move delta and kept until
     * release.
     */
    private fun handleMove(event: MotionEvent) {
        //拖动时需要判断是哪个view被拖动，是需要左右拖动还是上下拖动
        val offsetX = event.x - lastX
        val offsetY = event.y - lastY
        if (draggingView == null && (offsetX != 0F || offsetY != 0F)) {
            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                isVerticalSlide = false
                when (currentView) {
                    mainLayout -> {
                        // From the main page, a finger moving right pulls in the left page and a
                        // finger moving left pulls in the right page.
                        draggingView = if (offsetX > 0) leftLayout else rightLayout
                    }
                    leftLayout -> {
                        draggingView = leftLayout
                    }
                    rightLayout -> {
                        draggingView = rightLayout
                    }
                }
            } else {
                isVerticalSlide = true
                // A vertical first move on a side page picks no view, so nothing moves for the
                // rest of that gesture.
                if (currentView == mainLayout || currentView == bottomLayout) {
                    draggingView = bottomLayout
                }
            }
        }
        draggingView?.run f@ {
            if (isVerticalSlide) {
                var finalY = this.y + offsetY
                // Only the upper bound is clamped; the page can be dragged below its resting
                // height.
                if (finalY < 0) {
                    finalY = 0F
                }
                this.y = finalY
                lastY = event.y
                // With a height of 2000 and y = 500, progress is 0.75.
                val progress = (this@MainTouchLayout.height - Math.abs(finalY)) / this@MainTouchLayout.height
                notifySlide(progress, draggingView as View, false)
            } else {
                var finalX = this@f.x + offsetX
                // Past-zero clamping applies only when a side page is already shown; a drag that
                // starts from the main page is not clamped.
                if (currentView == leftLayout) {
                    if (finalX > 0) {
                        finalX = 0F
                    }
                } else if (currentView == rightLayout) {
                    if (finalX < 0) {
                        finalX = 0F
                    }
                }
                this@f.x = finalX
                lastX = event.x
                val progress = (this@MainTouchLayout.width - Math.abs(finalX)) / this@MainTouchLayout.width
                this@MainTouchLayout.notifySlide(progress, draggingView as View, false)
            }
        }
    }

    /**
     * The main_animating tag is the lock: a second call on a view that is still moving is ignored,
     * and its listener never runs.
     */
    private fun animateX(
        view: View,
        valueX: Float,
        listener: OnAnimationEndListener?,
        animation: Boolean,
        fromAnimation: Boolean
    ) {
        if (view.getTag(R.id.main_animating) != null) {
            return
        }
        view.setTag(R.id.main_animating, "")

        // Each step is a fifteenth of the distance: a 1080 px slide moves 72 px every 10 ms, so it
        // takes about 15 steps, roughly 150 ms.
        val off = Math.abs((valueX - view.x) / 150 * 10)
        val leftIn = view.x < valueX
        GlobalScope.launch {
            // The loop runs off the main thread and only checks the position; each step posts the
            // actual move to the main thread.
            while (leftIn && view.x < valueX || !leftIn && view.x > valueX) {
                GlobalScope.launch(Dispatchers.Main) {
                    if (leftIn) {
                        var finalX = view.x + off
                        // The last step is clamped so the view lands exactly on the target, which
                        // updateCurrentFragment relies on.
                        if (finalX >= valueX) {
                            finalX = valueX
                        }
                        view.x = finalX
                        if (animation) {
                            val progress = (width - Math.abs(finalX)) / width
                            notifySlide(progress, view, fromAnimation)
                        }
                    } else {
                        var finalX = view.x - off
                        if (finalX <= valueX) {
                            finalX = valueX
                        }
                        view.x = finalX
                        if (animation) {
                            val progress = (width - Math.abs(finalX)) / width
                            notifySlide(progress, view, fromAnimation)
                        }
                    }
                }
                delay(10)
            }
            // The lock is cleared and the listener called on the main thread once the loop sees
            // the target reached.
            GlobalScope.launch(Dispatchers.Main) {
                view.setTag(R.id.main_animating, null)
                listener?.onAnimationEnd()
            }
        }
    }

    /**
     * Works like animateX along the y axis, with the same step size and lock, and it always
     * reports progress.
     */
    private fun animateY(view: View, valueY: Float, listener: OnAnimationEndListener?) {
        if (view.getTag(R.id.main_animating) != null) {
            return
        }
        view.setTag(R.id.main_animating, "")

        val off = Math.abs((valueY - view.y) / 150 * 10)
        val leftIn = view.y < valueY

        GlobalScope.launch {
            while (leftIn && view.y < valueY || !leftIn && view.y > valueY) {
                GlobalScope.launch(Dispatchers.Main) {
                    if (leftIn) {
                        var finalY = view.y + off
                        if (finalY > valueY) {
                            finalY = valueY
                        }
                        view.y = finalY
                        val progress = (height - Math.abs(finalY)) / height
                        notifySlide(progress, view, false)
                    } else {
                        var finalY = view.y - off
                        if (finalY < valueY) {
                            finalY = valueY
                        }
                        view.y = finalY
                        val progress = (height - Math.abs(finalY)) / height
                        notifySlide(progress, view, false)
                    }
                }

                delay(10)
            }
            GlobalScope.launch(Dispatchers.Main) {
                view.setTag(R.id.main_animating, null)
                listener?.onAnimationEnd()
            }
        }
    }

    /**
     * Fired once per completed slide; the callers use it to refresh the current fragment and reset
     * the drag state.
     */
    interface OnAnimationEndListener {
        fun onAnimationEnd()
    }

    /**
     * page matches the codes sent by notifySlide, and fromAnimation is true only for slides that
     * bring a side page in.
     */
    interface OnSlidingListener {
        /**
         * @param progress: 0 ~ 1
         */
        fun onSliding(progress: Float, fromAnimation: Boolean, page: Int)
    }

    /**
     * Forwards fragment lifecycle callbacks, but only for the fragment that is currently shown.
     */
    class FragmentCallback(private val layout: MainTouchLayout) : MainBaseFragment.MainBaseFragmentListener {
        /**
         * The current fragment gets onShown on resume and onHidden on pause, matching the pairing
         * in updateCurrentFragment.
         */
        override fun onFragmentResumed(fragment: MainBaseFragment) {
            if (fragment == layout.currentFragment) {
                fragment.onShown()
            }
        }

        override fun onFragmentPaused(fragment: MainBaseFragment) {
            if (fragment == layout.currentFragment) {
                fragment.onHidden()
            }
        }
    }
}
