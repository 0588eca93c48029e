/*
 * Chat bubble that shows a question with two answer choices on a rounded-corner background and
 * reports which choice is tapped. The children come from an inflated layout. setData fills them
 * from a map and wires click handlers that pass the answer text, the question id and the answer
 * number 1 or 2 to the listener set with setOnAnswerClickListener. onDraw paints the background
 * from the radii given to setBounds and the color given to setBgColor, before the children are
 * drawn.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solvano.heyfive.R;

import java.util.Map;

public class ChatBubbleQuestionLayout extends FrameLayout implements ShapeCallback {
    private float radiusTopLeft;
    private float radiusTopRight;
    private float radiusBottomRight;
    private float radiusBottomLeft;
    /**
     * Holds an x and y radius per corner, in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect reads them.
     */
    private float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private Paint paint;
    private int bgColor;
    private TextView questionTitleView;
    private TextView answerOneView;
    private TextView answerTwoView;
    private OnAnswerClickListener answerClickListener;

    public ChatBubbleQuestionLayout(Context context) {
        super(context);
        initViews();
    }

    public ChatBubbleQuestionLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChatBubbleQuestionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public int getBgColor() {
        return bgColor;
    }

    @Override
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setData(Map<String, Object> map) {
        // All four keys must be present with non-null values, since toString is called on each
        // one, and questionID must hold integer text. Otherwise NullPointerException or
        // NumberFormatException is thrown before any view changes.
        int questionId = Integer.parseInt(map.get("questionID").toString());
        String questionTitle = map.get("questionTitle").toString();
        String answerOne = map.get("answerOne").toString();
        String answerTwo = map.get("answerTwo").toString();

        // The title is wrapped in fixed prefix and suffix text around the question.
        questionTitleView.setText("聊天小互动: " + questionTitle + "我先回答。");
        answerOneView.setText(answerOne);
        answerTwoView.setText(answerTwo);

        // The listener is looked up at click time, so one set after setData still receives clicks.
        // The answer text is also read from the view at click time.
        answerOneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (answerClickListener != null) {
                    answerClickListener.onAnswerClick(answerOneView.getText().toString(), questionId, 1);
                }
            }
        });
        answerTwoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (answerClickListener != null) {
                    answerClickListener.onAnswerClick(answerTwoView.getText().toString(), questionId, 2);
                }
            }
        });
    }


    public void setOnAnswerClickListener(OnAnswerClickListener l) {
        this.answerClickListener = l;
    }

    /**
     * The background is drawn before super.onDraw, so the children paint over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawRoundRectBackground(canvas);
        super.onDraw(canvas);
    }

    private void initViews() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inflate(getContext(), R.layout.layout_chat_question, this);
        // ViewGroups skip onDraw by default, and clearing that flag lets the background be
        // painted.
        setWillNotDraw(false);

        // These lookups work because inflate has already attached the layout's views under this
        // FrameLayout.
        questionTitleView = findViewById(R.id.tv_question_title);
        answerOneView = findViewById(R.id.tv_answer1);
        answerTwoView = findViewById(R.id.tv_answer2);
    }

    /**
     * The radii go into both the fields and the array. Drawing rewrites the array from the fields,
     * so the fields are what count. No invalidate happens here, so the change shows on the next
     * draw.
     */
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
    }

    private void drawRoundRectBackground(Canvas canvas) {
        cornerRadii[1] = cornerRadii[0] = radiusTopLeft;
        cornerRadii[3] = cornerRadii[2] = radiusTopRight;
        cornerRadii[5] = cornerRadii[4] = radiusBottomRight;
        cornerRadii[7] = cornerRadii[6] = radiusBottomLeft;

        // setAlpha(255) after setColor forces an opaque fill. For example, 0x80FF0000 paints as
        // solid red.
        paint.setColor(bgColor);
        paint.setAlpha(255);
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        Path path = new Path();
        path.addRoundRect(rect, cornerRadii, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }


    /**
     * answerId is 1 for the first choice and 2 for the second.
     */
    public interface OnAnswerClickListener {
        void onAnswerClick(String answer, int questionId, int answerId);
    }

}
