/*
 * An EditText with a clear mark at its right end. The mark is a right compound drawable, shown
 * only while there is text, and a touch released over it empties the field. onTextChanged keeps
 * the mark in step with the text, and the other compound drawables are left as they are.
 */
package com.evtetor.wdeg.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evtetor.wdeg.R;

public class CustomClearEdtitText extends AppCompatEditText {
    private Drawable mClear;

    public CustomClearEdtitText(Context context) {
        super(context);
        init();
    }

    public CustomClearEdtitText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomClearEdtitText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setCompoundDrawables draws with the drawable's own bounds, unlike the intrinsic-bounds
        // variant, so the bounds must be set here.
        mClear = ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_clear);
        mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
        // This shows the mark if the field already has text when it is built.
        updateClearMark();
    }

    /**
     * Also called by the super constructor, before mClear is set.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mClear != null) {
            updateClearMark();
        }
    }

    private void updateClearMark() {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? mClear : null, drawables[3]);
    }

    /**
     * A touch released on the mark (right of width - paddingRight - mark width) clears the text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still handles the touch, for the cursor and focus, and its result is
        // returned unchanged.
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() >= getWidth() - getPaddingRight() - mClear.getIntrinsicWidth()) {
            setText("");
        }
        return handled;
    }
}
