/*
 * Turns touches into an ordered list of distinct cells in a 3x3 grid and draws the grid with a
 * path joining them. onTouchEvent feeds each touch point, including batched historical ones, to
 * addCellAt, which maps the point to a cell and appends it if it is new. Every change invalidates
 * the view, so onDraw repaints from the shared pattern list. The listener receives lists only as
 * copies, so it can keep what it gets while the view goes on changing its own list. The finished
 * pattern stays on screen after the finger lifts, until the next touch clears it.
 */
package com.zalvabex.photokeypadlockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of cells: the finger draws a pattern through them, and lifting it reports the pattern.
 */
public class LockPatternView extends View {

    /**
     * Row and column are each 0 to 2 as computed by addCellAt; only code in this package can
     * create a cell.
     */
    public static final class PatternCell {
        private final int row;
        private final int column;

        PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public interface LockPatternListener {
        /** The pattern so far, each time a cell joins it. */
        void onPatternStarted(List<PatternCell> pattern);

        /** A new touch has cleared the last pattern. */
        void onPatternCleared();

        /** The finger is lifted: the pattern is complete. */
        void onPatternDetected(List<PatternCell> pattern);

        /** The touch was cancelled and the pattern dropped. */
        void onPatternReset();
    }

    public enum DisplayColor {
        RED(Color.RED), ORANGE(0xffff8800), YELLOW(Color.YELLOW), GREEN(Color.GREEN);

        final int color;

        DisplayColor(int color) {
            this.color = color;
        }
    }

    /**
     * Cells in the order the finger reached them, with no cell twice; the touch handling and
     * onDraw share this list.
     */
    private final List<PatternCell> pattern = new ArrayList<PatternCell>();
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LockPatternListener listener;
    private boolean tactileFeedbackEnabled = true;
    /**
     * onDraw reads both fields, so change them through the setters, which invalidate; otherwise
     * the screen keeps its old look.
     */
    boolean inStealthMode;
    DisplayColor displayColor;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellPaint.setColor(Color.WHITE);
        cellPaint.setStyle(Paint.Style.STROKE);
        // These stroke widths are raw pixels and are not scaled by screen density.
        cellPaint.setStrokeWidth(3);
        pathPaint.setStrokeWidth(12);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        // Going through setDisplayColor gives pathPaint its colour; without this the path would
        // use Paint's default black.
        setDisplayColor(DisplayColor.RED);
    }

    public void setOnPatternListener(LockPatternListener listener) {
        this.listener = listener;
    }

    /** In stealth mode the path is not drawn. */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayColor(DisplayColor displayColor) {
        this.displayColor = displayColor;
        // A null colour throws a NullPointerException here, before invalidate runs.
        pathPaint.setColor(displayColor.color);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a fresh pattern, and the listener hears onPatternCleared
                // before onPatternStarted for the first cell.
                pattern.clear();
                invalidate();
                if (listener != null) listener.onPatternCleared();
                addCellAt(event.getX(), event.getY());
                // Returning true claims the gesture, so the later MOVE and UP events come to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A MOVE event batches the points since the previous one; checking each point
                // catches cells that a fast swipe passes through between events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // A lift that hit no cell reports nothing. The pattern is not cleared here, so it
                // stays drawn.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pattern.clear();
                invalidate();
                if (listener != null) listener.onPatternReset();
                return true;
        }
        return false;
    }

    private void addCellAt(float x, float y) {
        // Example: in a view 300 px high, y = 250 gives 750 / 300 = 2.5, truncated to row 2, while
        // y = 300 gives 3 and is dropped below.
        int row = (int) (y * 3 / getHeight());
        int column = (int) (x * 3 / getWidth());
        // The cast truncates toward zero, so a point just left of or above the view would map to
        // cell 0; the sign checks drop it. A row or column of 3 or more means the point is past
        // the bottom or right edge.
        if (x < 0 || y < 0 || row > 2 || column > 2) return;
        // A cell already in the pattern is skipped, so crossing it again adds nothing and fires no
        // callback; the pattern therefore holds at most 9 cells.
        for (PatternCell cell : pattern) {
            if (cell.row == row && cell.column == column) return;
        }
        pattern.add(new PatternCell(row, column));
        if (tactileFeedbackEnabled) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        invalidate();
        if (listener != null) listener.onPatternStarted(new ArrayList<PatternCell>(pattern));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Example: a 300x300 view has 100 px cells, with circles of radius 25 centred at 50, 150
        // and 250.
        float radius = Math.min(cellWidth, cellHeight) / 4;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, radius, cellPaint);
            }
        }
        // In stealth mode the empty circles are still drawn.
        if (inStealthMode) return;
        // Starting at 1 joins each cell to the one before it, so a single-cell pattern draws no
        // line.
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell from = pattern.get(i - 1);
            PatternCell to = pattern.get(i);
            canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                    (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, pathPaint);
        }
    }
}
