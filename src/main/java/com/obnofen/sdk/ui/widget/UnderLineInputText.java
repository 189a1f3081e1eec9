/*
 * The constructor turns a plain EditText into a fixed-length code field. A TextWatcher then
 * redraws and notifies the listener on every edit, onSelectionChanged pins the caret to the end,
 * and onDraw paints six slots from the current text. The text itself is the single state all of
 * these read.
 */
package com.obnofen.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Input for the 6-digit SMS code: one slot per digit, each drawn as the digit above an underline.
 * It is an EditText (number keyboard, at most 6 digits, caret always at the end), so the code can
 * also be set with setText. Every change is reported to the listener; isComplete is true once all
 * 6 digits are entered. setText("") clears it, so the next complete entry is reported again.
 */
public class UnderLineInputText extends EditText {

    /**
     * Drives the length filter, the completeness test and the slot count together, so changing it
     * changes all three.
     */
    private static final int CODE_LENGTH = 6;

    public interface OnTextChangeListener {
        void onTextChange(String text, boolean isComplete);
    }

    private OnTextChangeListener onTextChangeListener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    /** False while EditText's constructor runs, before this class is set up. */
    private boolean initialized;

    public UnderLineInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter truncates longer input, so pasting seven digits keeps only the first six
        // and the listener then sees a complete code.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setCursorVisible(false);
        // Removing the background drops the platform underline, leaving only the slot lines drawn
        // in onDraw.
        setBackground(null);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Line thickness is 2 dp; at density 3 that is 6 pixels.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws on every change because onDraw, not EditText, shows the digits.
                invalidate();
                if (onTextChangeListener != null) {
                    String text = s.toString();
                    // isComplete compares only the length, so typing the sixth digit reports true
                    // and deleting one afterwards reports false again.
                    onTextChangeListener.onTextChange(text, text.length() == CODE_LENGTH);
                }
            }
        });
        // Set last, so selection changes fired by the setup calls above are not corrected.
        initialized = true;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }

    /**
     * Keeps the caret at the end, so digits are only added or removed at the end.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // During construction length() and setSelection would run before setup, so correction
        // waits until initialized is set.
        if (!initialized) {
            return;
        }
        int length = length();
        if (selStart != length || selEnd != length) {
            // Any tap or drag that moves the caret or selects a range is undone here, so edits
            // always happen at the end of the code.
            setSelection(length);
        }
    }

    /**
     * Shows the number keyboard when the view gains focus (for example after requestFocus).
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // Posted so the keyboard request runs after the focus change has completed.
            post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(UnderLineInputText.this, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }

    /**
     * Draws the slots instead of the EditText's own text: filled slots in the text colour, empty
     * ones in the hint colour.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText() == null ? "" : getText().toString();
        int left = getPaddingLeft();
        int contentWidth = getWidth() - left - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        if (contentWidth <= 0) {
            return;
        }
        // With 600 px of content each slot is 100 px wide and the gap 20 px, so slot i's line runs
        // from i*100+10 to i*100+90.
        float slotWidth = contentWidth / (float) CODE_LENGTH;
        float gap = slotWidth * 0.2f;
        float lineY = bottom - linePaint.getStrokeWidth() / 2;

        textPaint.setTextSize(getTextSize());
        textPaint.setColor(getCurrentTextColor());
        for (int i = 0; i < CODE_LENGTH; i++) {
            float slotLeft = left + i * slotWidth;
            boolean filled = i < text.length();
            linePaint.setColor(filled ? getCurrentTextColor() : getCurrentHintTextColor());
            canvas.drawLine(slotLeft + gap / 2, lineY, slotLeft + slotWidth - gap / 2, lineY, linePaint);
            if (filled) {
                String digit = text.substring(i, i + 1);
                textPaint.getTextBounds(digit, 0, 1, textBounds);
                // centerY is midway between the top padding and the line; subtracting the glyph
                // bounds' centre (negative, since it lies above the baseline) puts the digit's
                // middle there.
                float centerY = (getPaddingTop() + lineY) / 2;
                canvas.drawText(digit, slotLeft + slotWidth / 2, centerY - textBounds.exactCenterY(), textPaint);
            }
        }
    }

}
