/*
 * Asks the user to redraw their saved pattern before opening LockScreenEditActivity. While the
 * pattern is drawn, its strength from PasswordStrengthChecker sets the line colour. When drawing
 * ends, the cells are compared in order with the pattern kept in ObjectStore: a match opens the
 * editor, and a mismatch shows an error text. A screen broadcast receiver is registered in
 * onCreate and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.zalvabex.photokeypadlockscreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalvabex.photokeypadlockscreen.receiver.ReceiverUnLockScreen;

import gueei.binding.Binder;
import gueei.binding.Observable;

import java.util.List;

public class LockOldPasswordActivity extends Activity implements LockPatternView.LockPatternListener {
	private PasswordStrengthChecker patternChecker;
	private LockPatternView patternView;
	private TextView resultText;
	private SharedPreferences preferences;
	BroadcastReceiver screenReceiver;
	/**
	 * Holds the system wallpaper for the data-bound layout; it is set before Binder binds the
	 * layout.
	 */
	public Observable<Drawable> wallpaperDrawable = new Observable<Drawable>(Drawable.class); 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CHAY VAO","LockOldPasswordActivity");
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
        wallpaperDrawable.set(myWallpaperManager.getFastDrawable());
        Binder.setAndBindContentView(this, R.layout.main_passwords, this);
        setTitle(R.string.old_title);

        patternView = (LockPatternView) findViewById(R.id.patternss);
        resultText = (TextView) findViewById(R.id.resultss);

        patternChecker = new PasswordStrengthChecker();

        patternView.setOnPatternListener(this);
       
        // Puts the view and the result text into their starting state: red colour and an empty
        // message.
        onPatternReset();
        screenReceiver = ReceiverUnLockScreen.registerForScreen(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Both preferences default to true and are written back, so after the first resume both
        // keys exist in storage; stealth mode is the inverse of displayPattern.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean displayPatternValue = preferences.getBoolean("displayPattern", true);
        patternView.setInStealthMode(!displayPatternValue);
        preferences.edit().putBoolean("displayPattern", displayPatternValue).commit();

        boolean tactileFeedbackValue = preferences.getBoolean("tactileFeedback", true);
        patternView.setTactileFeedbackEnabled(tactileFeedbackValue);
        preferences.edit().putBoolean("tactileFeedback", tactileFeedbackValue).commit();
    }

    @Override
    public final void onPatternCleared() {
        resultText.setText("");
    }

    @Override
    public final void onPatternStarted(List<LockPatternView.PatternCell> pattern) {
        updatePatternStrength(pattern);
    }
    
    @Override
    public final void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
    	updatePatternStrength(pattern);
    	// With no saved pattern, the drawn one is ignored: no error appears and nothing opens.
    	if(loadSavedPattern(getApplicationContext()) != null){
    		List<LockPatternView.PatternCell> savedPattern = loadSavedPattern(getApplicationContext());
    		boolean checker;
    		//Check pattern size. If different , pattern will be different
    		if (pattern.size() != savedPattern.size()) {
    			checker = false;
            } else {
                //Check individual cell coordinates
                checker = true;
                // Cells must match in the same order: saved (0,0),(0,1),(1,1) against drawn
                // (0,0),(0,1),(1,2) fails at index 2, and the same three cells drawn in another
                // order also fail.
                for (int index = 0; index<savedPattern.size(); index++){
                	LockPatternView.PatternCell savedCell = savedPattern.get(index);
                    LockPatternView.PatternCell selectedCell = pattern.get(index);
                    int savedCellRow = savedCell.getRow();
                    int savedCellColumn = savedCell.getColumn();
                    int selectedCellRow = selectedCell.getRow();
                    int selectedCellColumn = selectedCell.getColumn();
					if (savedCellRow != selectedCellRow || savedCellColumn != selectedCellColumn) {
						checker = false;
						break;
					}
				}
            }
    		if (checker) {
    			// This activity is not finished here, so leaving the editor returns to it.
    			Intent i = new Intent(this, LockScreenEditActivity.class);
    			startActivity(i);
    		} else {
    			resultText.setVisibility(View.VISIBLE);
    			resultText.setText(R.string.error_password);
    		}
    	}
    	
    }

    @Override
    public final void onPatternReset() {
        resultText.setText("");
        patternView.setDisplayColor(LockPatternView.DisplayColor.RED);
        // Resource id 0 removes any background from the result text.
        resultText.setBackgroundResource(0);
    }

    private void updatePatternStrength(List<LockPatternView.PatternCell> pattern) {
        final PasswordStrengthChecker.PatternStrength patternStrength = PasswordStrengthChecker.evaluate(pattern);
        // Weak patterns show red, average orange, good yellow and excellent green.
        LockPatternView.DisplayColor color = null;

        switch (patternStrength) {
            case WEAK: color = LockPatternView.DisplayColor.RED; break;
            case AVERAGE: color = LockPatternView.DisplayColor.ORANGE; break;
            case GOOD: color = LockPatternView.DisplayColor.YELLOW; break;
            case EXCELLENT: color = LockPatternView.DisplayColor.GREEN; break;
        }

        patternView.setDisplayColor(color);
    }
    
    @Override
    public void onBackPressed(){
       	// Back opens MainPreferenceActivity instead of running the default back behaviour, and
       	// this activity is not finished.
       	Intent i = new Intent(this, MainPreferenceActivity.class);
       	startActivity(i);
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    @Override
    public void onDestroy(){
    	// Pairs with the registration in onCreate, removing the receiver before the activity is
    	// torn down.
    	unregisterReceiver(screenReceiver);
    	super.onDestroy();
    }
    /**
     * Reads the pattern stored under the PrefKeys names and returns null when none has been saved,
     * which onPatternDetected checks before comparing.
     */
    static List<LockPatternView.PatternCell> loadSavedPattern(Context context) {
        ObjectStore patternStore = ObjectStore.getInstance(context, PrefKeys.patternKeyName);
        final PatternHolder pattern = patternStore.getObject(PrefKeys.patternValueName, PatternHolder.class);
        return pattern == null ? null : pattern.getCells();
    }
}
