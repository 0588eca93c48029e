/*
 * Shows a thank-you chat card. The constructors inflate layout_chat_thank into this frame, look up
 * the avatar, name, age/constellation and content views, and turn drawing on so that onDraw can
 * paint a rounded bubble behind the children. setBgColor and setBounds only store the fill color
 * and the corner radii, and neither calls invalidate, so the new look appears on the next draw
 * pass. setData fills the child views from a map.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solvano.base.util.ImageLoader;
import com.solvano.heyfive.R;
import com.solvano.heyfive.util.ImageHelper;

import java.util.Map;

public class ChatBubbleThankLayout extends FrameLayout implements ShapeCallback {

    private Paint paint;

    /**
     * Holds eight values in the order Path.addRoundRect expects: an x and a y radius for top-left,
     * top-right, bottom-right and then bottom-left. Each corner uses one radius for both x and y.
     */
    private float[] cornerRadii = { 0, 0, 0, 0, 0, 0, 0, 0 };

    private float topLeftRadius;

    private float topRightRadius;

    private float bottomRightRadius;

    private float bottomLeftRadius;

    /**
     * Fill color of the bubble; it stays 0 until setBgColor is called.
     */
    private int bgColor;

    private TextView nameText;
    private ChatBubbleImageView avatarView;
    private TextView ageConstellationText;
    private TextView contentText;

    public ChatBubbleThankLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        View.inflate(getContext(), R.layout.layout_chat_thank, this);
        //ViewGroup默认不调用onDraw，这里打开以便绘制气泡背景
        setWillNotDraw(false);

        avatarView = findViewById(R.id.iv_item_avatar);
        nameText = findViewById(R.id.tv_name);
        ageConstellationText = findViewById(R.id.tv_age_constellation);
        contentText = findViewById(R.id.tv_content);
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * The bubble is painted before super.onDraw. The children are drawn later by dispatchDraw, so
     * they sit on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBubble(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Each of the keys userName, avatarUrl, age, constellation and msgContent falls back to ""
     * when it is missing or null; any other value is turned to text with String.valueOf. The
     * avatar URL is passed through ImageHelper.getFullUrl before loading, with default_picture as
     * the placeholder.
     */
    public void setData(Map<String,Object> data){
        String userName = data.get("userName")!=null?String.valueOf(data.get("userName")):"";
        String avatarUrl = data.get("avatarUrl")!=null?String.valueOf(data.get("avatarUrl")):"";
        String age = data.get("age")!=null?String.valueOf(data.get("age")):"";
        String constellation = data.get("constellation")!=null?String.valueOf(data.get("constellation")):"";
        String message = data.get("msgContent")!=null?String.valueOf(data.get("msgContent")):"";

        nameText.setText(userName);
        ImageLoader.loadUrlWithPlaceholder(getContext(),ImageHelper.INSTANCE.getFullUrl(avatarUrl),avatarView,R.drawable.default_picture);
        // Age and constellation are joined by one space, so age 25 with no constellation shows "25
        // ".
        ageConstellationText.setText(age+" "+constellation);
        contentText.setText(message);
    }

    public ChatBubbleThankLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChatBubbleThankLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Besides storing the radii, this gives the avatar the same top-left and top-right radii,
     * square bottom corners and a transparent background.
     */
    @Override
    public void setBounds(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;

        cornerRadii[0] = cornerRadii[1] = topLeftRadius;
        cornerRadii[2] = cornerRadii[3] = topRightRadius;
        cornerRadii[4] = cornerRadii[5] = bottomRightRadius;
        cornerRadii[6] = cornerRadii[7] = bottomLeftRadius;

        avatarView.setBounds(topLeftRadius,topRightRadius,0,0);
        avatarView.setBgColor(Color.TRANSPARENT);
    }

    /**
     * The radii array is refilled from the four fields on every draw. Then the whole view
     * rectangle is filled as one rounded path.
     */
    private void drawBubble(Canvas canvas) {

        cornerRadii[0] = cornerRadii[1] = topLeftRadius;
        cornerRadii[2] = cornerRadii[3] = topRightRadius;
        cornerRadii[4] = cornerRadii[5] = bottomRightRadius;
        cornerRadii[6] = cornerRadii[7] = bottomLeftRadius;

        paint.setColor(bgColor);
        // Alpha is forced to 255 after setColor, so any alpha in bgColor is dropped and the bubble
        // is opaque. A bgColor of 0 therefore draws opaque black.
        paint.setAlpha(255);

        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        Path path = new Path();
        path.addRoundRect(rectF, cornerRadii, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }
}
