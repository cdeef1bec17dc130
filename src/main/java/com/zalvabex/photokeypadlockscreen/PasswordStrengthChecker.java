/*
 * Maps a pattern's cell count to a strength band, ignoring which cells it uses and their order.
 */
package com.zalvabex.photokeypadlockscreen;

import java.util.List;

/**
 * Rates a lock pattern by the number of cells it crosses.
 */
public class PasswordStrengthChecker {

    public enum PatternStrength {
        WEAK, AVERAGE, GOOD, EXCELLENT
    }

    /**
     * Bands: 0 to 3 cells is WEAK, 4 to 5 AVERAGE, 6 to 7 GOOD, 8 or more EXCELLENT; for example,
     * 5 cells fails cells < 4 but passes cells < 6, so AVERAGE.
     */
    public static PatternStrength evaluate(List<LockPatternView.PatternCell> pattern) {
        int cells = pattern.size();
        if (cells < 4) {
            return PatternStrength.WEAK;
        } else if (cells < 6) {
            return PatternStrength.AVERAGE;
        } else if (cells < 8) {
            return PatternStrength.GOOD;
        }
        return PatternStrength.EXCELLENT;
    }
}
