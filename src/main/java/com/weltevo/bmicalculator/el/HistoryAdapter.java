/*
 * Fills each row of a history list from a cursor of weight entries. A row shows a running number,
 * the time and day, the weight in kg or lb, and the change from the following cursor row, coloured
 * by its sign. newView inflates the row layout and bindView fills it. A delete button opens an
 * inline confirm panel, and confirming hands the entry id and cursor position to the activity's
 * controller, which is also asked for the page offset.
 */
package com.weltevo.bmicalculator.el;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltevo.bmicalculator.MainActivity;
import com.weltevo.bmicalculator.R;
import com.weltevo.bmicalculator.helpers.UnitConverter;

public class HistoryAdapter extends CursorAdapter {

    private int gainColor = Color.parseColor("#CD3B3B"); // red
    private int lossColor = Color.parseColor("#4EA771"); // green
    private int unchangedColor = Color.parseColor("#7F7F7F"); // grey
    private MainActivity activity;

    public HistoryAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        // The cast throws ClassCastException unless the context is a MainActivity; every bind
        // reads its controller and settings.
        this.activity = (MainActivity)context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Captured before moveToNext below moves the cursor, and final so the click listeners keep
        // this row's values.
        final int position = cursor.getPosition();
        final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        long date = cursor.getLong(cursor.getColumnIndexOrThrow("date_"));
        float weight = cursor.getFloat(cursor.getColumnIndexOrThrow("weight_"));
        // Read now because the cursor is moved later in this method.
        final boolean isLast = cursor.isLast();

        TextView row_id = view.findViewById(R.id.id_history_row);
        TextView row_date = view.findViewById(R.id.date_history_row);
        TextView row_date2 = view.findViewById(R.id.date_history_row2);
        TextView row_weight = view.findViewById(R.id.weight_history_row);
        TextView row_diff = view.findViewById(R.id.difference_history_row);
        TextView row_delete = view.findViewById(R.id.btn_row_delete);

        final TextView row_delete_no = view.findViewById(R.id.btn_row_delete_no);
        final TextView row_delete_yes = view.findViewById(R.id.btn_row_delete_yes);
        final RelativeLayout row_delete_dialog = view.findViewById(R.id.btn_row_delete_dialog);
        row_delete.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // For the last row the controller scrolls the history to its end before the
                // confirm panel is shown.
                if (isLast)
                    activity.controller.scrollHistoryToEnd();
                row_delete_dialog.setVisibility(View.VISIBLE);
            }
        });
        row_delete_no.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                row_delete_dialog.setVisibility(View.GONE);
            }
        });
        row_delete_yes.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                row_delete_dialog.setVisibility(View.GONE);
                // Uses the id and position captured at bind time, not the cursor's state when
                // clicked.
                activity.controller.deleteHistoryEntry(id,position);

            }
        });


        // Get date and time
        String time = (String) DateFormat.format("E, kk:mm:ss", date);
        String day = (String) DateFormat.format("MMM dd, yyyy", date);

        // The shown number is position plus one plus the page offset, so position 0 with offset 20
        // shows "21.".
        row_id.setText(String.format("%d", position + 1 + activity.controller.getPageOffset()) + ".");
        row_date.setText(time);
        row_date2.setText(day);

        if (!activity.settings.kgSelected) { // show in lb
            weight = UnitConverter.kgToLb(weight);
        }
        row_weight.setText(String.format("%.1f", weight));

        // Weight difference from the next entry, compared at one decimal place
        boolean has_next = cursor.moveToNext();
        // moveToNext moves the shared cursor; CursorAdapter repositions it before each bind.
        if (has_next) {
            float weight_next = cursor.getFloat(cursor.getColumnIndexOrThrow("weight_"));

            if (!activity.settings.kgSelected) { // show in lb
                weight_next = UnitConverter.kgToLb(weight_next);
            }

            // Both weights become whole tenths so tiny float gaps do not count: 70.26 gives 703,
            // 70.04 gives 700, and the diff of 3 shows "0.3" in the gain colour.
            long weightTenths = (int) (Math.round(weight * 10.0) / 10.0 * 10);
            long nextTenths = (int) (Math.round(weight_next * 10.0) / 10.0 * 10);
            float diff = weightTenths - nextTenths;
            String diffText = String.format("%.1f", (diff / 10.0f));
            // A positive diff means this entry is heavier than the next cursor row; a zero diff
            // shows a blank in grey.
            if (diff != 0.0f) {
                // CHANGED
                if (diff > 0.0f) {
                    row_diff.setTextColor(gainColor);
                    row_diff.setText(diffText);
                }
                else {
                    row_diff.setTextColor(lossColor);
                    row_diff.setText(diffText);
                }
            }
            else {
                // UNCHANGED
                row_diff.setTextColor(unchangedColor);
                row_diff.setText(" ");
            }
        }
        else {
            // The final row has no following entry to compare, so only the text is cleared and the
            // colour is left as it was.
            row_diff.setText(" ");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent with false gives layout params without attaching, as the ListView
        // adds the row itself.
        return LayoutInflater.from(context).inflate(R.layout.listview_history_row, parent, false);
    }

}
