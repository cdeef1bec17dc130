/*
 * Shows the pattern view with this activity as its listener, saves the first pattern the finger
 * finishes (even a single cell) as JSON through ObjectStore, then closes.
 */
package com.zalvabex.photokeypadlockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

/**
 * Where the user draws a new lock pattern; LockOldPasswordActivity later checks it.
 */
public class LockScreenEditActivity extends Activity implements LockPatternView.LockPatternListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_passwords);
        setTitle(R.string.edit_title);
        ((LockPatternView) findViewById(R.id.patternss)).setOnPatternListener(this);
    }

    @Override
    public final void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        PatternHolder holder = new PatternHolder();
        // The view hands over its own copy of the list, so it can be stored as it is.
        holder.cells = pattern;
        ObjectStore.getInstance(this, PrefKeys.patternKeyName).putObject(PrefKeys.patternValueName, holder);
        Toast.makeText(this, R.string.pattern_saved, Toast.LENGTH_SHORT).show();
        // The screen closes after one lift, with no second drawing to confirm the pattern.
        finish();
    }

    /**
     * Only the finished pattern matters here, so progress, clearing and cancelling need no
     * handling.
     */
    @Override
    public final void onPatternStarted(List<LockPatternView.PatternCell> pattern) {
    }

    @Override
    public final void onPatternCleared() {
    }

    @Override
    public final void onPatternReset() {
    }
}
