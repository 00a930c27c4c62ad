// Stand-in for the waveform view library (com.newventuresoftware.waveform): a View that draws
// the last block of 16-bit samples as a line across its width, over a filled band around the
// centre line showing the minimum amplitude (a fraction of full scale).
package com.newventuresoftware.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveformView extends View {
    private static final float FULL_SCALE = 32768f;

    // Replaced whole from the recording thread, read on the UI thread.
    private volatile short[] samples;
    private volatile float minAmp;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final Paint centrePaint = new Paint();
    private final Path path = new Path();

    public WaveformView(Context context) {
        super(context);
        initPaints();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(2f);
        wavePaint.setColor(Color.rgb(0, 200, 255));
        bandPaint.setStyle(Paint.Style.FILL);
        bandPaint.setColor(Color.argb(80, 255, 200, 0));
        centrePaint.setStrokeWidth(1f);
        centrePaint.setColor(Color.GRAY);
    }

    // Called from a worker thread: keeps a copy and asks for a redraw.
    public void setSamples(short[] samples) {
        this.samples = samples == null ? null : samples.clone();
        postInvalidate();
    }

    // minAmp is a fraction of full scale, 0 to 1.
    public void setMinAmp(float minAmp) {
        this.minAmp = minAmp;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float centre = height / 2f;

        float band = Math.min(1f, Math.max(0f, minAmp)) * centre;
        if (band > 0f) {
            canvas.drawRect(0f, centre - band, width, centre + band, bandPaint);
        }
        canvas.drawLine(0f, centre, width, centre, centrePaint);

        short[] data = samples;
        if (data == null || data.length < 2) {
            return;
        }
        path.reset();
        float step = width / (data.length - 1);
        for (int i = 0; i < data.length; i++) {
            float x = i * step;
            float y = centre - data[i] / FULL_SCALE * centre;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, wavePaint);
    }
}
