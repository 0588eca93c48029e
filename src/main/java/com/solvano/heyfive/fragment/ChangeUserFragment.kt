package com.solvano.heyfive.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.UserProfileListActivity
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import java.lang.ref.WeakReference

/**
 * source selects the cover and guide text: 5, 6 and 7 are handled, and any other value leaves the
 * layout as inflated. It is kept in the arguments, so the fragment that the system restores keeps it.
 */
class ChangeUserFragment() : BaseFragment() {
    constructor(source: Int) : this() {
        arguments = Bundle().apply { putInt("source", source) }
    }

    private val source by lazy { requireArguments().getInt("source") }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activityHandler = ActivityHandler(this)
        // firstBatchOf is read once, when the view is created, and a later change is not reflected. Any
        // gender other than genderMale gets the second text.
        if(source == 5) {
            if(UserProfileListActivity.firstBatchOf){
                view.findViewById<ImageView>(R.id.ivCover).setImageResource(R.mipmap.check_more_square)
                if (AppConfig2.gender == AppConfig.stateOne) {
                    view.findViewById<TextView>(R.id.tvGuideContent).text = "想要看更多plmm？"
                }else{
                    view.findViewById<TextView>(R.id.tvGuideContent).text = "想要看更多sqgg？"
            }
            }else{
                view.findViewById<ImageView>(R.id.ivCover).setImageResource(R.mipmap.no_more_square)
                if (AppConfig2.gender == AppConfig.stateOne) {
                    view.findViewById<TextView>(R.id.tvGuideContent).text = "今日份的plmm都在这里啦，赶紧去撩吧～"
                }else{
                    view.findViewById<TextView>(R.id.tvGuideContent).text = "今日份的sqgg都在这里啦，赶紧去撩吧～"
                }
            }
        }else if(source == 6) {
            view.findViewById<ImageView>(R.id.ivCover).setImageResource(R.mipmap.no_more_square)
            view.findViewById<TextView>(R.id.tvGuideContent).text = "暂时没有更多和你匹配的小可爱了～可以去打分页发现更多新用户！"
        }else if(source == 7) {
            view.findViewById<ImageView>(R.id.ivCover).setImageResource(R.mipmap.check_more_square)
            view.findViewById<TextView>(R.id.tvGuideContent).text = "想要看更多用户"
        }

    }

    /**
     * Holds the fragment weakly and ignores messages once it has been collected.
     */
    class ActivityHandler internal constructor(activity: ChangeUserFragment) : Handler() {
        private val activityRef: WeakReference<ChangeUserFragment?>
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if ((activity != null) ) {
                super.handleMessage(msg)
                when(msg.what){
                    else -> {

                    }
                }
            }
        }

        init {
            activityRef = WeakReference(activity)
        }
    }
}
