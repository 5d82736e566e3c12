/*
 * Draws a seek bar that can overlay timed marks and can replace its thumb with a marker balloon
 * carrying a caller-supplied label. onMeasure stores the measured width, and onDraw uses it to lay
 * out a fixed 8-pixel bar, then draws the marks, then either balloon mode or normal mode with a
 * custom thumb. Callers configure drawing through setMarksList, setVideoLength, enableMarkDraw,
 * enableMarkModeDrawBalloon and setProgressValue, and the next draw uses whatever they last set.
 * The three constructors run the same setup after the matching SeekBar constructor.
 */
package com.norridor.fvhd.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;
import com.norridor.fvhd.ui.DAVideoActivity;

import java.util.Iterator;
import java.util.List;

public class DACustomSeekBar extends SeekBar {

    /**
     * Measured width saved by onMeasure; stays 0 until the first measure pass.
     */
    int viewWidth;
    float progressPosX;
    private Paint paint;
    private Paint bitmapPaint;
    private Drawable progressDrawable;
    private Drawable thumbDrawable;
    private Drawable mBalloonDrawable;
    private Point bitmapPos;
    private Bitmap mBalloonBitmap;
    private Resources mRes;
    private int mVideoLength = 0;
    /**
     * Must be non-null before enableMarkDraw(true), because onDraw iterates it without a check.
     */
    private List<? extends DAVideoActivity.MarkInfo> mMarkInfoList = null;
    /**
     * Starts empty so getTextBounds has a string to measure before setProgressValue is called.
     */
    private String mStrMarkPosition = "";
    private Paint textPaint;

    private boolean mEnableMarkDraw = false;
    private boolean mIsMarkModeDrawBalloon = false;
    /**
     * Left, right and bottom padding are cached once at construction; onDraw uses the cached left
     * and right values but reads top and bottom padding live.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    /**
     * Full height in pixels of each mark, centred on the bar so it reaches 25 pixels above and
     * below the bar's middle.
     */
    private int MARK_HEIGHT = 50;
    private final float TEXT_SIZE = 24;

    int bitmapHeight;
    int bitmapWidth, thumbWidth, barHeight;
    int thumbX;

    private Rect barBounds;
    private Rect textBounds;

