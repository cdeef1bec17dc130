/*
 * Adapts two Runnables to dialog click listeners: DialogPositive runs positiveAction and
 * DialogNegative runs negativeAction. Each reads its field only at click time, so the actions may
 * be assigned after the listeners are created.
 */
package com.zalvabex.photokeypadlockscreen;

import android.content.DialogInterface;

public final class DialogCallbacks
{
    public Runnable negativeAction;
    public Runnable positiveAction;
    
    {
        // Both actions start null, so each must be set before its button is clicked, or run()
        // throws NullPointerException.
        negativeAction = null;
        positiveAction = null;
    }

    public final class DialogPositive implements android.content.DialogInterface.OnClickListener
    {

        public final void onClick(DialogInterface dialog, int which)
        {
            positiveAction.run();
        }
    }

    public final class DialogNegative implements android.content.DialogInterface.OnClickListener
    {

        public final void onClick(DialogInterface dialog, int which)
        {
            negativeAction.run();
        }
    }
}
