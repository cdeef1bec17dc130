/*
 * Creates the first passcode and holds the hashing that every passcode check shares. The screen
 * saves a salted hash of a passcode typed twice, restarts MainService, sets service_enabled in two
 * preference files and opens MainPreferenceActivity. hashPasscode makes the salt on first use, and
 * isPasscode compares a fresh hash with the stored one. ActivityPassCodeChange and
 * UnlockPassCodeIMGActivity go through these two static methods instead of reading "password"
 * themselves.
 */
package com.zalvabex.photokeypadlockscreen.passcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvabex.photokeypadlockscreen.MainPreferenceActivity;
import com.zalvabex.photokeypadlockscreen.MainService;
import com.zalvabex.photokeypadlockscreen.R;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class ActivityPassCodeNew extends Activity
{
    private SharedPreferences prefs;

    int prefsMode = Context.MODE_PRIVATE;
    public static String prefsName = "MY_PREFS";
    /**
     * Same file name that MyOutgoingCallHandler opens to read "current_state".
     */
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

                // Nothing is written unless both entries match and are non-empty; matches("") is
                // true only for "".
                if (pass.equals(confirmPass) && !pass.matches(""))
                {
                    // Save the password hashed, never in plain
                    editor.putString("password", hashPasscode(ActivityPassCodeNew.this, pass));
                    editor.commit();

                    // The hash is committed before the service is stopped and started again, so
                    // the new passcode is already stored when the service starts.
                    stopService(new Intent(ActivityPassCodeNew.this, MainService.class));
                    startService(new Intent(ActivityPassCodeNew.this, MainService.class));

                    // service_enabled is set to true both in this named file and in the app's
                    // default preferences, and each file is committed on its own.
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
                    // CLEAR_TOP closes any activities above an existing MainPreferenceActivity in
                    // the task instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    // Passwords are different or empty, so try again
                    Toast toast = Toast.makeText(ActivityPassCodeNew.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the screen without saving anything.
        finish();
    }

    /**
     * The passcode as MY_PREFS keeps it: a salted PBKDF2 hash. A passcode kept in plain
     * before the salt was made is hashed in its place, in the same commit as the salt.
     */
    public static String hashPasscode(Context context, String pass)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The salt is kept as Base64 without line breaks, so 16 random bytes become a 24-character
        // string. An empty value means no salt has been made yet.
        String salt = prefs.getString("password_salt", "");
        if (salt.equals(""))
        {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
            Editor editor = prefs.edit().putString("password_salt", salt);
            // A "password" value found before any salt exists is taken as plain text. It is
            // replaced by its hash in the same commit as the new salt, so the two keys are never
            // written separately.
            String plain = prefs.getString("password", "");
            if (!plain.equals(""))
            {
                editor.putString("password", hash(plain, salt));
            }
            editor.commit();
        }
        // Every later call reads the stored salt, so the same passcode keeps hashing to the same
        // string and can be compared with the stored one.
        return hash(pass, salt);
    }

    private static String hash(String pass, String salt)
    {
        try
        {
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key gives 32 bytes, which
            // Base64 without wrapping turns into 44 characters.
            PBEKeySpec spec = new PBEKeySpec(pass.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        }
        catch (GeneralSecurityException e)
        {
            // The checked exception is rethrown unchecked, so callers need no try block, and a
            // failure here ends the calling code.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the entered digits are the saved passcode. Hashing comes first, so that a
     * passcode kept in plain is hashed before it is read.
     */
    public static boolean isPasscode(Context context, String entered)
    {
        // If no passcode is stored, getString returns "" while every hash has 44 characters, so
        // the check is false for any entry, including an empty one.
        String hash = hashPasscode(context, entered);
        return hash.equals(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("password", ""));
    }
}