    public DACustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        bitmapPaint = new Paint();
        paint.setColor(Color.WHITE);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TEXT_SIZE);

        mRes = getResources();
        // The marker is loaded twice: as a bitmap drawn directly in balloon mode and as a drawable
        // set as the thumb there; its size gives bitmapWidth and bitmapHeight, which place both
        // the bar and the balloon.
        mBalloonBitmap = BitmapFactory.decodeResource(mRes,
                R.drawable.ic_marker);
        mBalloonDrawable = getResources().getDrawable(R.drawable.ic_marker);
        bitmapHeight = mBalloonBitmap.getHeight();
        bitmapWidth = mBalloonBitmap.getWidth();
        barBounds = new Rect();
        textBounds = new Rect();
        bitmapPos = new Point();
        // Kept in a field because normal-mode drawing removes it from the widget with
        // setProgressDrawable(null) but still draws it itself on every frame.
        progressDrawable = getProgressDrawable();
        thumbDrawable = getResources().getDrawable(R.drawable.seekbar_thumb);
        // The thumb's width also serves as its vertical offset when onDraw centres it on the bar.
        thumbWidth = thumbDrawable.getMinimumWidth();
        barHeight = 8;
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
    }

    public DACustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        bitmapPaint = new Paint();
        paint.setColor(Color.WHITE);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TEXT_SIZE);

        mRes = getResources();
        mBalloonBitmap = BitmapFactory.decodeResource(mRes,
                R.drawable.ic_marker);
        mBalloonDrawable = getResources().getDrawable(R.drawable.ic_marker);
        bitmapHeight = mBalloonBitmap.getHeight();
        bitmapWidth = mBalloonBitmap.getWidth();
        barBounds = new Rect();
        textBounds = new Rect();
        bitmapPos = new Point();
        progressDrawable = getProgressDrawable();
        thumbDrawable = getResources().getDrawable(R.drawable.seekbar_thumb);
        thumbWidth = thumbDrawable.getMinimumWidth();
        barHeight = 8;
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
    }

    public DACustomSeekBar(Context context) {
        super(context);
        paint = new Paint();
        bitmapPaint = new Paint();
        paint.setColor(Color.WHITE);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TEXT_SIZE);

        mRes = getResources();
        mBalloonBitmap = BitmapFactory.decodeResource(mRes,
                R.drawable.ic_marker);
        mBalloonDrawable = getResources().getDrawable(R.drawable.ic_marker);
        bitmapHeight = mBalloonBitmap.getHeight();
        bitmapWidth = mBalloonBitmap.getWidth();
        barBounds = new Rect();
        textBounds = new Rect();
        bitmapPos = new Point();
        progressDrawable = getProgressDrawable();
        thumbDrawable = getResources().getDrawable(R.drawable.seekbar_thumb);
        thumbWidth = thumbDrawable.getMinimumWidth();
        barHeight = 8;
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
    }

    public void setMarksList(List<? extends DAVideoActivity.MarkInfo> mInfoList) {
        mMarkInfoList = mInfoList;
    }

    public void setVideoLength(int videoLength) {
        mVideoLength = videoLength;
    }

    public void enableMarkDraw(boolean b) {
        mEnableMarkDraw = b;
    }

    public void enableMarkModeDrawBalloon(boolean b) {
        mIsMarkModeDrawBalloon = b;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        barBounds.left = paddingLeft;
        // The bar's top sits a third of the marker height down, shifted by top minus bottom
        // padding; e.g. a 60-pixel marker with no padding puts the bar from 20 to 28.
        barBounds.top = bitmapHeight / 3 - getPaddingBottom()
                + getPaddingTop();
        // Bar width is the measured width less both paddings; e.g. width 640 with 20 on each side
        // spans 20 to 620.
        barBounds.right = barBounds.left + viewWidth - paddingRight
                - paddingLeft;
        barBounds.bottom = barBounds.top + barHeight;

        if (mEnableMarkDraw) {
            Iterator<? extends DAVideoActivity.MarkInfo> it = mMarkInfoList.iterator();
            int width = getWidth() - paddingLeft - paddingRight;
            // Pixels per second of video; e.g. a 600-pixel track and a 120-second video give 5, so
            // a mark at 30 s lands 150 pixels in. A video length of 0 makes this float ratio
            // infinite.
            float ratio = (float) width / (float) mVideoLength;
            while (it.hasNext()) {
                DAVideoActivity.MarkInfo markInfoObj = it.next();
                int markPositionInSeconds = markInfoObj.getMarkTime();
                int markType = markInfoObj.getMarkType();
                // Marks of type MARKS_CAMERA are red and every other type yellow.
                if (markType == DACameraSocketInterface.MARKS_CAMERA)
                    paint.setColor(Color.RED);
                else
                    paint.setColor(Color.YELLOW);
                int markPositionInPixels = (int) (markPositionInSeconds * ratio);
                // Each mark is a 2-pixel-wide rectangle around its position, offset by the left
                // padding; with the numbers above and padding 20 it spans 169 to 171.
                canvas.drawRect(markPositionInPixels - 1 + paddingLeft,
                        barBounds.top + barHeight / 2 - MARK_HEIGHT / 2,
                        markPositionInPixels + 1 + paddingLeft, barBounds.top
                                + barHeight / 2 + MARK_HEIGHT / 2, paint);
            }
        }

        // Progress position along the bar; e.g. progress 30 of 120 on a bar from 20 to 620 gives
        // 20 + 0.25 * 600 = 170.
        progressPosX = barBounds.left + (float) getProgress()
                / (float) getMax() * (float) barBounds.width();
        bitmapPos.x = (int) progressPosX;
        bitmapPos.y = getPaddingTop();

        // Balloon mode draws the bar, marker bitmap and label itself and never calls super.onDraw,
        // so the widget's own thumb and progress drawing do not run.
        if (mIsMarkModeDrawBalloon) {

            progressDrawable.setBounds(barBounds.left, barBounds.top,
                    barBounds.right, barBounds.bottom);
            progressDrawable.draw(canvas);

            mBalloonDrawable.setBounds(bitmapPos.x - bitmapWidth / 2,
                    bitmapPos.y, bitmapPos.x - bitmapWidth / 2 + bitmapWidth,
                    bitmapPos.y + bitmapHeight);
            // The balloon is set as the thumb on each frame in this mode and normal mode sets
            // thumbDrawable back, so switching modes swaps the thumb on the next draw.
            setThumb(mBalloonDrawable);

            canvas.drawBitmap(mBalloonBitmap, bitmapPos.x - bitmapWidth / 2,
                    bitmapPos.y, bitmapPaint);
            textPaint.getTextBounds(mStrMarkPosition, 0,
                    mStrMarkPosition.length(), textBounds);
            // Centres the label horizontally on the progress position; since drawText's y is the
            // baseline, the baseline sits half a text height above the marker's middle.
            canvas.drawText(mStrMarkPosition, bitmapPos.x - textBounds.width()
                    / 2, bitmapPos.y + bitmapHeight / 2 - textBounds.height()
                    / 2, textPaint);

        } else {

            progressDrawable.setBounds(barBounds.left, barBounds.top,
                    barBounds.right, barBounds.bottom);
            progressDrawable.draw(canvas);
            // After the bar is drawn here, the widget's own progress drawable is removed so
            // super.onDraw paints only the thumb and not a second bar; the field keeps the
            // drawable for later frames.
            setProgressDrawable(null);
            // Centres the thumb on the progress position and on the bar's middle, using thumbWidth
            // for both offsets and the intrinsic size for the far edges.
            thumbDrawable
                    .setBounds(
                            bitmapPos.x - thumbWidth / 2,
                            barBounds.top + barHeight / 2 - thumbWidth / 2,
                            bitmapPos.x - thumbWidth / 2
                                    + thumbDrawable.getIntrinsicWidth(),
                            barBounds.top + barHeight / 2
                                    + thumbDrawable.getIntrinsicHeight()
                                    - thumbWidth / 2);
            setThumb(thumbDrawable);
            super.onDraw(canvas);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Saved for onDraw to size the bar; the marks instead use getWidth at draw time.
        viewWidth = getMeasuredWidth();

    }

    /**
     * Sets the shared paint's colour and refreshes drawable state; onDraw reassigns that paint's
     * colour for each mark it draws.
     */
    public synchronized void setTextColor(int arg0) {
        super.drawableStateChanged();
        paint.setColor(arg0);
        this.drawableStateChanged();
    }

    /**
     * Takes effect on the next draw, as nothing here requests one.
     */
    public void setProgressValue(String progresValue) {
        mStrMarkPosition = progresValue;
    }

}
