/*
 * Records phone-call activity in the shared lock preferences and brings the passcode screen back
 * after a call ends. Each broadcast writes whether a call is active to "incomming_state" and the
 * time of day in seconds to "incomming_recent". When the phone returns to idle and "current_state"
 * is "lock", it starts UnlockPassCodeActivity.
 */
package com.zalvabex.photokeypadlockscreen.passcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.telephony.TelephonyManager;

import java.util.Calendar;

public class MyOutgoingCallHandler extends BroadcastReceiver
{
    private SharedPreferences prefs;

    int prefsMode = Context.MODE_PRIVATE;
    public static String prefsName = "com.securesolution.app.lockscreen" + "_preferences";

    Boolean inCall;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        prefs = context.getSharedPreferences(prefsName, prefsMode);

        // An outgoing-call broadcast carries no EXTRA_STATE, so state can be null. That case is
        // matched by action first, so state is compared only for the other broadcasts.
        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        Calendar mCal = Calendar.getInstance();
        int hour = mCal.get(Calendar.HOUR);
        int minute = mCal.get(Calendar.MINUTE);
        int second = mCal.get(Calendar.SECOND);
        // Calendar.HOUR is the 12-hour field, so the value runs from 0 to 43199. For example,
        // 3:25:10 in the afternoon gives 3*3600 + 25*60 + 10 = 12310.
        int totalSeconds = hour * 60 * 60 + minute * 60 + second;

        Editor editor = prefs.edit();

        // Outgoing, ringing and offhook all store true; only idle stores false.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
        { // if the outgoing call
            inCall = true;
            editor.putBoolean("incomming_state", inCall);
            editor.putInt("incomming_recent", totalSeconds);
            editor.commit();
        } 
        else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
        { // if the call is incomming
            inCall = true;
            editor.putBoolean("incomming_state", inCall);
            editor.putInt("incomming_recent", totalSeconds);
            editor.commit();
        } 
        else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
        { // if offhook
            inCall = true;
            editor.putBoolean("incomming_state", inCall);
            editor.putInt("incomming_recent", totalSeconds);
            editor.commit();
        } 
        else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
        { // if idle
            inCall = false;
            editor.putBoolean("incomming_state", inCall);
            editor.putInt("incomming_recent", totalSeconds);
            editor.commit();

            String curState = prefs.getString("current_state", "");
            if (curState.equals("lock"))
            {
                // NEW_TASK is required to start an activity from a receiver's context, which has
                // no task of its own. CLEAR_TOP drops anything stacked above an existing instance.
                Intent passIntent = new Intent(context, UnlockPassCodeActivity.class);
                passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(passIntent);
            }
        }
    }
}
