/*
 * Shows the guide screen and runs its looping Lottie animation and guide overlay only while the
 * fragment is resumed. onResume loads verify_finish.json into the animation view, sets it to loop,
 * starts it and shows the overlay, and onPause cancels the animation and hides the overlay again.
 */
package com.solvano.heyfive.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.solvano.heyfive.R
import com.solvano.heyfive.view.MyLottieAnimationView

class GuideFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide, container, false)
    }

    override fun onPause() {
        super.onPause()
        rootView?.findViewById<MyLottieAnimationView>(R.id.lottie_verifying)?.cancelAnimation()
        rootView?.findViewById<LinearLayout>(R.id.llGuide)?.visibility = View.GONE//隐藏引导浮层
    }

    override fun onResume() {
        super.onResume()
        playVerifyAnimation(rootView?.findViewById<MyLottieAnimationView>(R.id.lottie_verifying))
        rootView?.findViewById<LinearLayout>(R.id.llGuide)?.visibility = View.VISIBLE//显示引导浮层
    }

    /**
     * Does nothing when the view is null. The asset is set again on every resume, so each return
     * to the screen restarts it.
     */
    private fun playVerifyAnimation(animationView: LottieAnimationView?) {
        animationView?.let {
            it.setAnimation("verify_finish.json")
            it.loop(true)
            it.playAnimation()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
