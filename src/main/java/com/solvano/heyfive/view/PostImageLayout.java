/*
 * Lays out up to six image slots in a fixed grid and lets the user drag a filled slot onto another
 * filled slot to swap their images. setItemCount builds one PostViewBean per slot; each bean keeps
 * its slot's geometry, and its view and path are what move between slots. setItemImage then fills
 * a slot or shows the add placeholder. On touch, the picked-up view shrinks under the finger and
 * the other slots fade. Hovering another filled slot swaps the two beans' views and paths and
 * animates the displaced view. Release animates the dragged view back into its slot, or reports a
 * tap.
 */
package com.solvano.heyfive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestListener;
import com.solvano.base.util.ImageLoader;
import com.solvano.heyfive.R;
import com.solvano.heyfive.bean.PostAnimationBean;
import com.solvano.heyfive.bean.PostViewBean;

import java.util.ArrayList;

public class PostImageLayout extends FrameLayout {
    /**
     * One bean per slot, in slot order; a bean's x, y, width and height stay fixed while its view
     * and path can be swapped with another bean.
     */
    private ArrayList<PostViewBean> items = new ArrayList<>();
    private Context context;
    private int count;
    /**
     * This layout's width, captured on each layout pass; slot sizes and the pickup size are
     * computed from it.
     */
    private int width;
    /**
     * Used as the corner radius for loaded images, and also as the largest finger movement on each
     * axis that still counts as a tap.
     */
    private float cornerRadius;

