/*
 * Chat bubble card with an avatar, a name, an age and constellation line, and message text on a
 * rounded-corner background. initViews inflates the children. setData fills them from a map,
 * turning any missing value into empty text. setBounds shapes both the card and the avatar. onDraw
 * paints the rounded background in the set color before the children are drawn.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solvano.base.util.ImageLoader;
import com.solvano.heyfive.R;
import com.solvano.heyfive.util.ImageHelper;

import java.util.Map;

public class ChatBubbleSimilarLayout extends FrameLayout implements ShapeCallback {
    private float radiusTopLeft;
    private float radiusTopRight;
    private float radiusBottomRight;
    private float radiusBottomLeft;
    private float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private Paint paint;
    private int bgColor;

    private ChatBubbleImageView avatarView;
    private TextView nameView;
    private TextView ageConstellationView;
    private TextView contentView;


    public ChatBubbleSimilarLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inflate(getContext(), R.layout.layout_chat_thank, this);
        // Without this, the FrameLayout would skip onDraw and the rounded background would never
        // be painted.
        setWillNotDraw(false);

        avatarView = findViewById(R.id.iv_item_avatar);
        nameView = findViewById(R.id.tv_name);
        ageConstellationView = findViewById(R.id.tv_age_constellation);
        contentView = findViewById(R.id.tv_content);
    }

    public ChatBubbleSimilarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChatBubbleSimilarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void setBounds(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radiusTopLeft = topLeft;
        radiusTopRight = topRight;
        radiusBottomRight = bottomRight;
        radiusBottomLeft = bottomLeft;

        cornerRadii[0] = topLeft;
        cornerRadii[1] = topLeft;
        cornerRadii[2] = topRight;
        cornerRadii[3] = topRight;
        cornerRadii[4] = bottomRight;
        cornerRadii[5] = bottomRight;
        cornerRadii[6] = bottomLeft;
        cornerRadii[7] = bottomLeft;

        // The avatar takes the card's top radii with square bottom corners. A transparent stroke
        // is set so no outline is visible around it.
        avatarView.setBounds(topLeft, topRight, 0, 0);
        avatarView.setBgColor(Color.TRANSPARENT);
    }

    public int getBgColor() {
        return bgColor;
    }

    @Override
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRoundRectBackground(canvas);
        super.onDraw(canvas);
    }

    public void setData(Map<String, Object> map) {
        // Each value is null-checked, so missing keys give empty strings instead of exceptions.
        // For example, no age with constellation "Leo" yields " Leo" with a leading space.
        String name = map.get("userName") != null ? map.get("userName").toString() : "";
        String avatar = map.get("avatarUrl") != null ? map.get("avatarUrl").toString() : "";
        String age = map.get("age") != null ? map.get("age").toString() : "";
        String constellation = map.get("constellation") != null ? map.get("constellation").toString() : "";
        String content = map.get("msgContent") != null ? map.get("msgContent").toString() : "";

        nameView.setText(name);
        // The avatar path is passed through ImageHelper.INSTANCE.getFullUrl before loading, with
        // default_picture as the placeholder.
        ImageLoader.loadUrlWithPlaceholder(getContext(), ImageHelper.INSTANCE.getFullUrl(avatar), avatarView, R.drawable.default_picture);
        ageConstellationView.setText(age + " " + constellation);
        contentView.setText(content);
    }

    private void drawRoundRectBackground(Canvas canvas) {
        // The array is rebuilt from the fields on every draw, so the radii from the last setBounds
        // call are used.
        cornerRadii[1] = cornerRadii[0] = radiusTopLeft;
        cornerRadii[3] = cornerRadii[2] = radiusTopRight;
        cornerRadii[5] = cornerRadii[4] = radiusBottomRight;
        cornerRadii[7] = cornerRadii[6] = radiusBottomLeft;

        paint.setColor(bgColor);
        // Alpha is forced to 255, so the background is opaque whatever alpha bgColor carries.
        paint.setAlpha(255);
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        Path path = new Path();
        path.addRoundRect(rect, cornerRadii, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

}
