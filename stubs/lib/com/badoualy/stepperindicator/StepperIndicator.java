/*
 * Stand-in for com.badoualy.stepperindicator.StepperIndicator (badoualy/stepper-indicator), which
 * is published on no registry reachable here. Only what the app calls: setViewPager(ViewPager,
 * boolean) and setCurrentStep(int). It follows the pager's page changes and draws one plain circle
 * per step: filled up to the current step, outlined after it. As in the library, a true second
 * argument of setViewPager keeps the pager's last page as an end page without a step of its own.
 */
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class StepperIndicator extends View implements ViewPager.OnPageChangeListener {

    private int stepCount = 0;
    private int currentStep = 0;
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StepperIndicator(Context context) {
        this(context, null);
    }

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        donePaint.setColor(Color.DKGRAY);
        donePaint.setStyle(Paint.Style.FILL);
        todoPaint.setColor(Color.GRAY);
        todoPaint.setStyle(Paint.Style.STROKE);
        todoPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager, boolean keepLastPage) {
        int pages = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        stepCount = Math.max(0, keepLastPage ? pages - 1 : pages);
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        setCurrentStep(pager.getCurrentItem());
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = Math.max(0, Math.min(currentStep, stepCount));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stepCount == 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float slot = width / stepCount;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(slot, getHeight() - getPaddingTop() - getPaddingBottom()) / 4f;
        for (int i = 0; i < stepCount; i++) {
            float cx = getPaddingLeft() + slot * i + slot / 2f;
            canvas.drawCircle(cx, cy, radius, i <= currentStep ? donePaint : todoPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentStep(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
