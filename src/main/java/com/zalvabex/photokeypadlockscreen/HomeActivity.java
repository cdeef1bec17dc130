/*
 * Acts as an entry point that never stays open. With any non-null "turn_off" extra, it locks the
 * device at once through DevicePolicyManager, vibrates for 50 ms and sends the user to the home
 * screen. Without that extra, it opens MainPreferenceActivity. Either way it finishes itself.
 */
package com.zalvabex.photokeypadlockscreen;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

public class HomeActivity extends Activity{
	DevicePolicyManager devicePolicyManager;
	String turnOffExtra;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		turnOffExtra = getIntent().getStringExtra("turn_off");
		if (turnOffExtra != null) {
			devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			// lockNow works only while this app is an active device administrator.
			devicePolicyManager.lockNow(); // lock screen instantly
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(50);
			
			Intent startMain = new Intent(Intent.ACTION_MAIN);
		    startMain.addCategory(Intent.CATEGORY_HOME);
		    startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(startMain); // Thoat ve luon Home man hinh chinh
			this.finish();
		} else {
			Intent i = new Intent(this, MainPreferenceActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);
	        this.finish();
		}
	}
}
