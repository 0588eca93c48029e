/*
 * Shows a list of image URLs in a swipeable pager that opens at a chosen position, with a back
 * button and a "current/total" counter. onCreate reads the list and the start index from the
 * launching Intent. It finishes at once if the list extra is not an ArrayList. Only after
 * imageUrlList is set does it call initViews.
 */
package com.solvano.heyfive.activity

import android.graphics.Color
import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.ImagePagerAdapter

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_image_pager.*

class ImagePagerActivity : BaseActivity() {
    private var currentIndex = 0
    // Assigned only in onCreate's success branch; initViews must not run before it.
    private lateinit var imageUrlList: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_pager)
        val intentList =
            intent.getSerializableExtra("intent_image_url_list")
        if (intentList is ArrayList<*>) {
            imageUrlList = intentList as ArrayList<String>
            currentIndex = intent.getIntExtra("intent_image_index", 0)
            initViews()
        } else {
            finish()
            return
        }
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(this, Color.BLACK, false)
    }

    private fun initViews() {
        iv_back.setOnClickListener { onBackPressed() }
        // The counter is 1-based, so index 2 of five images reads "3/5"; it is set here because
        // the listener below is attached after the initial currentItem.
        tv_index.text = "${currentIndex + 1}/${imageUrlList.size}"
        vp_image.adapter =
            ImagePagerAdapter(
                getActivity(),
                imageUrlList
            )
        vp_image.currentItem = currentIndex
        vp_image.addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            // Fires on each swipe, keeping the counter in step with the visible page.
            override fun onPageSelected(position: Int) {
                tv_index.text = "${position + 1}/${imageUrlList.size}"
            }
        })
    }
}
