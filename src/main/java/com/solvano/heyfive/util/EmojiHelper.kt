/*
 * Reads emoji definitions from an asset, resolves each named mipmap to a resource id, and turns
 * matched tags in text into ImageSpans. loadEmojis must run first, because it fills both the
 * tag-to-id map used by applyEmojiSpans and the picker list returned by getEmojiList.
 * toEmojiSpannable wraps applyEmojiSpans at a fixed 22sp and swallows failures. createIconSpan
 * draws one resource over a whole string at 25dp.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.ChatEmojiBean
import com.solvano.heyfive.bean.EmojiTextBean
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Pattern

object EmojiHelper {
    /**
     * Maps each tag to its resource id, and stores 0 when the name was not found. Lookups treat
     * ids of 0 or below as absent, and a repeated tag overwrites the earlier one.
     */
    private val emojiIdMap: HashMap<String, Int> = HashMap()
    /**
     * Picker entries in file order, with type 1 emojis interleaved with type 2 delete entries.
     * Nothing clears this list, so each loadEmojis call appends another copy.
     */
    private val emojiList = ArrayList<ChatEmojiBean>()
    private var assetPath = ""
    private var resourceType = "mipmap"

    /**
     * Returns the live list itself, so a caller that modifies it changes what every later caller
     * sees.
     */
    fun getEmojiList(): ArrayList<ChatEmojiBean> {
        return emojiList
    }

    /**
     * Collects lines until end of file or the first empty line, and ignores anything after a blank
     * line. Returns null if the asset cannot be opened or read.
     */
    private fun readEmojiLines(context: Context): List<String>? {
        return try {
            val emojiLines: MutableList<String> = ArrayList()
            val res = context.resources
            val ism = res.assets.open(assetPath)
            val reader = BufferedReader(InputStreamReader(ism, "UTF-8"))
            var line: String? = reader.readLine()
            // At end of file readLine returns null, which TextUtils.isEmpty also counts as empty,
            // so the loop ends there.
            while (!TextUtils.isEmpty(line)) {
                emojiLines.add(line.toString())
                line = reader.readLine()
            }
            emojiLines
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun loadEmojis(context: Context) {
        val emojiLines = readEmojiLines(context)
        if (emojiLines != null) {
            buildEmojiList(context, emojiLines)
        }
    }

    private fun buildEmojiList(context: Context, emojiLines: List<String>?) {
        if (emojiLines == null) return
        try {
            for (i in emojiLines.indices) {
                val rawInfo = emojiLines[i]
                // Each line holds "resourceName,tag"
                val infos = rawInfo.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val emojiResId =
                    context.resources.getIdentifier(infos[0], resourceType, context.packageName)
                // The tag is stored before the id check, so an unresolved name still maps its tag
                // to 0.
                emojiIdMap[infos[1]] = emojiResId
                if (emojiResId != 0) {
                    val emojiBean = ChatEmojiBean()
                    emojiBean.resourceId = emojiResId
                    emojiBean.tag = infos[1]
                    emojiBean.faceName = infos[0]
                    emojiBean.type = 1
                    emojiList.add(emojiBean)
                }
                // A delete entry follows every 20 lines and the last line
                if ((i + 1) % 20 == 0 || i == emojiLines.size - 1) {
                    val emojiBean = ChatEmojiBean()
                    emojiBean.resourceId = R.mipmap.chat_delete_emoji
                    emojiBean.type = 2
                    emojiList.add(emojiBean)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun spToPx(context: Context, sp: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 22sp at
        // scaledDensity 2.75 gives 60.5 + 0.5 = 61.
        return (sp * fontScale + 0.5f).toInt()
    }

    /**
     * Returns null for null or empty text. If the resource cannot be decoded, the text comes back
     * with no span. Otherwise one 25dp-square ImageSpan covers every character of str.
     */
    fun createIconSpan(context: Context, resId: Int, str: String): SpannableString? {
        if (TextUtils.isEmpty(str)) {
            return null
        }
        val sp = SpannableString(str)
        val bitmap = BitmapFactory.decodeResource(context.resources, resId)
        if (bitmap != null) {
            val scaledBitmap = Bitmap.createScaledBitmap(
                bitmap, dpToPx(context, 25f),
                dpToPx(context, 25f), true
            )
            val span = ImageSpan(context, scaledBitmap)
            sp.setSpan(span, 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return sp
    }

    fun dpToPx(context: Context, dip: Float): Int {
        val density = context.resources.displayMetrics.density
        // For example, 25dp at density 2.75 gives 68.75 + 0.5 = 69.25, which truncates to 69 px.
        return (dip * density + 0.5f).toInt()
    }

    /**
     * Never returns null. On any Exception or OutOfMemoryError, it returns the text with whatever
     * spans were set before the failure.
     */
    fun toEmojiSpannable(context: Context, original: String): SpannableString {
        if (TextUtils.isEmpty(original)) {
            return SpannableString("")
        }
        val spannableString = SpannableString(original)
        val patten = Pattern.compile("", Pattern.CASE_INSENSITIVE)
        try {
            applyEmojiSpans(context, spannableString, patten, spToPx(context, 22f))
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        return spannableString
    }

    fun applyEmojiSpans(
        context: Context, spannableString: SpannableString, patten: Pattern,
        emojiSize: Int
    ) {
        // Collects every match first, then decodes and sets spans in a second pass. Bitmaps are
        // loaded only for tags whose mapped id is positive.
        val matcher = patten.matcher(spannableString)
        val list = ArrayList<EmojiTextBean>()
        while (matcher.find()) {
            val temp = matcher.group()
            // Skips zero-length matches, which would give an empty span range.
            if (matcher.start() < matcher.end()) {
                val resourceId = emojiIdMap[temp]
                if (resourceId != null && resourceId > 0) {
                    // tagName holds the end offset, so a match at 4 with length 3 ends at 7.
                    val tagName = matcher.start() + temp.length
                    list.add(EmojiTextBean(matcher.start(), tagName, resourceId, ""))
                }
            }
        }
        for (bean in list) {
            // Each occurrence decodes and scales its own bitmap, so a tag that appears five times
            // is processed five times.
            val bm = BitmapFactory.decodeResource(context.resources, bean.resourceId)
            val compressedBm = scaleBitmap(bm, emojiSize, emojiSize)
            val span = ImageSpan(context, compressedBm)
            spannableString.setSpan(span, bean.start, bean.end, 1)
        }
    }

    /**
     * Scales each axis on its own to reach width x height, ignoring aspect ratio. For example, a
     * 132x132 bitmap scaled to 66x66 uses a factor of 0.5 on both axes, and filtering smooths the
     * result.
     */
    fun scaleBitmap(bm: Bitmap, width: Int, height: Int): Bitmap {
        val bmWidth = bm.width
        val bmHeight = bm.height
        val scaleWidth = width.toFloat() / bmWidth
        val scaleHeight = height.toFloat() / bmHeight
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true)
    }
}
