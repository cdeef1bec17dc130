package com.zalvabex.photokeypadlockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;

import com.zalvabex.photokeypadlockscreen.receiver.ReceiverUnLockScreen;

/**
 * The lock service: while it runs, screen on and screen off (which reach only receivers
 * registered in code) go to ReceiverUnLockScreen.
 */
public class MainService extends Service {
	private BroadcastReceiver screenReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		screenReceiver = ReceiverUnLockScreen.registerForScreen(this);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}
}
