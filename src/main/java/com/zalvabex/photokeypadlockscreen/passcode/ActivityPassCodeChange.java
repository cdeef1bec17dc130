/*
 * Lets the user replace the saved passcode after proving they know the current one. A tap on OK
 * checks the old entry with ActivityPassCodeNew.isPasscode. On success it stores the hash of the
 * new entry under "password" in MY_PREFS, the same file and key that ActivityPassCodeNew writes
 * and that isPasscode reads.
 */
package com.zalvabex.photokeypadlockscreen.passcode;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvabex.photokeypadlockscreen.R;

public class ActivityPassCodeChange extends Activity
{
    private SharedPreferences prefs;
    int prefsMode = Context.MODE_PRIVATE;
    public static String prefsName = "MY_PREFS";

    EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    Button okButton;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_change_passcode);

        // Set input boxes
        oldPasswordInput = (EditText) findViewById(R.id.passwordold);
        newPasswordInput = (EditText) findViewById(R.id.passwordnew);
        confirmPasswordInput = (EditText) findViewById(R.id.passwordnewconfirm);

        okButton = (Button) findViewById(R.id.ok);

        okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // prefs is fetched on each tap. isPasscode below may add a salt to this same file
                // first, and hashing the new passcode later reuses that salt.
                prefs = getSharedPreferences(prefsName, prefsMode);

                String oldPass = oldPasswordInput.getText().toString();
                String confirmPass = confirmPasswordInput.getText().toString();
                String newPass = newPasswordInput.getText().toString();
                boolean oldPasswordCorrect = ActivityPassCodeNew.isPasscode(ActivityPassCodeChange.this, oldPass);

                // A wrong old passcode only shows the toast, and the three fields keep their text.
                if (!oldPasswordCorrect)
                {
                    Toast toast = Toast.makeText(ActivityPassCodeChange.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT);
                    toast.show();
                }
                else
                {
                    // matches("") is a whole-string regex match, so it is true only for the empty
                    // string; the new passcode must be non-empty and typed the same way twice.
                    if (newPass.equals(confirmPass) && oldPasswordCorrect && !newPass.matches(""))
                    {
                        Editor editor = prefs.edit();
                        editor.putString("password", ActivityPassCodeNew.hashPasscode(ActivityPassCodeChange.this, newPass));
                        editor.commit();
                        // Result code 15 with no data goes to any caller that started this screen
                        // for a result.
                        setResult(15, null);
                        finish();
                    }
                    else
                    {

                        // A mismatch or an empty new passcode clears all three fields, so the old
                        // passcode must be typed again as well.
                        Toast toast = Toast.makeText(ActivityPassCodeChange.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT);
                        toast.show();
                        oldPasswordInput.setText("");
                        newPasswordInput.setText("");
                        confirmPasswordInput.setText("");
                    }
                }
            }
        });
    }
}