    public PostImageLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PostImageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PostImageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.cornerRadius = getResources().getDimension(R.dimen.dp10);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
    }

    /**
     * Relies on width from an earlier onLayout, so call it after this view has been laid out, or
     * every slot size is computed from a width of 0.
     */
    public void setItemCount(int count) {
        this.count = count;
        // Drops the old slot views first, so repeated calls rebuild the grid instead of stacking
        // new views on top of the old ones.
        for (PostViewBean old : items) {
            removeView(old.getView());
        }
        items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PostViewBean bean = createItemView(i);
            items.add(bean);
        }

        // Needs this view to already have layout params from its parent.
        updateLayoutHeight();
    }

    /**
     * Slot 0 is the large top-left square, 1 and 2 fill the right column, and 3, 4 and 5 run right
     * to left along the bottom row. With a width of 1000 and a padding of 30, length is
     * (1000-60)/3 = 313, slot 0 is 656 square, and the right column starts at x = 686.
     */
    private PostViewBean createItemView(int i) {
        int padding = (int) getResources().getDimension(R.dimen.dp10);
        int length = (width - padding * 2) / 3;
        LayoutParams params = null;
        View view = View.inflate(context, R.layout.post_image_layout, null);
        // Added before its params and position are set; the switch below then sizes and places it.
        addView(view);
        switch (i) {
            case 0:
                params = new LayoutParams(length * 2 + padding, length * 2 + padding);
                view.setLayoutParams(params);
                view.setY(0);
                view.setY(0);
                break;
            case 1:
                params = new LayoutParams(length, length);
                view.setLayoutParams(params);
                view.setX(length * 2 + padding * 2);
                view.setY(0);
                break;
            case 2:
                params = new LayoutParams(length, length);
                view.setLayoutParams(params);
                view.setX(length * 2 + padding * 2);
                view.setY(length + padding);
                break;
            case 3:
                params = new LayoutParams(length, length);
                view.setLayoutParams(params);
                view.setX(length * 2 + padding * 2);
                view.setY(length * 2 + padding * 2);
                break;
            case 4:
                params = new LayoutParams(length, length);
                view.setLayoutParams(params);
                view.setX(length + padding);
                view.setY(length * 2 + padding * 2);
                break;
            case 5:
                params = new LayoutParams(length, length);
                view.setLayoutParams(params);
                view.setX(0);
                view.setY(length * 2 + padding * 2);
                break;
        }
        // The bean takes the slot position from the view's x and y just set, and the size from the
        // params; findItemAt, restoreItem and updateLayoutHeight all use these stored values
        // rather than the view's current ones.
        return new PostViewBean(view, i, view.getX(), view.getY(), params.width, params.height);
    }

    public void setOnDelClickedListener(OnDelClickListener listener) {
        this.delClickListener = listener;
    }

    public interface OnDelClickListener {
        void onDelClick(PostViewBean bean);
    }

    /**
     * The height comes from the lowest slot bottom, so this view must already have layout params
     * from its parent.
     */
    private void updateLayoutHeight() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // With six slots the bottom row is at y = 2*(length+padding), so the height is
        // 3*length + 2*padding: 999 for a width of 1000.
        int height = 0;
        for (PostViewBean bean : items) {
            height = Math.max(height, (int) (bean.getY() + bean.getHeight()));
        }
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * A position beyond the built slots is ignored.
     */
    public void setItemImage(int position, String path) {
        if (position < items.size()) {
            PostViewBean bean = items.get(position);
            bean.setPath(path);
            ImageView iv = bean.getView().findViewById(R.id.iv_image);
            ImageView iv_del = bean.getView().findViewById(R.id.iv_del);
            // An empty or null path shows the add placeholder and hides both the image and the
            // delete icon.
            if (TextUtils.isEmpty(path)) {
                bean.getView().findViewById(R.id.rl_add_image).setVisibility(VISIBLE);
                iv.setVisibility(GONE);
                iv_del.setVisibility(GONE);
            } else {
                bean.getView().findViewById(R.id.rl_add_image).setVisibility(GONE);
                iv.setVisibility(VISIBLE);
                ImageLoader.loadUrlWithRadius(context, path, iv, R.drawable.middle_round_rect_grey, (int) getResources().getDimension(R.dimen.dp10), (RequestListener) null);
                // Only slots 3 and above get a delete icon; the first three slots can be replaced
                // but not deleted.
                if (position >= 3) {
                    iv_del.setVisibility(VISIBLE);
                } else {
                    iv_del.setVisibility(GONE);
                }
            }
            // The click handler captures this bean, and swapItems rebinds it when views move
            // between beans.
            iv_del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    delClickListener.onDelClick(bean);
                }
            });
        }
    }

    private OnImageTouchListener imageTouchListener;
    private OnDelClickListener delClickListener;

    public void setOnImageTouchListener(OnImageTouchListener listener) {
        this.imageTouchListener = listener;
    }

    //2. 处理拖拽逻辑
    float downX;
    float downY;
    long downTime;
    /**
     * The bean whose slot is under the finger for the current gesture; after each swap it points
     * at the bean that now owns the dragged view.
     */
    PostViewBean selected;

    /**
     * Always returns true, so this layout takes the whole gesture after ACTION_DOWN, including
     * touches on empty slots.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = System.currentTimeMillis();
                selected = findItemAt(downX, downY);
                if (selected != null) {
                    // Only a slot with an image can be dragged; an empty slot is still remembered
                    // so that a tap on it can be reported on ACTION_UP.
                    if (!TextUtils.isEmpty(selected.getPath())) {
                        // Stops a scrolling parent from taking the gesture over while an image is
                        // being dragged.
                        requestDisallowInterceptTouchEvent(true);
                        // Removing and re-adding the view moves it to the end of the child list,
                        // so it draws above the other slots while dragged.
                        removeView(selected.getView());
                        addView(selected.getView());
                        startPickupAnimation(selected.getView(), downX, downY);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null && !TextUtils.isEmpty(selected.getPath())) {
                    float moveX = event.getX();
                    float moveY = event.getY();
                    // Moves the view under the finger at its current animated size; the hit test
                    // below still uses the fixed slot rectangles.
                    centerViewAt(selected.getView(), moveX, moveY);
                    PostViewBean target = findItemAt(moveX, moveY);
                    // Swaps only with a different slot that also has an image, so an image cannot
                    // be dropped onto an empty add slot.
                    if (target != null && target != selected && !TextUtils.isEmpty(target.getPath())) {
                        if (swapAnimator != null) {
                            // Ending, not cancelling, jumps the earlier swap animation to its last
                            // frame, so its view lands in place before the next swap starts.
                            swapAnimator.end();
                        }
                        if(imageTouchListener != null){
                            imageTouchListener.onImageDragOver(selected, target);
                        }
                        swapItems(selected, target);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Gives touch handling back to parent views once the finger lifts.
                requestDisallowInterceptTouchEvent(false);
                if (pickupAnimator != null) {
                    // Cancelling also ends the animator, and its end listener clears
                    // pickupAnimator so the next drag can start one.
                    pickupAnimator.cancel();
                }
                if (selected != null) {
                    if(!TextUtils.isEmpty(selected.getPath())){
                        restoreItem(selected);
                    }
                    float upX = event.getX();
                    float upY = event.getY();
                    long duration = System.currentTimeMillis() - downTime;
                    // A tap is under 300 ms with less than cornerRadius of movement on each axis;
                    // with a radius of 30 px, a 20 px drift in 150 ms still counts as a tap.
                    if (duration < 300 && Math.abs(upX - downX) < cornerRadius && Math.abs(upY - downY) < cornerRadius) {
                        if (imageTouchListener != null) {
                            imageTouchListener.onImageClick(selected);
                        }
                    }
                    selected = null;
                }
                break;
        }
        return true;
    }

    /**
     * The running swap animation, or null once it has finished; ACTION_MOVE ends it before
     * starting another one.
     */
    ValueAnimator swapAnimator;

    /**
     * replaceBean is the dragged slot and dragOverBean the hovered one; the two beans trade views
     * and paths but keep their own slot geometry.
     */
    private void swapItems(PostViewBean replaceBean, PostViewBean dragOverBean) {
        // Built before the views are exchanged, so it captures the state from before the swap.
        PostAnimationBean postAnimationBean = PostAnimationBean.getInstance(dragOverBean, replaceBean);
        View replaceBeanView = replaceBean.getView();
        ImageView replaceBeanDelTV = replaceBeanView.findViewById(R.id.iv_del);

        View dragOverBeanView = dragOverBean.getView();
        ImageView dragOverBeanDelTV = dragOverBeanView.findViewById(R.id.iv_del);

        // Each view takes the delete-icon rule of the slot it is moving into, and its handler now
        // reports the bean that will own it.
        if(replaceBean.getPosition() > 2){
            dragOverBeanDelTV.setVisibility(VISIBLE);
            dragOverBeanDelTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    delClickListener.onDelClick(replaceBean);
                }
            });
        }else{
            dragOverBeanDelTV.setVisibility(GONE);
        }
        if(dragOverBean.getPosition() > 2){
            replaceBeanDelTV.setVisibility(VISIBLE);
            replaceBeanDelTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    delClickListener.onDelClick(dragOverBean);
                }
            });
        }else{
            replaceBeanDelTV.setVisibility(GONE);
        }

        // After this exchange the dragged view belongs to dragOverBean, which is why selected
        // follows it a few lines below.
        replaceBean.setView(dragOverBeanView);
        dragOverBean.setView(replaceBeanView);

        String temp = replaceBean.getPath();
        replaceBean.setPath(dragOverBean.getPath());
        dragOverBean.setPath(temp);
        // Later moves, and the restore on release, now act on the hovered slot, where the dragged
        // image has just gone.
        selected = dragOverBean;

        swapAnimator = ValueAnimator.ofFloat(0, 1).setDuration(200);
        swapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                applyAnimationFrame(postAnimationBean, value);
            }
        });
        swapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                swapAnimator = null;
            }
        });
        swapAnimator.start();
    }

    /**
     * Sets the animated view's position and size to start plus delta times the fraction, so a
     * fraction of 0.5 puts it halfway.
     */
    private void applyAnimationFrame(PostAnimationBean bean, float value) {
        bean.getAnimationView().setX(bean.getStartX() + bean.getValueX() * value);
        bean.getAnimationView().setY(bean.getStartY() + bean.getValueY() * value);
        ViewGroup.LayoutParams params = bean.getAnimationView().getLayoutParams();
        params.width = (int) (bean.getStartWidth() + bean.getValueWidth() * value);
        params.height = (int) (bean.getStartHeight() + bean.getValueHeight() * value);
        bean.getAnimationView().setLayoutParams(params);
    }

    /**
     * Integer halving of the params size; for a 250 px wide view, a finger at x = 400 puts its
     * left edge at 275.
     */
    private void centerViewAt(View v, float x, float y) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        v.setX(x - params.width / 2);
        v.setY(y - params.height / 2);
    }

    /**
     * Tests the stored slot rectangles with strict bounds, so a point in the padding between slots
     * or on an edge returns null.
     */
    private PostViewBean findItemAt(float moveX, float moveY) {
        // Walks from the last slot to the first and returns the first match.
        for (int i = items.size() - 1; i >= 0; i--) {
            PostViewBean bean = items.get(i);
            if (moveX > bean.getX() && moveX < (bean.getX() + bean.getWidth()) && moveY > bean.getY() && moveY < (bean.getY() + bean.getHeight())) {
                return bean;
            }
        }
        return null;
    }

    //shrink back the item to its original location
    private void restoreItem(PostViewBean selected) {
        // Starts from the view's current animated size and position and animates to the bean's
        // stored slot values over 100 ms.
        int startWidth = selected.getView().getWidth();
        int startHeight = selected.getView().getHeight();
        int endWidth = (int) selected.getWidth();
        int endHeight = (int) selected.getHeight();
        int deltaWidth = endWidth - startWidth;
        int deltaHeight = endHeight - startHeight;
        float startX = selected.getView().getX();
        float startY = selected.getView().getY();
        float endX = selected.getX();
        float endY = selected.getY();
        float deltaX = endX - startX;
        float deltaY = endY - startY;
        ValueAnimator animation = ValueAnimator.ofFloat(0, 1).setDuration(100);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                selected.getView().setX(startX + animatedValue * deltaX);
                selected.getView().setY(startY + animatedValue * deltaY);
                ViewGroup.LayoutParams params = selected.getView().getLayoutParams();
                params.width = (int) (startWidth + animatedValue * deltaWidth);
                params.height = (int) (startHeight + animatedValue * deltaHeight);
                selected.getView().setLayoutParams(params);
                // Fades the other slots from 0.3 back to full opacity, which undoes the fade
                // applied on pickup.
                for (PostViewBean bean : items) {
                    if (bean != selected) {
                        bean.getView().setAlpha(0.3f + animatedValue * 0.7f);
                    }
                }
            }
        });
        animation.start();
    }

    /**
     * Non-null while a pickup animation runs; its end listener resets it to null.
     */
    ValueAnimator pickupAnimator;
    private void startPickupAnimation(View view, float moveX, float moveY) {
        // A second pickup is ignored while one is still running.
        if (pickupAnimator != null) return;
        int startWidth = view.getWidth();
        int startHeight = view.getHeight();
        // The picked-up view shrinks to a square a quarter of the layout's width, centred on the
        // touch point, e.g. 250 px for a width of 1000.
        int endWidth = width / 4;
        int endHeight = width / 4;
        int deltaWidth = endWidth - startWidth;
        int deltaHeight = endHeight - startHeight;
        float startX = view.getX();
        float startY = view.getY();
        float endX = moveX - endWidth / 2;
        float endY = moveY - endHeight / 2;
        float deltaX = endX - startX;
        float deltaY = endY - startY;
        pickupAnimator = ValueAnimator.ofFloat(0, 1).setDuration(100);
        pickupAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                view.setX(startX + animatedValue * deltaX);
                view.setY(startY + animatedValue * deltaY);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = (int) (startWidth + animatedValue * deltaWidth);
                params.height = (int) (startHeight + animatedValue * deltaHeight);
                view.setLayoutParams(params);
                for (PostViewBean bean : items) {
                    if (bean.getView() != view) {
                        // Fades every other slot from 1 down to 0.3 as the pickup plays.
                        bean.getView().setAlpha(1 - animatedValue * 0.7f);
                    }
                }
            }
        });
        pickupAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pickupAnimator = null;
            }
        });
        pickupAnimator.start();
    }

    /**
     * Receives taps on a slot, including empty slots, and each hover of a dragged image over
     * another filled slot, just before the two are swapped.
     */
    public interface OnImageTouchListener {
        void onImageClick(PostViewBean bean);
        void onImageDragOver(PostViewBean hoverbean, PostViewBean narrowerbean);
    }
}
