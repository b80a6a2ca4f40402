/*
 * Moves a float value toward a target by a fixed amount per call to step, clamping at the target
 * and raising a finished flag that setTarget clears and snapTo sets.
 */
package com.velsara.android.audiocycle.ui.view.minieqanim;

public class BarAnimation {

    private float target;
    private int speed;
    private float current;
    private boolean finished;

    public BarAnimation(int speed, float current) {
        this.speed = speed;
        this.current = current;
        finished = false;
    }

    /**
     * Example: current 0, target 25, speed 10 steps to 10, then 20, then 30, which is clamped to
     * 25 and marked finished; a target equal to current goes through the else branch and finishes
     * at once.
     */
    public void step() {
        if (finished) {
            //do nothing
        } else if (target > current) {
            current += speed;
            if (current >= target) {
                current = target;
                finished = true;
            }
        } else {
            current -= speed;

            if (current <= target) {
                current = target;
                finished = true;
            }

        }
    }

    public void setTarget(float target) {
        this.target = target;
        finished = false;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void snapTo(float target) {
        this.current = target;
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public float getCurrent() {
        return current;
    }
}
