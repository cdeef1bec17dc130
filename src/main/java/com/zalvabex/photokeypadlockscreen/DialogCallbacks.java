package com.zalvabex.photokeypadlockscreen;

import android.content.DialogInterface;

public final class DialogCallbacks
{
    public Runnable negativeAction;
    public Runnable positiveAction;
    
    {
        negativeAction = null;
        positiveAction = null;
    }

    public final class DialogPositive implements android.content.DialogInterface.OnClickListener
    {

        public final void onClick(DialogInterface dialoginterface, int i)
        {
            callbacks.positiveAction.run();
        }

        final DialogCallbacks callbacks;

        DialogPositive()
        {
            super();
            callbacks = DialogCallbacks.this;
        }
    }

    public final class DialogNegative implements android.content.DialogInterface.OnClickListener
    {

        public final void onClick(DialogInterface dialoginterface, int i)
        {
            callbacks.negativeAction.run();
        }

        final DialogCallbacks callbacks;

        DialogNegative()
        {
            super();
            callbacks = DialogCallbacks.this;
        }
    }
}
