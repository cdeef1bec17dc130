/*
 * Wraps a list of pattern cells, reachable both as a public field and through getCells().
 */
package com.zalvabex.photokeypadlockscreen;

import java.util.List;

public class PatternHolder {
	public List<LockPatternView.PatternCell> cells;
	public final List<LockPatternView.PatternCell> getCells(){
		return cells;
	}
	
}
