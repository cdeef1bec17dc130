package com.zalvabex.photokeypadlockscreen;

import android.content.DialogInterface;

final class DialogCallbacks$2 implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        callbacks.negativeAction.run();
    }

    final DialogCallbacks callbacks;

    DialogCallbacks$2(DialogCallbacks dialogcallbacks)
    {
        super();
        callbacks = dialogcallbacks;
    }
}
