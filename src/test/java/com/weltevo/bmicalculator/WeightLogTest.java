/*
 * Checks the weight log from the save dialog, through the history dialog, to the database. The UI
 * tests drive MainActivity. The save dialog steps a date and a weight and stores the entry. The
 * history dialog then lists entries newest first in pages of 30, with numbered rows, the change
 * from the next older entry, and the last, lowest and highest weights. fill seeds many entries
 * straight through WeightDatabase. The last tests use WeightDatabase and DatabaseHelper on their
 * own to check ordering, counts, paging, deletion and recovery from a failed create.
 */
package com.weltevo.bmicalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltevo.bmicalculator.bmi.WeightDatabase;
import com.weltevo.bmicalculator.helpers.DatabaseHelper;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8 to 10: the weight log. */
public class WeightLogTest extends AppTest {

    /**
     * Colours the change column is expected to use: red for a gain, green for a loss, grey for no
     * change.
     */
    static final int RED = Color.parseColor("#CD3B3B");
    static final int GREEN = Color.parseColor("#4EA771");
    static final int GREY = Color.parseColor("#7F7F7F");

    static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.history_list);
    }

    static TextView row(MainActivity activity, int position, int id) {
        // Rows are looked up among the list's child views, so only rows laid out on screen can be
        // reached.
        return list(activity).getChildAt(position).findViewById(id);
    }

    static void clickRow(MainActivity activity, int position, int id) {
        row(activity, position, id).performClick();
        settle(activity);
    }

    static void clickTimes(MainActivity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            click(activity, id);
        }
    }

    /** Stores count entries straight into the log, one a day going back from today. */
    static void fill(MainActivity activity, int count) {
        // The screen opens the database only on demand, so this helper opens it itself.
        activity.weightDatabase.open();
        for (int i = 0; i < count; i++) {
            // Entry i is i days before now and weighs 60 + i/10 kg, so today's entry is 60.0 and
            // the one sixty days back is 66.0.
            long date = System.currentTimeMillis() - i * 86400000L;
            activity.weightDatabase.insertWeight(Long.toString(date), 60 + i / 10f);
        }
    }

    @Test
    public void saveDialogStepsDateAndWeightAndStoresInKg() {
        MainActivity activity = launch();
        click(activity, R.id.bmi_save);
        assertEquals(View.VISIBLE, visibility(activity, R.id.dialog_save));
        assertEquals("78.0 kg", text(activity, R.id.txt_bmi_weight_save_dialog));
        // The expected date uses the default locale. While the date is today, the next-day button
        // is hidden.
        String today = new java.text.SimpleDateFormat("dd MMM yyyy").format(new java.util.Date());
        assertEquals(today, text(activity, R.id.txt_bmi_date_save_dialog));
        assertEquals(View.GONE, visibility(activity, R.id.btn_bmi_date_save_dialog_next));

        click(activity, R.id.btn_dialog_bmi_save_close);
        assertEquals(View.GONE, visibility(activity, R.id.dialog_save));
        // Closing the dialog stores nothing, so the log is still empty.
        activity.weightDatabase.open();
        assertEquals(0, activity.weightDatabase.getCount());

        click(activity, R.id.bmi_save);
        // Change saves 78.0 kg for today and opens the history dialog, which has to be closed
        // before the next save.
        click(activity, R.id.btn_dialog_bmi_save_change);
        click(activity, R.id.btn_dialog_history_close);
        click(activity, R.id.bmi_save);
        // Two steps back give a date two days ago, and the next button appears. Fifteen plus
        // presses add 1.5 to reach 79.5, which also moves the screen's weight.
        clickTimes(activity, R.id.btn_bmi_date_save_dialog_prev, 2);
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_bmi_date_save_dialog_next));
        clickTimes(activity, R.id.btn_bmi_weight_save_dialog_plus, 15);
        assertEquals("79.5 kg", text(activity, R.id.txt_bmi_weight_save_dialog));
        assertEquals("79.5", text(activity, R.id.txt_bmi_weight_value));
        click(activity, R.id.btn_dialog_bmi_save_change);
        click(activity, R.id.btn_dialog_history_close);
        click(activity, R.id.bmi_save);
        // The dialog keeps the last date, so next moves it to yesterday. Then 23 minus presses
        // take 79.5 down by 2.3 to 77.2.
        click(activity, R.id.btn_bmi_date_save_dialog_next);
        clickTimes(activity, R.id.btn_bmi_weight_save_dialog_minus, 23);
        assertEquals("77.2 kg", text(activity, R.id.txt_bmi_weight_save_dialog));
        click(activity, R.id.btn_dialog_bmi_save_change);

        assertEquals(View.GONE, visibility(activity, R.id.dialog_save));
        assertEquals(View.VISIBLE, visibility(activity, R.id.dialog_history));
        // Rows run newest first: today 78.0, yesterday 77.2, two days ago 79.5. Each change is
        // against the next older row. 78.0 − 77.2 = 0.8 shows red as a gain, 77.2 − 79.5 = −2.3
        // shows green as a loss, and the oldest row has nothing to compare and shows a blank.
        assertEquals(3, list(activity).getChildCount());
        String[] weights = {"78.0", "77.2", "79.5"};
        String[] changes = {"0.8", "-2.3", " "};
        for (int i = 0; i < 3; i++) {
            assertEquals((i + 1) + ".", row(activity, i, R.id.id_history_row).getText().toString());
            assertEquals(weights[i], row(activity, i, R.id.weight_history_row).getText().toString());
            assertEquals(changes[i], row(activity, i, R.id.difference_history_row).getText().toString());
        }
        assertEquals(RED, row(activity, 0, R.id.difference_history_row).getCurrentTextColor());
        assertEquals(GREEN, row(activity, 1, R.id.difference_history_row).getCurrentTextColor());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(DateFormat.format("MMM dd, yyyy", yesterday).toString(),
                row(activity, 1, R.id.date_history_row2).getText().toString());
        // The second date line is a weekday followed by the time.
        assertTrue(row(activity, 1, R.id.date_history_row).getText().toString().matches("\\w+, \\d\\d:\\d\\d:\\d\\d"));
        // The summary covers the whole log: last 78.0, lowest 77.2, highest 79.5.
        assertEquals("78.0", text(activity, R.id.txt_history_diloag_last));
        assertEquals("77.2", text(activity, R.id.txt_history_diloag_min));
        assertEquals("79.5", text(activity, R.id.txt_history_diloag_max));

        Cursor cursor = activity.weightDatabase.queryPage(0, 30);
        // Column 2 holds the weight, and the oldest entry sorts last.
        cursor.moveToLast();
        assertEquals(79.5f, cursor.getFloat(2), 0.01f);

        click(activity, R.id.btn_dialog_history_close);
        click(activity, R.id.btn_bmi_weight_unit_lb);
        click(activity, R.id.bmi_history);
        // After switching to lb, the list converts the stored kg: 78.0 kg is 172.0 lb and 77.2 kg
        // is 170.2 lb.
        assertEquals("172.0", row(activity, 0, R.id.weight_history_row).getText().toString());
        assertEquals("170.2", text(activity, R.id.txt_history_diloag_min));

        click(activity, R.id.btn_dialog_history_close);
        click(activity, R.id.bmi_save);
        assertEquals("170.2 lb", text(activity, R.id.txt_bmi_weight_save_dialog));
        click(activity, R.id.btn_bmi_date_save_dialog_next);
        click(activity, R.id.btn_dialog_bmi_save_change);
        // The weight saved while the dialog showed 170.2 lb reads back as 77.2 kg, so entries are
        // stored in kg whatever unit is shown.
        assertEquals(77.2f, activity.weightDatabase.getLatestWeight(), 0.01f);
    }

    @Test
    public void historyPagesThirtyRowsNumberedAcrossPages() {
        MainActivity activity = launch();
        fill(activity, 61);
        click(activity, R.id.bmi_history);
        assertEquals(View.VISIBLE, visibility(activity, R.id.dialog_history));
        assertEquals("1", text(activity, R.id.txt_history_page_current));
        // 61 entries give pages of 30, 30 and 1. The summary spans all of them, so the highest
        // weight is 66.0, from page 3.
        assertEquals(30, list(activity).getAdapter().getCount());
        assertEquals("1.", row(activity, 0, R.id.id_history_row).getText().toString());
        assertEquals("60.0", row(activity, 0, R.id.weight_history_row).getText().toString());
        // A paging button is dimmed to 0.1 alpha when there is no page that way, and pressing it
        // then leaves the page where it is.
        assertEquals(0.1f, activity.findViewById(R.id.btn_history_page_prev).getAlpha(), 0f);
        assertEquals(1f, activity.findViewById(R.id.btn_history_page_next).getAlpha(), 0f);
        assertEquals("60.0", text(activity, R.id.txt_history_diloag_last));
        assertEquals("60.0", text(activity, R.id.txt_history_diloag_min));
        assertEquals("66.0", text(activity, R.id.txt_history_diloag_max));

        click(activity, R.id.btn_history_page_prev);
        assertEquals("1", text(activity, R.id.txt_history_page_current));
        click(activity, R.id.btn_history_page_next);
        assertEquals("2", text(activity, R.id.txt_history_page_current));
        // Numbering carries across pages, so page 2 starts at 31.
        assertEquals("31.", row(activity, 0, R.id.id_history_row).getText().toString());
        assertEquals(1f, activity.findViewById(R.id.btn_history_page_prev).getAlpha(), 0f);
        click(activity, R.id.btn_history_page_next);
        assertEquals("3", text(activity, R.id.txt_history_page_current));
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("61.", row(activity, 0, R.id.id_history_row).getText().toString());
        assertEquals(0.1f, activity.findViewById(R.id.btn_history_page_next).getAlpha(), 0f);
        click(activity, R.id.btn_history_page_next);
        assertEquals("3", text(activity, R.id.txt_history_page_current));
    }

    @Test
    public void deleteAsksThenNoKeepsAndYesDeletes() {
        MainActivity activity = launch();
        fill(activity, 61);
        click(activity, R.id.bmi_history);
        clickRow(activity, 0, R.id.btn_row_delete);
        // Delete first shows a confirm panel inside the row. No hides the panel and keeps all 61
        // entries.
        assertEquals(View.VISIBLE, list(activity).getChildAt(0).findViewById(R.id.btn_row_delete_dialog).getVisibility());
        clickRow(activity, 0, R.id.btn_row_delete_no);
        assertEquals(View.GONE, list(activity).getChildAt(0).findViewById(R.id.btn_row_delete_dialog).getVisibility());
        assertEquals(61, activity.weightDatabase.getCount());

        clickRow(activity, 0, R.id.btn_row_delete);
        clickRow(activity, 0, R.id.btn_row_delete_yes);
        // Yes removes today's 60.0, so the 60.1 from a day back becomes the first row and the new
        // last weight.
        assertEquals(60, activity.weightDatabase.getCount());
        assertEquals("60.1", row(activity, 0, R.id.weight_history_row).getText().toString());
        assertEquals("60.1", text(activity, R.id.txt_history_diloag_last));

        // One more entry for today brings the count back to 61, so page 3 holds a single row
        // again.
        fill(activity, 1);
        click(activity, R.id.btn_history_page_next);
        click(activity, R.id.btn_history_page_next);
        assertEquals("3", text(activity, R.id.txt_history_page_current));
        assertEquals(1, list(activity).getAdapter().getCount());
        clickRow(activity, 0, R.id.btn_row_delete);
        clickRow(activity, 0, R.id.btn_row_delete_yes);
        // Deleting the only row on the last page steps back to page 2, which is now the last page,
        // with its next button dimmed.
        assertEquals("2", text(activity, R.id.txt_history_page_current));
        assertEquals(30, list(activity).getAdapter().getCount());
        assertEquals(0.1f, activity.findViewById(R.id.btn_history_page_next).getAlpha(), 0f);
    }

    @Test
    public void databaseOrdersByDateThenIdAndSummarises() {
        WeightDatabase db = new WeightDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // An empty log reports 0 as the latest weight.
        assertEquals(0f, db.getLatestWeight(), 0f);
        db.insertWeight("2000", 70f);
        db.insertWeight("3000", 71f);
        // Two entries share date 3000, and the later insert, 69, sorts first.
        db.insertWeight("3000", 69f);
        db.insertWeight("1000", 72f);
        Cursor page = db.queryPage(0, 30);
        // The order is newest date first and, on equal dates, highest id first: 69 and 71 at 3000,
        // then 70 at 2000, then 72 at 1000.
        float[] expected = {69f, 71f, 70f, 72f};
        for (float weight : expected) {
            assertTrue(page.moveToNext());
            assertEquals(weight, page.getFloat(2), 0f);
        }
        assertEquals(69f, db.getLatestWeight(), 0f);
        assertEquals(69f, db.getMinWeight(), 0f);
        assertEquals(72f, db.getMaxWeight(), 0f);
        assertEquals(4, db.getCount());
        // The first argument counts rows, not pages: skipping 2 of 4 leaves 2.
        Cursor second = db.queryPage(2, 30);
        assertEquals(2, second.getCount());
        assertTrue(db.deleteById(1));
        // Deleting id 1 a second time finds nothing and returns false.
        assertFalse(db.deleteById(1));
        db.close();
    }

    @Test
    public void aFailedCreateIsRunAgainOnTheNextOpen() {
        // This create statement is incomplete, so opening throws on the same database name the app
        // uses.
        DatabaseHelper failing = new DatabaseHelper(RuntimeEnvironment.getApplication(), "db_weight", "tb_weight", "CREATE TABLE tb_weight(");
        assertThrows(SQLException.class, failing::getWritableDatabase);
        failing.close();
        // SQLiteOpenHelper runs the create in a transaction that is rolled back on failure. The
        // version therefore stays unset, and WeightDatabase's open creates the table afresh.
        WeightDatabase db = new WeightDatabase(RuntimeEnvironment.getApplication());
        db.open();
        assertTrue(db.insertWeight("1000", 70f));
        assertEquals(1, db.getCount());
    }

    @Test
    public void unchangedWeightLeavesChangeBlank() {
        MainActivity activity = launch();
        activity.weightDatabase.open();
        activity.weightDatabase.insertWeight("2000", 70.04f);
        // 70.04 and 69.96 both show as 70.0, so the change is blank and grey rather than 0.1.
        activity.weightDatabase.insertWeight("1000", 69.96f);
        click(activity, R.id.bmi_history);
        assertEquals(" ", row(activity, 0, R.id.difference_history_row).getText().toString());
        assertEquals(GREY, row(activity, 0, R.id.difference_history_row).getCurrentTextColor());
    }
}
