/*
 * Keeps a two-column table of label and value rows for the video views, and computes picture sizes
 * that keep an aspect ratio inside a box. Rows are created on demand and then rewritten in place.
 */
package com.view;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/** Fills the information table (HUD) a video view was given: one "label value" row per line. */
final class InfoHud {

    private InfoHud() {
    }

    /** Sets row {@code row} to the label and the value, adding rows as needed. */
    static void setRow(TableLayout table, int row, String label, String value) {
        if (table == null) {
            return;
        }
        // Missing rows up to the index are appended, each holding a label view and then a value
        // view. Row 2 in an empty table makes three rows, and the casts below rely on this layout.
        while (table.getChildCount() <= row) {
            TableRow tableRow = new TableRow(table.getContext());
            tableRow.addView(new TextView(table.getContext()));
            tableRow.addView(new TextView(table.getContext()));
            table.addView(tableRow);
        }
        TableRow tableRow = (TableRow) table.getChildAt(row);
        ((TextView) tableRow.getChildAt(0)).setText(label);
        ((TextView) tableRow.getChildAt(1)).setText(value);
    }

    /** The largest width x height of the given ratio that fits in the given box. */
    static int[] fit(int width, int height, float ratio) {
        // If the box is too wide for the ratio, the height is kept: 1920x1080 at 4:3 gives
        // 1440x1080, while 1000x1000 at 16:9 keeps the width and gives 1000x562.
        if (width > height * ratio) {
            return new int[]{(int) (height * ratio), height};
        }
        return new int[]{width, (int) (width / ratio)};
    }
}
