package com.zalvabex.photokeypadlockscreen;

public final class DialogCallbacks
{
    public Runnable negativeAction;
    public Runnable positiveAction;
    
    {
        negativeAction = null;
        positiveAction = null;
    }
}
