/*
 * An EditText that reports itself as not a text editor, so the input method framework does not
 * bring up the soft keyboard for it when it gets focus.
 */
package com.zalvabex.photokeypadlockscreen.passcode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextNoKeyBoard extends EditText
{

    public EditTextNoKeyBoard(Context context)
    {
        super(context);
    }

    public EditTextNoKeyBoard(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public EditTextNoKeyBoard(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        return false;
    }
}
