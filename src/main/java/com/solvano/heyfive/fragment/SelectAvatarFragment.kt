/*
 * Registration page where the user fills the slots of a drag-and-drop avatar grid and can go on
 * once any slot holds a photo. Slot paths live in the shared RegisterActivity.photoPaths list,
 * which this page both reads and writes. A tap records the slot and opens the photo picker, the
 * picker result is stored at that slot, and a drag swaps two entries. Next reports how many gif
 * and static photos were chosen, then adds the nickname page to the RegisterActivity.
 */
package com.solvano.heyfive.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jalviza.util.PhotoSelectLauncher
import com.solvano.base.util.NoOpHelper
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.RegisterActivity
import com.solvano.heyfive.bean.PostViewBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiUrls
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.view.PostImageLayout
import org.json.JSONObject

/**
 * 选择头像的界面。
 */
class SelectAvatarFragment : BaseFragment() {
    // 图片数组下表索引
    private var selectedIndex: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_avatar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button state comes from the shared path list, so returning to this page with a photo
        // already chosen starts with Next enabled.
        updateNextButton()
        setupImageLayout()
        val btNext = getRootView()?.findViewById<Button>(R.id.btNext)
        if (btNext != null) {
            btNext.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Reports the gif and static counts before moving on to the nickname page.
                    MarkReporter.StatsReporterHolder.getInstance().reportPageEvent(ActionCodes.codeFive,
                            17, buildUploadJson().toString())
                    (activity as RegisterActivity).addPage(EditNicknameFragment())
                }

            })
        }

        val tvAvatarGuide = getRootView()?.findViewById<TextView>(R.id.tvAvatarGuide)
        if (tvAvatarGuide != null) {
            tvAvatarGuide.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    ActivityNavigator.openWebPage(getFragmentContext(), ApiUrls.ServerConfig.getAvatarGuideUrl())
                }
            })
        }
    }

    private fun setupImageLayout() {
        getRootView()?.findViewById<PostImageLayout>(R.id.selectAvatarLayout)?.setOnImageTouchListener(object : PostImageLayout.OnImageTouchListener {
            override fun onImageClick(currentBean: PostViewBean) {
                // Remembers the tapped slot so onActivityResult writes the picked photo there.
                selectedIndex = currentBean.position
                openPhotoPicker()
                MarkReporter.StatsReporterHolder.getInstance().reportPageEvent(ActionCodes.codeFive,
                        13, "")
            }

            override fun onImageDragOver(touchBean: PostViewBean, destinationBean: PostViewBean) {
                NoOpHelper.noOp("从: " + touchBean.position + " 移动到 " + destinationBean.position)
                // Swaps the two entries so the shared list follows the drag. For example, dragging
                // slot 0 onto slot 2 puts slot 2's old path at 0 and slot 0's old path at 2.
                val listLayout = RegisterActivity.photoPaths
                listLayout[touchBean.position] = destinationBean.path
                listLayout[destinationBean.position] = touchBean.path
                MarkReporter.StatsReporterHolder.getInstance().reportPageEvent(ActionCodes.codeFive,
                        16, "")
            }
        })

        // Defers setItemCount(3) until the first layout pass, then removes itself so this runs
        // only once.
        getRootView()?.findViewById<PostImageLayout>(R.id.selectAvatarLayout)?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                getRootView()?.findViewById<PostImageLayout>(R.id.selectAvatarLayout)?.removeOnLayoutChangeListener(this)
                getRootView()?.findViewById<PostImageLayout>(R.id.selectAvatarLayout)?.setItemCount(3)
            }
        })
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty. If any path is non-empty, Next is
     * enabled with the red background; if every slot is empty, it is disabled with the disabled
     * background.
     */
    private fun updateNextButton() {
        val listLayout = RegisterActivity.photoPaths
        val first = listLayout.find {
            !TextUtils.isEmpty(it)
        }
        if (first != null) {
            getRootView()?.findViewById<Button>(R.id.btNext)?.isEnabled = true
            getRootView()?.findViewById<Button>(R.id.btNext)?.setBackgroundResource(R.drawable.big_round_rect_red)
        } else {
            getRootView()?.findViewById<Button>(R.id.btNext)?.isEnabled = false
            getRootView()?.findViewById<Button>(R.id.btNext)?.setBackgroundResource(R.drawable.big_round_rect_red_disable)
        }
    }

    /**
     * Paths ending in .gif, in any letter case, count as gif, other non-empty paths count as
     * static, and empty slots count as neither. For example, ["a.GIF", "b.jpg", ""] gives gif 1
     * and static 1.
     */
    private fun buildUploadJson(): JSONObject {
        val listLayout = RegisterActivity.photoPaths
        var leachCount = 0
        var piecesCount = 0
        for (url in listLayout) {
            if (url.endsWith(".gif", true)) {
                leachCount++
            } else {
                if (!TextUtils.isEmpty(url)) {
                    piecesCount++
                }
            }
        }
        val json = JSONObject()
        json.put("gif", leachCount)
        json.put("static", piecesCount)
        return json
    }

    /**
     * 打开照片选择器选择照片。
     */
    private fun openPhotoPicker() {
        // The result comes back to onActivityResult under this request code.
        PhotoSelectLauncher.startPhotoSelectFromFragment(this, REQUEST_CODE_SELECT_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // 选择照片成功
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECT_PHOTO && intent != null) {
            val result = intent.getStringArrayListExtra("result_photos")
            if (result != null && result.size > 0) {
                val listLayout = RegisterActivity.photoPaths
                // Stores the path at the slot chosen on click, shows it in the grid and re-checks
                // whether Next should be enabled.
                listLayout[selectedIndex] = result[0]
                getRootView()?.findViewById<PostImageLayout>(R.id.selectAvatarLayout)?.setItemImage(selectedIndex, result[0])
                updateNextButton()
                // Choosing a gif also sends an extra event.
                if (result[0].endsWith(".gif", true)) {
                    MarkReporter.StatsReporterHolder.getInstance().reportEvent(ActionCodes.otherOption,
                            85, "")
                }
            }
        }
    }

    companion object {
        private const val REQUEST_CODE_SELECT_PHOTO = 502 // 选照片的请求码
    }
}
