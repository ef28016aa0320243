/*
 * Drives MainActivity under Robolectric and checks its launcher setup, its generated combinations
 * and the rules they obey against the activity's 'archivio' rows. It also checks the lines it
 * saves to archivio.txt, the click counts it sends to ViewSavedActivity, the interstitial-closed
 * path and the menu. setUp installs a media info provider that records every source handed to
 * Robolectric's MediaPlayer, so tests can count sounds. generate() clicks the generate button and
 * reads back the six number buttons, whose ids run from 100 to 105. Private state and
 * verificaOccorrenze are reached through reflection.
 */
package com.gmail.z3r0app.autose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every data source the shadow MediaPlayer was given, in order; the generate test expects one
     * per click.
     */
    private final List<DataSource> played = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() {
        // Host set-up: Robolectric's MediaPlayer needs media info for each source it is given.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo();
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsAsLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity started = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(started.getSupportActionBar());
        for (int i = 0; i < 6; i++) {
            // Before any generation, the six number buttons (ids 100 to 105) hold empty text.
            assertEquals("", ((Button) started.findViewById(100 + i)).getText().toString());
        }
        // Save stays disabled until a combination exists.
        assertFalse(started.findViewById(R.id.btnSave).isEnabled());
        // The banner stub's loadAd sets a grey background, so a non-null background shows loadAd
        // was called.
        assertNotNull(started.findViewById(R.id.adView).getBackground());
    }

    @Test
    public void generateShowsCombinationsThatObeyTheChecks() {
        int[][] archivio = ReflectionHelpers.getField(activity, "archivio");
        assertEquals(20, archivio.length);
        for (int round = 0; round < 300; round++) {
            int[] numbers = generate();
            int[] tens = new int[10];
            int[] units = new int[10];
            int[] gaps = new int[90];
            int totalGap = 0;
            for (int i = 0; i < 6; i++) {
                assertTrue(numbers[i] >= 1 && numbers[i] <= 90);
                assertTrue(i == 0 || numbers[i] > numbers[i - 1]);
                // At most two numbers per tens group; for example, 17 and 19 both count in
                // tens[1], while 90 alone falls in tens[9].
                assertTrue(++tens[numbers[i] / 10] <= 2);
                // At most two numbers per final digit; for example, 17 and 27 both count in
                // units[7].
                assertTrue(++units[numbers[i] % 10] <= 2);
                if (i > 0) {
                    totalGap += numbers[i] - numbers[i - 1];
                    // The same gap between neighbours may appear at most twice; gaps can reach 89,
                    // which fits the 90 slots.
                    assertTrue(++gaps[numbers[i] - numbers[i - 1]] <= 2);
                }
            }
            // The gaps sum to last minus first, so 5 to 14 gives 9 and would fail.
            assertTrue(totalGap >= 10);
            for (int[] row : archivio) {
                int shared = 0;
                for (int n : row) {
                    // binarySearch is valid only because the ascending order was asserted above.
                    shared += Arrays.binarySearch(numbers, n) >= 0 ? 1 : 0;
                }
                assertTrue(shared < 4);
            }
        }
        assertEquals(300, played.size());
        // The first sound is the pop_cork raw resource, addressed as an android.resource URI built
        // from the package name.
        assertEquals(DataSource.toDataSource(activity, android.net.Uri.parse(
                "android.resource://" + activity.getPackageName() + "/" + R.raw.pop_cork)), played.get(0));
        assertTrue(activity.findViewById(R.id.btnSave).isEnabled());
    }

    @Test
    public void saveAppendsOneLinePerSaveAndDisablesSave() throws Exception {
        int[] first = generate();
        // Saving disables the button until the next generate click.
        activity.findViewById(R.id.btnSave).performClick();
        assertFalse(activity.findViewById(R.id.btnSave).isEnabled());
        int[] second = generate();
        activity.findViewById(R.id.btnSave).performClick();
        // The date as the saved lines are expected to carry it: dd/MM/yyyy in the Italian locale.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(new Date());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.openFileInput("archivio.txt")))) {
            // Each line is the six numbers, each followed by ';', then the date, for example
            // "3;15;22;40;61;90;" plus the date.
            assertEquals(line(first) + today, reader.readLine());
            assertEquals(line(second) + today, reader.readLine());
            assertNull(reader.readLine());
        }
    }

    @Test
    public void viewSavedCountsTheClickAndOpensTheList() {
        activity.findViewById(R.id.btnViewSaved).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewSavedActivity.class.getName(), next.getComponent().getClassName());
        // On a fresh activity one click sends -1; 99 is only the fallback and would mean the extra
        // was missing.
        assertEquals(-1, next.getIntExtra("clickCount", 99));
    }

    @Test
    public void closedInterstitialReloadsAndOpensTheList() {
        // The interstitial stub keeps its listener in the field adListener; calling onAdClosed
        // imitates the ad being closed.
        Object interstitial = ReflectionHelpers.getField(activity, "publisherInterstitialAd");
        AdListener listener = ReflectionHelpers.getField(interstitial, "adListener");
        listener.onAdClosed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewSavedActivity.class.getName(), next.getComponent().getClassName());
        // Closing the interstitial on a fresh activity sends -2.
        assertEquals(-2, next.getIntExtra("clickCount", 99));
    }

    @Test
    public void menuInflatesAndSettingsDoesNothingElse() {
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
        assertNotNull(menu.findItem(R.id.action_consent));
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        // The settings item is handled (true above) but starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void occurrenceRuleFailsOnFourSharedOrTooManyThrees() {
        // Four shared numbers, 90 among them.
        assertFalse(verificaOccorrenze(new int[][] {{5, 17, 28, 90, 1, 2}}, 5, 17, 28, 43, 61, 90));
        // With 89 in place of 90, only 5, 17 and 28 are shared, three numbers, so the check
        // passes.
        assertTrue(verificaOccorrenze(new int[][] {{5, 17, 28, 89, 1, 2}}, 5, 17, 28, 43, 61, 90));
        // Rows sharing exactly three: fourteen pass, the fifteenth fails.
        int[][] threes = new int[15][];
        // All fifteen slots hold the same row object, and each shares exactly 5, 17 and 28 with
        // the sequence.
        Arrays.fill(threes, new int[] {5, 17, 28, 1, 2, 3});
        assertTrue(verificaOccorrenze(Arrays.copyOf(threes, 14), 5, 17, 28, 43, 61, 90));
        assertFalse(verificaOccorrenze(threes, 5, 17, 28, 43, 61, 90));
    }

    /**
     * Replaces the four fields the method reads: the archive, its length (kept equal to the array
     * length), the sequence as a mutable list, and an empty 'previsioni' list. It then calls
     * verificaOccorrenze with 14, the limit the test relies on.
     */
    private boolean verificaOccorrenze(int[][] archivio, Integer... sequenza) {
        ReflectionHelpers.setField(activity, "archivio", archivio);
        ReflectionHelpers.setField(activity, "archivioLength", archivio.length);
        ReflectionHelpers.setField(activity, "sequenza", new ArrayList<>(Arrays.asList(sequenza)));
        ReflectionHelpers.setField(activity, "previsioni", new ArrayList<Integer>());
        return ReflectionHelpers.callInstanceMethod(activity, "verificaOccorrenze",
                ClassParameter.from(int.class, 14));
    }

    private int[] generate() {
        activity.findViewById(R.id.btnGenerate).performClick();
        int[] numbers = new int[6];
        for (int i = 0; i < 6; i++) {
            // parseInt throws on empty text, so this only works after a click has filled the
            // buttons.
            numbers[i] = Integer.parseInt(((Button) activity.findViewById(100 + i)).getText().toString());
        }
        return numbers;
    }

    private static String line(int[] numbers) {
        StringBuilder line = new StringBuilder();
        for (int n : numbers) {
            line.append(n).append(';');
        }
        return line.toString();
    }
}
