package com.zalvabex.photokeypadlockscreen;

/**
 * Where the lock pattern is saved: the preferences file and the key in it.
 */
public final class PrefKeys {
    public static final String patternKeyName = "lock_pattern";
    public static final String patternValueName = "saved_pattern";
}
