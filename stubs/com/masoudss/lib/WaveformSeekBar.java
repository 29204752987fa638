// Stands in for the WaveformSeekBar library (not served here): a seek bar drawn as sample bars,
// the played part in another colour; a drag sets the progress and reports it with fromUser true.
package com.masoudss.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.masoudss.lib.utils.SeekBarOnProgressChanged;

public class WaveformSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] samples = new int[0];
    private float progress;
    private float maxProgress = 100f;
    private SeekBarOnProgressChanged listener;
    /**
     * This stub uses fixed colours and fixed gaps between bars, and passes the AttributeSet only
     * to View. The library reads its wave colours, width, gap and corner radius from XML
     * attributes and setters.
     */
    private static final int BACK_COLOR = 0xFFBDBDBD, PROGRESS_COLOR = 0xFF3F51B5;

    public WaveformSeekBar(Context c) {
        this(c, null);
    }

    public WaveformSeekBar(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public void setSampleFrom(int[] samples) {
        this.samples = samples == null ? new int[0] : samples.clone();
        invalidate();
    }

    public void setOnProgressChanged(SeekBarOnProgressChanged l) {
        listener = l;
    }

    public void setMaxProgress(float max) {
        maxProgress = max;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float p) {
        update(p, false);
    }

    private void update(float p, boolean fromUser) {
        progress = Math.max(0f, Math.min(maxProgress, p));
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled() || getWidth() == 0) return false;
        int a = e.getActionMasked();
        if (a == MotionEvent.ACTION_DOWN || a == MotionEvent.ACTION_MOVE || a == MotionEvent.ACTION_UP) {
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(a != MotionEvent.ACTION_UP);
            update(e.getX() / getWidth() * maxProgress, true);
            return true;
        }
        return a == MotionEvent.ACTION_CANCEL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = samples.length;
        if (n == 0) return;
        int max = 1;
        for (int s : samples) max = Math.max(max, s);
        float w = getWidth() / (float) n;
        float h = getHeight();
        float played = maxProgress <= 0 ? 0 : progress / maxProgress * getWidth();
        for (int i = 0; i < n; i++) {
            float bar = Math.max(2f, h * samples[i] / max);
            paint.setColor(i * w < played ? PROGRESS_COLOR : BACK_COLOR);
            canvas.drawRect(i * w + w * 0.2f, (h - bar) / 2, (i + 1) * w - w * 0.2f, (h + bar) / 2, paint);
        }
    }
}
