package com.solvano.heyfive.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * Base class whose handler forwards messages to onMessageReceived only while the fragment is
 * reachable and has a view.
 */
open class BaseFragment : Fragment() {
    lateinit var mContext: Context
    @get:JvmName("rootViewRef")
    var rootView: View? = null
    var handler: FragmentHandler? = FragmentHandler(this)

    // The names the pages use for their host and their view.
    val fragmentContext: Context @JvmName("fragmentContextRef") get() = mContext
    fun getFragmentContext(): Context = mContext
    val fragmentView: View? get() = rootView
    fun getRootView(): View? = rootView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment is not attached; mContext must not be read before onCreate.
        mContext = activity!!
    }

    class FragmentHandler internal constructor(context: BaseFragment) : Handler() {
        private val fragmentRef: WeakReference<BaseFragment> = WeakReference(context)
        override fun handleMessage(msg: Message) {
            // Messages arriving before onViewCreated are dropped. This class never clears
            // rootView, so delivery continues until onDestroy.
            if (fragmentRef.get() != null  && fragmentRef.get()!!.rootView != null) {
                fragmentRef.get()?.onMessageReceived(msg)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            // Drops queued messages. Later calls see a null handler.
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
    }

    open fun onMessageReceived(msg: Message) {}
}
