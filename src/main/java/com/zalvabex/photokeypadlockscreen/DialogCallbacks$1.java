package com.zalvabex.photokeypadlockscreen;

import android.content.DialogInterface;

final class DialogCallbacks$1 implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        callbacks.positiveAction.run();
    }

    final DialogCallbacks callbacks;

    DialogCallbacks$1(DialogCallbacks dialogcallbacks)
    {
        super();
        callbacks = dialogcallbacks;
    }
}
