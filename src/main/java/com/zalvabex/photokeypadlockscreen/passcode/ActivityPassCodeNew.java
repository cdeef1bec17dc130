package com.zalvabex.photokeypadlockscreen.passcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvabex.photokeypadlockscreen.MainPreferenceActivity;
import com.zalvabex.photokeypadlockscreen.MainService;
import com.zalvabex.photokeypadlockscreen.R;

public class ActivityPassCodeNew extends Activity
{
    private SharedPreferences prefs;

    int prefsMode = Context.MODE_PRIVATE;
    public static String prefsName = "MY_PREFS";
    public static String prefsFileName = "com.securesolution.app.lockscreen_preferences";

    EditText passwordInput, confirmInput;
    Button okButton;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_passcode);

        passwordInput = (EditText) findViewById(R.id.password);
        confirmInput = (EditText) findViewById(R.id.passwordconfirm);

        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefs = getSharedPreferences(prefsName, prefsMode);
                Editor editor = prefs.edit();

                String pass = passwordInput.getText().toString();
                String confirmPass = confirmInput.getText().toString();

                if (pass.equals(confirmPass))
                {
                    // Save password in plain, oh oh!
                    editor.putString("password", pass);
                    editor.commit();

                    stopService(new Intent(ActivityPassCodeNew.this, MainService.class));
                    startService(new Intent(new Intent(ActivityPassCodeNew.this, MainService.class)));

                    prefs = getSharedPreferences(prefsFileName, prefsMode);
                    editor = prefs.edit();
                    editor.putBoolean("service_enabled", true);
                    editor.commit();

                    SharedPreferences prefsPrefs = PreferenceManager.getDefaultSharedPreferences(ActivityPassCodeNew.this);
                    editor = prefsPrefs.edit();
                    editor.putBoolean("service_enabled", true);
                    editor.commit();

                    Intent intent = new Intent(ActivityPassCodeNew.this, MainPreferenceActivity.class);
                    intent.putExtra("show_ads", "show_ads");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    // Passwords are different, so try again
                    Toast toast = Toast.makeText(ActivityPassCodeNew.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }
}
