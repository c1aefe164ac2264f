/*
 * Draws a vertical strip of 27 index letters and turns touches into letter picks. onTouchEvent
 * maps the touch height to a slot, stores it in mChoose and tells the listener, and onDraw reads
 * mChoose to colour that slot. Lifting or cancelling the touch clears the pick.
 */
package custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条："#" 和 A 到 Z 自上而下排列，按下或滑过某个字母时通知监听者
 */
public class MyLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener mListener;
    /**
     * Index into LETTERS of the highlighted letter, or -1 while nothing is pressed.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLetterListView(Context context) {
        this(context, null);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 scaled pixels, so the letters follow the user's font size setting.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slot with its baseline three quarters down it; for example,
        // height 270 gives 10-pixel slots and puts 'A' at y 17.5.
        float singleHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3DAADF") : Color.GRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i + singleHeight * 0.75f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The cast truncates: with height 270, y 195 gives 19.5, so slot 19, 'S'; a y just
            // above the top truncates to 0, '#'.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            // The listener fires only when the slot changes, so sliding within one letter reports
            // it once.
            if (index >= 0 && index < LETTERS.length && index != mChoose) {
                mChoose = index;
                if (mListener != null) {
                    mListener.onTouchingLetterChanged(LETTERS[index]);
                }
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            invalidate();
        }
        // Always consumed so the view keeps receiving the move and up events.
        return true;
    }
}
