/*
 * Draws a small equalizer of vertical bars that rise and fall between random heights, and reposts
 * its own redraw about every 16 ms. Each bar is a BarAnimation whose value is the offset of the
 * bar's top below the padded top edge, so a larger value means a shorter bar. Targets come from a
 * 10-entry table of random fractions per bar, walked by one phase counter that all bars share.
 * stop only changes state; onDraw lazily sizes and creates the bars, then either retargets or
 * steps them.
 */
package com.velsara.android.audiocycle.ui.view.minieqanim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.Random;

public class MiniEqView extends View {

    private Paint paint = new Paint();
    private Random random = new Random();

    private BarAnimation bars[];
    /**
     * Per-bar table of 10 fractions in [0.1, 1), indexed by phase and scaled by the draw height.
     */
    private float levels[][];
    private int currentBlock;
    private int phase;
    private float stopSize;
    private int state; //0  - stopped, 2 - animating

    private int blockCount;
    private float blockSpacing;
    private int speed;

    /**
     * Zero means the next draw recomputes it; the setters reset it to force that.
     */
    private int blockWidth;

    private int drawWidth;
    private int drawHeight;

    private int barLeft;
    private int barRight;
    private int barTop;

    private int paddingLeft;
    private int paddingRight;
    private int paddingBottom;
    private int paddingTop;

    public MiniEqView(Context context) {
        super(context);
        init(context);
    }

    public MiniEqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MiniEqView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Starts the bar at val, then advances the shared phase so its first target comes from the
     * next table entry.
     */
    private void addBar(int max, float val) {
        bars[currentBlock] = new BarAnimation(speed, val);
        advancePhase();
        bars[currentBlock].setTarget(max * levels[currentBlock][phase]);
    }

    private void init(Context context) {
        blockCount = 3;
        blockSpacing = 20;
        speed = 10;
        stopSize = 30;
        state = 0;
        allocateBars();
        paint.setColor(ThemeUtils.getColorAccent(context));

        barRight = 0;
        paddingBottom = 0;
        paddingRight = 0;
        barTop = 0;
        barLeft = 0;
        paddingTop = 0;
        paddingLeft = 0;
        drawWidth = 0;
        drawHeight = 0;
        currentBlock = 0;
        phase = 0;
    }

    private void randomizeLevels() {

        for (int block = 0; block < blockCount; block++) {
            for (int level = 0; level < 10; level++) {
                levels[block][level] = random.nextFloat();
                // The floor keeps every target top at least a tenth of the height below the top
                // edge.
                if (levels[block][level] < 0.1) {
                    levels[block][level] = 0.1f;
                }
            }

        }
    }

    private void updateBar(int num, float max) {
        advancePhase();
        bars[num].setTarget(max);
    }

    /**
     * Wraps after 9 so phase always indexes one of the 10 entries.
     */
    private int advancePhase() {
        phase++;
        if (phase >= 10) {
            phase = 0;
        }
        return phase;

    }

    private void allocateBars() {
        levels = new float[blockCount][10];
        bars = new BarAnimation[blockCount];
        randomizeLevels();

    }

    public void stop() {
        state = 0;
    }

    /**
     * From stopped, bars resume from where they stand on the next draw. When already running with
     * animate false, each existing bar jumps to its current-phase height and then gets the next
     * phase as its target.
     */
    public void start(boolean animate) {

        if (state == 0) {
            state = 2;

        } else {
            state = 2;
            if (!animate) {
                for (int block = 0; block < blockCount; block++) {
                    if (bars[block] == null) {
                        continue; // added at the next draw
                    }
                    bars[block].snapTo(drawHeight * levels[block][phase]);
                    updateBar(block, drawHeight * levels[block][phase]);
                }
            }
        }

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        drawWidth = getWidth() - paddingLeft - paddingRight;
        drawHeight = getHeight() - paddingTop - paddingBottom;

        if (blockWidth == 0) {
            // Example: 300 px wide, 3 bars and spacing 20 give (300 - 40) / 3 = 86 px per bar.
            blockWidth = (int) ((drawWidth - (blockCount - 1) * blockSpacing) / blockCount);
            // When sizing while stopped, bars start finished at stopSize pixels tall.
            if (state == 0) {
                int restingTop = (int) (drawHeight - stopSize);

                for (int block = 0; block < blockCount; block++) {
                    bars[block] = new BarAnimation(speed, restingTop);
                    bars[block].setFinished(true);
                }

            }

        }

        currentBlock = 0;

        for (currentBlock = 0; currentBlock < blockCount; currentBlock++) {
            barLeft = paddingLeft + (currentBlock * blockWidth);
            barLeft += (currentBlock * blockSpacing);
            barRight = barLeft + blockWidth;

            if (bars[currentBlock] == null) {
                addBar(drawHeight, drawHeight * levels[currentBlock][phase]);
            }

            // A finished bar gets a new table target while animating; otherwise it moves one step,
            // and when stopped neither happens, so the bars hold still.
            if (bars[currentBlock].isFinished() && state == 2) {

                updateBar(currentBlock, (drawHeight * levels[currentBlock][phase]));
            } else if (state != 0) {
                bars[currentBlock].step();

            }
            barTop = paddingTop + (int) bars[currentBlock].getCurrent();
            canvas.drawRect(barLeft, barTop, barRight, paddingTop + drawHeight, paint);
        }
        // The redraw keeps being scheduled even while stopped.
        postInvalidateDelayed(16);

    }

    public void setBlockNumber(int n) {
        blockCount = n;
        allocateBars();
        currentBlock = 0;
        blockWidth = 0;

    }

    public void setBlockSpacing(float spacing) {
        blockSpacing = spacing;
        blockWidth = 0;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setStopSize(float size){
        stopSize = size;
        requestLayout();
        invalidate();
    }
}
