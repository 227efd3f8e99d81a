package com.selrodor.live.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The answers of a question, one row each. A tap reports the answer's index in the array given to
 * setAnswers; the game then locks it and later shows the result.
 */
@Keep
public class AnswersView extends LinearLayout {

    /**
     * Called from a row's click with the answer's index, only while the view is not locked.
     */
    @Keep
    public interface OnAnswerViewListener {
        void onAnswerSelected(int answer);
    }

    /**
     * Padding is in dp and converted to pixels in setAnswers; text size is in sp and passed with
     * that unit.
     */
    private static final int ROW_PADDING_DP = 12;
    private static final int ROW_TEXT_SIZE_SP = 18;

    private static final int COLOR_CORRECT = 0xFF43A047;
    private static final int COLOR_INCORRECT = 0xFFE53935;

    /**
     * Background of the locked answer until showResult recolours it.
     */
    @ColorInt
    private int mSelectedColor = Color.LTGRAY;

    /**
     * Set by lockAnswer and by showResult, cleared only by setAnswers.
     */
    private boolean mLocked;

    @Nullable
    private OnAnswerViewListener mListener;

    public AnswersView(Context context) {
        this(context, null);
    }

    public AnswersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Keep
    public void setOnAnswerViewListener(@Nullable OnAnswerViewListener listener) {
        mListener = listener;
    }

    @Keep
    public void setSelectedColor(@ColorInt int color) {
        mSelectedColor = color;
    }

    /**
     * Replaces the rows and unlocks the view. Missing (null) answers get a hidden row, so row
     * index and answer index stay the same.
     */
    @Keep
    public void setAnswers(String[] answers) {
        removeAllViews();
        mLocked = false;
        // 12 dp at density 2.0 gives 24 px; the cast drops any fraction, so density 2.75 gives 33.
        final int padding = (int) (ROW_PADDING_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < answers.length; i++) {
            // Copied to a final local so each row's listener reports its own index.
            final int answer = i;
            final TextView row = new AppCompatTextView(getContext());
            row.setText(answers[i]);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, ROW_TEXT_SIZE_SP);
            row.setVisibility(answers[i] == null ? GONE : VISIBLE);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at tap time, so locking after the rows exist still blocks later
                    // taps.
                    if (!mLocked && mListener != null) {
                        mListener.onAnswerSelected(answer);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Marks the answer as chosen; further taps are ignored until the next setAnswers.
     */
    @Keep
    public void lockAnswer(int answer) {
        mLocked = true;
        // answer must be an index of an existing row; getChildAt gives null outside that range and
        // this line then throws.
        getChildAt(answer).setBackgroundColor(mSelectedColor);
    }

    /**
     * Colors the correct answer, and the selected one too when it is wrong. The selected index
     * may be -1 (none).
     */
    @Keep
    public void showResult(int selected, int correct) {
        mLocked = true;
        // With -1, or a selected equal to correct, only the correct row is coloured.
        if (selected >= 0 && selected != correct) {
            getChildAt(selected).setBackgroundColor(COLOR_INCORRECT);
        }
        // correct must be an index of an existing row.
        getChildAt(correct).setBackgroundColor(COLOR_CORRECT);
    }
}
