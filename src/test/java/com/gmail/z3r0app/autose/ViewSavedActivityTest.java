/*
 * Checks how ViewSavedActivity lists archivio.txt in the tableMain table on a fixed 360x640dp
 * screen. setUp writes four lines before each test: three records, each six numbers and a date,
 * plus one line with no date, which is expected to be left out. Record rows alternate white and
 * light grey, carry an "X" delete cell, and are followed by empty filler rows up to seven.
 * Deleting updates both the table and the file. Return passes the received clickCount back to
 * MainActivity.
 */
package com.gmail.z3r0app.autose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ViewSavedActivityTest {

    private static final String FIRST = "1;12;23;34;45;56;01/12/2026";
    private static final String SECOND = "2;13;24;35;46;57;02/12/2026";
    private static final String THIRD = "3;14;25;36;47;58;03/12/2026";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        OutputStream out = context.openFileOutput("archivio.txt", Context.MODE_PRIVATE);
        // The second line has six numbers and a trailing ';' but no date; no test expects it in
        // the table.
        out.write((FIRST + "\n4;15;26;37;48;59;\n" + SECOND + "\n" + THIRD + "\n").getBytes());
        out.close();
    }

    @Test
    public void listShowsWellFormedRecordsThenFillerRows() throws Exception {
        ViewSavedActivity activity = start(null);
        TableLayout table = activity.findViewById(R.id.tableMain);
        // Three records plus four empty filler rows make seven.
        assertEquals(7, table.getChildCount());
        assertRow(table, 0, FIRST, Color.WHITE);
        assertRow(table, 1, SECOND, Color.LTGRAY);
        assertRow(table, 2, THIRD, Color.WHITE);
        TableRow filler = (TableRow) table.getChildAt(3);
        assertEquals("", ((TextView) filler.getChildAt(0)).getText().toString());
        // The filler's eighth cell carries no tag.
        assertNull(filler.getChildAt(7).getTag());
        assertNotNull(activity.findViewById(R.id.adViewTop).getBackground());
        assertNotNull(activity.findViewById(R.id.adViewBottom).getBackground());
        // Counts the open descriptors that point at the file, so a reader left open after loading
        // would show here.
        assertEquals(0, openHandlesOnSavedFile());
    }

    @Test
    public void withoutFileOnlyFillerRowsShow() {
        context.deleteFile("archivio.txt");
        TableLayout table = start(null).findViewById(R.id.tableMain);
        assertEquals(7, table.getChildCount());
        for (int i = 0; i < table.getChildCount(); i++) {
            assertEquals("", ((TextView) ((TableRow) table.getChildAt(i)).getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void deleteRemovesTheRecordFromListAndFile() throws Exception {
        TableLayout table = start(null).findViewById(R.id.tableMain);
        ((TableRow) table.getChildAt(0)).getChildAt(7).performClick();
        // After the first record goes, SECOND moves to index 0 and is recoloured white, so the
        // colours follow the new positions.
        assertRow(table, 0, SECOND, Color.WHITE);
        // The undated line is gone from the file too, so the rewrite keeps only the listed
        // records.
        assertEquals(SECOND + "\n" + THIRD + "\n", savedFile());
        ((TableRow) table.getChildAt(1)).getChildAt(7).performClick();
        assertRow(table, 0, SECOND, Color.WHITE);
        assertEquals(SECOND + "\n", savedFile());
    }

    @Test
    public void returnPassesClickCountBackToMain() {
        ViewSavedActivity activity = start(new Intent().putExtra("clickCount", 3));
        activity.findViewById(R.id.btnReturn).performClick();
        assertEquals("ATTENDERE...", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("clickCount", 99));
        assertTrue(activity.isFinishing());

        activity = start(null);
        activity.findViewById(R.id.btnReturn).performClick();
        // With no clickCount received, Return sends 0.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("clickCount", 99));
    }

    @Test
    public void menuInflatesAndSettingsDoesNothingElse() {
        ViewSavedActivity activity = start(null);
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private ViewSavedActivity start(Intent intent) {
        return Robolectric.buildActivity(ViewSavedActivity.class, intent).setup().get();
    }

    /**
     * Cells 0 to 5 must hold the record's numbers, and cell 7 must hold "X"; cell 6 is not
     * checked. The background must be a ColorDrawable, or the cast fails.
     */
    private static void assertRow(TableLayout table, int index, String record, int color) {
        TableRow row = (TableRow) table.getChildAt(index);
        String[] fields = record.split(";");
        for (int k = 0; k < 6; k++) {
            assertEquals(fields[k], ((TextView) row.getChildAt(k)).getText().toString());
        }
        assertEquals("X", ((TextView) row.getChildAt(7)).getText().toString());
        assertEquals(color, ((ColorDrawable) row.getBackground()).getColor());
    }

    private int openHandlesOnSavedFile() throws Exception {
        String path = context.getFileStreamPath("archivio.txt").getCanonicalPath();
        int handles = 0;
        // Each entry in /proc/self/fd links to a file this process has open; its canonical path
        // resolves that link for comparison. This needs a Linux host.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(path)) {
                handles++;
            }
        }
        return handles;
    }

    private String savedFile() throws Exception {
        try (InputStream in = context.openFileInput("archivio.txt")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Copies the whole file; InputStream.transferTo needs Java 9 or later.
            in.transferTo(bytes);
            return bytes.toString();
        }
    }
}
