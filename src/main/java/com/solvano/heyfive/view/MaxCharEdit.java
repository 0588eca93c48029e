/*
 * Limits an edit field by width, counting text in half-width units against twice the configured
 * limit, with an optional string left out of the count. The constructors count any text already
 * present, and then a TextWatcher keeps currentCharCount in step. beforeTextChanged subtracts the
 * span about to be replaced, and onTextChanged adds the span just inserted. When an insert goes
 * past the limit, trimExceedingText deletes the overflow from the end of that insert; this
 * re-enters beforeTextChanged to lower the count, and the listener is notified afterwards.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.solvano.base.util.CommonUtil;
import com.solvano.base.util.EmptyUtils;

/**
 * 支持中英文混合；
 * 支持设置特定字符串不计算在字符数上限；
 */
public class MaxCharEdit extends ActionEditText {

    public interface OnLimitReachedListener{
        void onLimitExceeded();
    }

    /**
     * 默认字数上限
     */
    private int maxCharCount = 10;

    /**
     * 当前已经输入的字符数（一个英文字母算0.5位，一个中文字算1位）
     */
    private int currentCharCount;

    /**
     * Set by the last setLimit or setLimitWithExclusion call. It may be null, in which case
     * overflow is still trimmed but nobody is told.
     */
    private OnLimitReachedListener listener;

    /**
     * 排除在外不计算字数的字符串
     */
    private String excludedText;

    /**
     * 不计算字数的字符串长度*2（一个英文字母算0.5位，一个中文字算1位）
     */
    private int excludedLength = 0;

    public MaxCharEdit(Context context) {
        super(context);
        initWatcher();
    }

    /**
     * The result is in half-width units and is never below 0. With setLimit(5), a three-character
     * exclusion and a count of 2, it is 10 - 6 - 2 = 2.
     */
    public int getCanInputCharCount(){
        int result = maxCharCount - excludedLength - currentCharCount;
        if(result<=0){
            result = 0;
        }
        return result;
    }

    public int getCurrentCharCount() {
        return currentCharCount;
    }

    /**
     * 设置字数限制
     * @param count 字数限制
     * @param lsn 达到字数限制时会回调此接口
     */
    public void setLimitWithExclusion(int count,String exclusionText,OnLimitReachedListener lsn){
        // A null or empty exclusion leaves any earlier excludedText and excludedLength as they
        // were.
        if(EmptyUtils.isNotEmpty(exclusionText)){
            this.excludedText = exclusionText;
            this.excludedLength = 2*exclusionText.length();
        }

        //为了判定的方便，都乘个2，即以半角字符为单位进行判定
        maxCharCount = 2*count;
        listener = lsn;
    }

    public MaxCharEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWatcher();
    }

    public MaxCharEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWatcher();
    }

    public void setLimit(int count,OnLimitReachedListener lsn){
        setLimitWithExclusion(count,null,lsn);
    }

    /**
     * Runs from every constructor, so only text present at construction time goes into the
     * starting count.
     */
    private void initWatcher(){
        /**
         * 考虑输入框初始内容
         */
        currentCharCount = currentCharCount + CommonUtil.getTextWidth(getText().toString());

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // count is the number of characters about to be replaced; a pure insert has 0 and
                // changes nothing here.
                if(count!=0){
                    //即将被改变的文字
                    String willChangeText = s.toString();
                    if(EmptyUtils.isNotEmpty(excludedText)){
                        if(willChangeText.contains(excludedText)){
                            willChangeText = CommonUtil.removeSuffix(willChangeText,excludedText);
                        }
                    }
                    // The replaced span is clipped where the exclusion begins, so those
                    // characters are not taken off the count.
                    int changeEnd = Math.min(start+count, willChangeText.length());
                    // When start is at or past the clipped end, the span is empty and nothing is
                    // subtracted.
                    willChangeText = start<changeEnd ? willChangeText.substring(start,changeEnd) : "";
                    currentCharCount = currentCharCount - CommonUtil.getTextWidth(willChangeText);
                    //程序回到下面的onTextChanged
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int addedCount) {
                // addedCount is the number of characters just inserted. Deletions arrive with 0
                // and affect the count only through beforeTextChanged.
                if(addedCount !=0){
                    //新加入的文字
                    String newAddedText = s.toString();
                    if(EmptyUtils.isNotEmpty(excludedText)){
                        if(newAddedText.contains(excludedText)){
                            newAddedText = CommonUtil.removeSuffix(newAddedText,excludedText);
                        }
                    }

                    // Uses the same clipping as beforeTextChanged, so an inserted span that lies
                    // inside the excluded text adds nothing.
                    int addedEnd = Math.min(start+addedCount, newAddedText.length());
                    newAddedText = start<addedEnd ? newAddedText.substring(start,addedEnd) : "";

                    currentCharCount = currentCharCount + CommonUtil.getTextWidth(newAddedText);

                    // Example: setLimit(5) gives a bound of 10. With a count of 8, pasting three
                    // ASCII letters lifts the count to 11, one unit over, and the last letter is
                    // removed.
                    if(currentCharCount>(maxCharCount-excludedLength)){
                        //如果超出了上限，那么就把多出来的字符的从右往左删掉
                        //1. 找到超出了多少字符数 这个为 减法
                        trimExceedingText(newAddedText, start + newAddedText.length());
                        if(listener!=null){
                            listener.onLimitExceeded();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * trimEnd is the end index of the counted inserted text in the field.
     */
    private void trimExceedingText(String newAddedText, int trimEnd){
        // minusLength is the number of half-width units over the limit. Characters are taken from
        // the end of the insert, each ASCII character covering 1 and any other 2, until the excess
        // is covered. Clearing an excess of 1 by removing one wide character leaves the count one
        // unit under the limit.
        int minusLength = currentCharCount - (maxCharCount - excludedLength);

        char[] charPool = newAddedText.toCharArray();
        int currentIndex = charPool.length-1;

        int minusIndex = 0;

        // If the whole inserted text is narrower than the excess, the loop ends with nothing
        // deleted.
        while(currentIndex>=0){
            String s = String.valueOf(charPool[currentIndex]);
            minusLength = minusLength - (CommonUtil.isAsciiText(s)?1:2);
            minusIndex++;
            if(minusLength<=0){
                Editable editable = getText();
                // Deletes minusIndex chars from the end of the inserted text. This delete fires
                // beforeTextChanged again, which subtracts the removed chars from
                // currentCharCount.
                editable.delete(trimEnd-minusIndex,trimEnd);
                break;
            }
            currentIndex--;
        }
    }
}
