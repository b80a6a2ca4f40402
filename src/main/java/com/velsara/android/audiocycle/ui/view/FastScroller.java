/*
 * Adds a vertical fast-scroll handle, with an optional section-title bubble, to a RecyclerView.
 * Two paths move the handle: scroll events map the list's scroll fraction to a handle y, and
 * dragging the handle maps its y to an adapter position, scrolls there and shows that position's
 * section title. The handle fades out shortly after scrolling or dragging stops, and the bubble
 * fades in and out around each drag. Dragging also slides a separate container up or down by the
 * top inset. initViews and setRecyclerView must be called before use, and setLinearLayout is
 * optional.
 */
package com.velsara.android.audiocycle.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class FastScroller extends LinearLayout {
    // Animation duration
    private static final int BUBBLE_ANIMATION_DURATION = 250;
    private static final int HANDLE_ANIMATION_DURATION = 300;
    private static final int STAY_VISIBLE_DELAY = 700;

    //Scroller views
    private TextView bubble;
    private View handle;
    // members
    private LinearLayout container;
    /**
     * Top inset from DisplayUtils.getTopInset; the container slides up by this distance when
     * hidden.
     */
    private int offset;
    private RecyclerView recyclerView;
    /**
     * This view's own height, kept current by onSizeChanged; every position is mapped
     * proportionally against it.
     */
    private int viewHeight;
    //Boolean switches for view states
    private boolean initialized = false;
    private ObjectAnimator bubbleAnimator = null;
    private ObjectAnimator handleAnimator = null;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                fadeOutHandle();
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // recalculate relative coordinates
            if (bubble == null || handle.isSelected()) {
                return;
            }

            // Example: scroll range 3000, viewHeight 1000 and offset 1000 give relPos 1000 / 2000
            // = 0.5, so the handle is centered at 500.
            float relPos = rv.computeVerticalScrollOffset() / ((float) rv.computeVerticalScrollRange() - viewHeight);
            setBubbleAndHandlePosition(viewHeight * relPos);
        }
    };

    public FastScroller(Context context) {
        super(context);

        init(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Static, so every FastScroller instance shares it; it holds the last touch y that
     * moveContainer compares against.
     */
    private static float lastY;

    private int clamp(int min, int max, int value) {
        return Math.min(Math.max(value, min), max);
    }

    private void fadeOutHandle() {
        if (handle != null) {
            if (handleAnimator != null) {
                handleAnimator.cancel();
            }

            // The handle stays fully visible for 700 ms, then fades over 300 ms. Cancelling also
            // reaches onAnimationEnd, which clears handleAnimator.
            handleAnimator = ObjectAnimator.ofFloat(handle, View.ALPHA, 1f, 0f).setDuration(HANDLE_ANIMATION_DURATION);
            handleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    handleAnimator = null;
                }
            });
            handleAnimator.setStartDelay(STAY_VISIBLE_DELAY);
            handleAnimator.start();
        }
    }

    private void hideBubble() {
        if (bubble != null) {
            if (bubbleAnimator != null) {
                bubbleAnimator.cancel();
            }

            // Both cancel and end hide the bubble and clear the field, so a fade that is cut short
            // still leaves the bubble invisible.
            bubbleAnimator = ObjectAnimator.ofFloat(bubble, View.ALPHA, 1f, 0f).setDuration(BUBBLE_ANIMATION_DURATION);
            bubbleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    bubble.setVisibility(INVISIBLE);
                    bubbleAnimator = null;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    bubble.setVisibility(INVISIBLE);
                    bubbleAnimator = null;
                }
            });
            bubbleAnimator.start();
        }
    }

    private void moveContainer(float y) {
        // Moving the finger down hides the container by shifting it up by offset, moving up
        // restores it, and an unchanged y leaves it as is.
        if (y > lastY) {
            hideContainer();
        } else if (y < lastY) {
            showContainer();
        }

        // Store Y position
        lastY = y;
    }

    private void hideContainer() {
        if (container != null) {
            container.setTranslationY(-offset);
        }
    }

    private void showBubble() {
        if (bubble != null) {
            bubble.setVisibility(VISIBLE);
            if (bubbleAnimator != null) {
                bubbleAnimator.cancel();
            }

            bubbleAnimator = ObjectAnimator.ofFloat(bubble, View.ALPHA, 0f, 1f).setDuration(BUBBLE_ANIMATION_DURATION);
            bubbleAnimator.start();
        }
    }

    private void resetHandleAlpha() {
        if (handle != null) {
            if (handleAnimator != null) {
                handleAnimator.cancel();
            }
            this.handle.setAlpha(1);
        }
    }

    private void showContainer() {
        if (container != null) {
            container.setTranslationY(0);
        }
    }

    private void setBubbleAndHandlePosition(float handlePosition) {
        // Each reposition makes the handle opaque and stops any pending fade.
        resetHandleAlpha();

        int handleHeight = handle.getHeight();
        // Centers the handle on the position and keeps it inside the view: with viewHeight 1000
        // and handle height 100, position 30 gives -20, clamped to 0, and position 990 is clamped
        // to 900.
        handle.setY(clamp(0, viewHeight - handleHeight, (int) (handlePosition - handleHeight / 2)));

        if (bubble != null) {
            int bubbleHeight = bubble.getHeight();
            // The bubble's bottom lines up with the position and stays at least half a handle
            // above the bottom edge.
            bubble.setY(clamp(0, viewHeight - bubbleHeight - handleHeight / 2, (int) (handlePosition - bubbleHeight)));
        }
    }

    private void setRecyclerViewPosition(float y) {
        if (this.recyclerView != null) {
            int itemCount = this.recyclerView.getAdapter().getItemCount();
            float proportion = 0f;

            // A handle at the top gives proportion 0. A handle whose bottom is within 5 px of the
            // view's bottom gives 1, so the last item can be reached. Otherwise the proportion is
            // the finger's fraction of the height.
            if (this.handle.getY() != 0.0f) {
                proportion = (this.handle.getY() + this.handle.getHeight()) >= this.viewHeight - 5 ? 1f : y / (float) this.viewHeight;
            }
            // Example: 200 items, y 250 and viewHeight 1000 give 0.25 and position 50; a
            // proportion of 1 gives 200, clamped to 199.
            int targetPos = clamp(0, itemCount - 1, (int) (proportion * (float) itemCount));
            // The layout manager must be a LinearLayoutManager and the adapter must implement
            // SectionTitleProvider, otherwise these casts throw ClassCastException.
            LinearLayoutManager linearLM = (LinearLayoutManager) this.recyclerView.getLayoutManager();
            linearLM.scrollToPositionWithOffset(targetPos, 0);
            SectionTitleProvider sectionTitleProvider = (SectionTitleProvider) this.recyclerView.getAdapter();
            String bubbleText = (sectionTitleProvider != null) ? sectionTitleProvider.getSectionTitle(targetPos) : "";
            if (this.bubble != null) {
                this.bubble.setText(bubbleText);
            }
        }
    }

    /**
     * Inflates the layout into this view and finds the bubble and handle by id. The bubble starts
     * invisible, tinted with the theme's primary color. onTouchEvent uses the handle without a
     * null check, so handleID must resolve.
     */
    public void initViews(int layoutId, int bubbleID, int handleID) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(layoutId, this, true);
        bubble = (TextView) findViewById(bubbleID);
        if (bubble != null) {
            bubble.setVisibility(INVISIBLE);
            DrawableUtils.applyTint(bubble.getBackground(), ThemeUtils.getColorPrimary(getContext()));
        }

        handle = findViewById(handleID);
        if (handle != null) {
            handle.setBackground(DrawableUtils.createStateDrawable(getContext()));
        }
    }

    protected void init(Context context) {
        // The flag makes sure the setup runs once per instance.
        if (!initialized) {
            initialized = true;

            setOrientation(HORIZONTAL);
            setClipChildren(false);

            // Title container
            offset = DisplayUtils.getTopInset(context);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (recyclerView != null) {
            // The scroll listener is only added in setRecyclerView, so after reattaching,
            // setRecyclerView must be called again to resume tracking.
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches left of the handle, less its start padding, return false so they go on
                // to the views underneath.
                if (event.getX() < this.handle.getX() - ViewCompat.getPaddingStart(this.handle)) {
                    return false;
                }
                // Cancelling first lets the hide listener mark the bubble INVISIBLE and clear
                // bubbleAnimator, so the check below shows it again even in the middle of a fade.
                if (bubbleAnimator != null) {
                    bubbleAnimator.cancel();
                }
                if (bubble != null && bubble.getVisibility() == INVISIBLE) {
                    showBubble();
                }
                this.handle.setSelected(true);
                resetHandleAlpha();
                // Setting lastY to the touch point means the first moveContainer call sees no
                // movement.
                lastY = event.getY();
            // ACTION_DOWN has no break and falls through here, so the first press also jumps the
            // handle and the list to the touch point.
            case MotionEvent.ACTION_MOVE:
                final float y = event.getY();
                setBubbleAndHandlePosition(y);
                setRecyclerViewPosition(y);
                moveContainer(y);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Deselecting the handle turns scroll-driven repositioning back on; the bubble
                // then fades out and the handle fade is scheduled.
                this.handle.setSelected(false);
                hideBubble();
                fadeOutHandle();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.container = linearLayout;
    }

    public void setRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removes itself, so the handle is placed only once from the initial scroll state
                // before the first draw.
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                // recalculate relative coordinates
                if (bubble == null || handle.isSelected()) {
                    return true;
                }

                float relPos = recyclerView.computeVerticalScrollOffset() / ((float) recyclerView.computeVerticalScrollRange() - viewHeight);
                setBubbleAndHandlePosition(viewHeight * relPos);

                return true;
            }
        });
    }

    public interface SectionTitleProvider {
        String getSectionTitle(int position);
    }
}
