/*
 * Lottie view that takes bitmaps from the "lsj/" assets folder and remembers the last requested
 * animation name. setAnimation first opens the asset itself, so a missing asset is logged as an
 * IOException and is not loaded.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import java.io.IOException
import java.util.zip.ZipInputStream

class MyLottieAnimationView : LottieAnimationView {

    var assetName = ""
        private set

    constructor(context: Context) : super(context) {

        imageAssetsFolder = "lsj/"
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        imageAssetsFolder = "lsj/"
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
                                                                                   attrs,
                                                                                   defStyleAttr) {

        imageAssetsFolder = "lsj/"
    }

    override fun setAnimation(name: String) {
        try {
            // Assigned before the open, so assetName holds the name even when opening fails.
            assetName = name

            val assets = context.assets

            val stream = assets.open(name)
            //生成ZipInputStream流
            val inputStream = ZipInputStream(stream)
            // Closing the zip wrapper also closes the asset stream; the stream only serves as an
            // existence check.
            inputStream.close()
            super.setAnimation(name)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
