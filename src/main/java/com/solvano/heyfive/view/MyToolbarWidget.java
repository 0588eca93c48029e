/*
 * A title bar built from a Toolbar inside a RelativeLayout. The two constructors inflate
 * my_toolbar_layout and read from XML attributes the left icon, the small and main titles, the
 * function text, the function icon and a status-bar padding flag. They then show the function text
 * or the function icon depending on what was given. Public setters change the left navigation
 * area, the titles and the right-hand function icon or text at runtime. Listeners for the left
 * side and the function icon are set on their containers, so the whole area takes taps.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.solvano.base.util.StatusBarUtil;
import com.solvano.heyfive.R;

public class MyToolbarWidget extends RelativeLayout {

    //左上角的图标和点击行为
    View naviTitleLayout;
    ImageView leftIcon;

    //中间的标题
    TextView smallTitleText;
    TextView mainTitleText;

    //右上角的功能icon
    ImageView funcIcon;
    TextView functionText;

    View funcIconContainer;

    private Toolbar toolbar;

    /**
     * Colors applied by setFunctionTextStatus, resolved once from h5_red and h5_red_disable when
     * the view is built.
     */
    private int enabledTextColor;
    private int disabledTextColor;

    public MyToolbarWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public MyToolbarWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context,AttributeSet attrs){
        enabledTextColor = ContextCompat.getColor(context,R.color.h5_red);
        disabledTextColor = ContextCompat.getColor(context,R.color.h5_red_disable);
        View view = RelativeLayout.inflate(context, R.layout.my_toolbar_layout,this);
        // The indices 0 to 5 are positions in the MyToolbarWidget styleable array, so they must
        // follow the order in which its attributes are declared.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyToolbarWidget);
        Drawable leftIconDrawable = ta.getDrawable(2);
        String leftSubTitle = ta.getString(0);
        String mainTitle = ta.getString(1);
        String funcText = ta.getString(4);
        Drawable funcIconDrawable = ta.getDrawable(3);
        // Attributes that are absent give null texts and drawables, and false for the flag.
        boolean enableStatusBarPaddingRemembered = ta.getBoolean(5,false);
        ta.recycle();

        toolbar = view.findViewById(R.id.my_toolbar_layout);
        // setPadding replaces all four sides, so with the flag on, the toolbar gets the status bar
        // height as top padding and zero on the other sides.
        if(enableStatusBarPaddingRemembered){
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
            toolbar.setPadding(0,statusBarHeight,0,0);
        }

        naviTitleLayout = view.findViewById(R.id.navi_title_layout);

        leftIcon = view.findViewById(R.id.navi_icon_more);

        smallTitleText = view.findViewById(R.id.small_title);
        mainTitleText = view.findViewById(R.id.main_titile);
        funcIcon = view.findViewById(R.id.function_icon);
        functionText = view.findViewById(R.id.function_text);
        funcIconContainer = view.findViewById(R.id.function_icon_container);

        smallTitleText.setText(leftSubTitle);
        leftIcon.setImageDrawable(leftIconDrawable);
        mainTitleText.setText(mainTitle);
        funcIcon.setImageDrawable(funcIconDrawable);
        functionText.setText(funcText);

        // Visibility is only raised here. An empty text leaves the function text as the layout
        // sets it.
        if(!TextUtils.isEmpty(funcText)){
            functionText.setVisibility(View.VISIBLE);
        }

        // A function icon wins over function text: when both are set, the text is hidden.
        if(funcIconDrawable!=null){
            funcIcon.setVisibility(View.VISIBLE);
            functionText.setVisibility(View.GONE);
        }
    }

    //监听左上角图标是否被点击
    public void setLeftIconAndListener(int resId,OnClickListener onClickListener){
        leftIcon.setImageResource(resId);
        naviTitleLayout.setOnClickListener(onClickListener);
    }

    public ImageView getFuncIcon(){
        return funcIcon;
    }

    public TextView getMainTitleText(){
        return mainTitleText;
    }

    public Toolbar getToolbar(){
        return toolbar;
    }

    public void setFuncIconClickLsn(OnClickListener onClickListener){
        funcIconContainer.setOnClickListener(onClickListener);
    }

    /**
     * An alpha of 0 or below also hides the container with GONE, so a fully faded icon takes no
     * taps and no space. Any positive alpha shows the container.
     */
    public void setFuncIconStatus(float alpha){
        funcIcon.setAlpha(alpha);
        funcIcon.setVisibility(View.VISIBLE);

        if(alpha>0){
            funcIconContainer.setVisibility(View.VISIBLE);
        }else{
            funcIconContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The argument goes straight to setTextColor, so it has to be a color value, not a resource
     * id.
     */
    public void setFunctionTextColor(int colorId){
        functionText.setTextColor(colorId);
        functionText.setVisibility(View.VISIBLE);
    }

    /**
     * View.setOnClickListener makes a view clickable again, so calling setFunctionText after this
     * with enableClick false turns clicks back on while the disabled color stays.
     */
    public void setFunctionTextStatus(boolean enableClick){
        functionText.setClickable(enableClick);
        if(enableClick){
            functionText.setTextColor(enabledTextColor);
        }else{
            functionText.setTextColor(disabledTextColor);
        }
    }

    public void setFunctionTextVisibility(boolean visible){
        if(visible){
            functionText.setVisibility(View.VISIBLE);
        }else{
            functionText.setVisibility(View.GONE);
        }
    }

    public void setLeftIcon(int imageRes){
        leftIcon.setImageResource(imageRes);
    }

    public void setLeftIconClickListener(OnClickListener onClickListener){
        naviTitleLayout.setOnClickListener(onClickListener);
    }

    public void setSmalltitleString(String smallTitle){
        smallTitleText.setText(smallTitle);
    }

    public void showLeftIcon(){
        leftIcon.setVisibility(View.VISIBLE);
        naviTitleLayout.setClickable(true);
    }

    /**
     * INVISIBLE keeps the icon's space so that the titles do not shift. The left area also stops
     * taking clicks until showLeftIcon or a new listener turns them back on.
     */
    public void hideLeftIcon(){
        leftIcon.setVisibility(View.INVISIBLE);
        naviTitleLayout.setClickable(false);
    }

    /**
     * The listener goes on funcIconContainer, the same view that setFuncIconClickLsn and
     * setFuncIconStatus act on.
     */
    public void setFuncIcon(int imageRes,OnClickListener listener){
        funcIcon.setVisibility(View.VISIBLE);
        funcIcon.setImageResource(imageRes);
        funcIconContainer.setOnClickListener(listener);
    }

    public void setFunctionText(String s,OnClickListener listener){
        functionText.setText(s);
        functionText.setVisibility(View.VISIBLE);
        functionText.setOnClickListener(listener);
    }
}
