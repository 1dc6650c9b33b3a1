/*
 * Edit text that reports the back key to an optional listener before the input method handles it,
 * then leaves normal handling unchanged by always returning the parent's answer.
 */
package com.dalbelix.saffron.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalbelix.saffron.interfaces.EditTextBackPressedListener;

/**
 * A search box that tells its listener when back is pressed while it has the keyboard.
 */
public class CustomSearchEditText extends AppCompatEditText {

    private EditTextBackPressedListener backPressedListener;

    public CustomSearchEditText(Context context) {
        super(context);
    }

    public CustomSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns the callback off.
     */
    public void setThisBackPressedListener(EditTextBackPressedListener listener) {
        backPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back fires, so one press calls the listener once rather than for both
        // the down and the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backPressedListener != null) {
            backPressedListener.editTextBackButtonPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
