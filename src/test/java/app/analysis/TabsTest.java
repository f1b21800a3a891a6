/*
 * Tests each of the five tabs against the stub results server, reading what the pages show through
 * small view-tree helpers. Most tests start the app with AppHarness.start and open a page with
 * showTab, which waits until that page's progress bar is no longer visible. Expected values come
 * from the same data the app reads: History is checked against stubs/server/draws.csv line by
 * line, and Analysis and Stat against the hot/cool feed fetched directly from the server by
 * hotCoolFeed. Tests that break the server URL or the network change shared prefs or connectivity,
 * and the next AppHarness.start writes the working URL again.
 */
package app.analysis;

import static app.analysis.AppHarness.server;
import static app.analysis.AppHarness.showTab;
import static app.analysis.AppHarness.texts;
import static app.analysis.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.wingchan.sadailylotto.MainActivity;
import net.wingchan.sadailylotto.MyApp;
import net.wingchan.sadailylotto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.InputSource;

import app.draw.data.DrawStat;
import app.xml.XmlParser;
import stubserver.LottoStubServer;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Text of the TextView with that id; a view of another type with that id fails with a
     * ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Texts of one table row in layout order, one entry per TextView cell.
     */
    static List<String> rowTexts(TableLayout table, int row) {
        return texts(table.getChildAt(row));
    }

    /**
     * Counts the view itself if it is an ImageView plus every ImageView at any depth below it.
     */
    static int images(View view) {
        int count = view instanceof ImageView ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                count += images(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    /**
     * True only if some TextView in the activity's window has exactly this text; waitFor polls it
     * for messages that appear after a download ends.
     */
    static boolean shows(MainActivity activity, String message) {
        return texts(activity.getWindow().getDecorView()).contains(message);
    }

    /**
     * Fetches the hot/cool feed with the app's own parser, so tests compute expected averages and
     * totals from the data the app displays.
     */
    static List<DrawStat> hotCoolFeed() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server().baseUrl()
                + "/android/LottoRest/RestController.php?xmlfile=hotcool").openConnection();
        conn.setRequestProperty("x-date", "now");
        conn.setRequestProperty("Authorization", "signed");
        try (InputStream is = conn.getInputStream()) {
            return XmlParser.parseDrawStats(new InputSource(is));
        }
    }

    @Test
    public void latestTabShowsTheNewestDrawWithItsPrizes() throws Exception {
        // The stub's data without its newest draw, whose prizes are not in yet.
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/draws.csv"));
        // A copy of the data without its last line, served by a second server so the shared one
        // keeps the full data.
        Path data = Files.createTempFile("draws", ".csv");
        Files.write(data, lines.subList(0, lines.size() - 1));
        LottoStubServer withPrizes = new LottoStubServer(0, data);
        try {
            MyApp.instance.prefs.edit().putString(MyApp.SERVER_KEY, withPrizes.baseUrl()).commit();
            // Built directly rather than through AppHarness.start, which would overwrite the URL
            // with the shared server's.
            MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
            LatestFragment fragment = (LatestFragment) showTab(activity, 0);
            View root = fragment.getView();
            assertEquals("2026-12-14 (Monday)", text(root, R.id.tvDrawDate));
            assertEquals("4703040", text(root, R.id.tvTotalSales));
            assertEquals("2305020", text(root, R.id.tvPoolSize));
            assertEquals("RNG1", text(root, R.id.tvDrawMachine));
            TableLayout prizes = root.findViewById(R.id.prizeTable);
            // The header row plus four division rows.
            assertEquals(5, prizes.getChildCount());
            assertEquals(List.of("Division", "Prize per winner", "Winners"), rowTexts(prizes, 0));
            assertEquals(List.of("Div 1", "461004.00", "2"), rowTexts(prizes, 1));
            assertEquals(List.of("Div 4", "51.55", "13415"), rowTexts(prizes, 4));
            // Each of the two ball tables holds five images, one per drawn number.
            assertEquals(5, images(root.findViewById(R.id.tlBallResult)));
            assertEquals(5, images(root.findViewById(R.id.tlBallResultSeq)));
            assertTrue(text(root, R.id.tvNotices).startsWith("Notice: Results are for reference only"));
            // The fragment's banner view must have been placed as the container's first child.
            assertSame(fragment.bannerAdView, ((android.view.ViewGroup) root.findViewById(R.id.ad_view_container)).getChildAt(0));
        } finally {
            // In finally, so the second server is stopped even when an assertion fails.
            withPrizes.stop();
        }
    }

    @Test
    public void latestTabShowsNotYetAvailableAndRefreshes() throws Exception {
        MainActivity activity = AppHarness.start();
        LatestFragment fragment = (LatestFragment) showTab(activity, 0);
        // The full data's newest draw has no prizes yet: Div 1 shows two empty cells and the other
        // divisions a single "Not yet available" cell, still five rows.
        TableLayout prizes = fragment.rootView.findViewById(R.id.prizeTable);
        assertEquals(5, prizes.getChildCount());
        assertEquals(List.of("Div 1", "", ""), rowTexts(prizes, 1));
        assertEquals(List.of("Div 2", "Not yet available"), rowTexts(prizes, 2));
        assertEquals("2026-12-15 (Tuesday)", text(fragment.rootView, R.id.tvDrawDate));
        assertFalse(shows(activity, "Refresh done"));

        // Called directly as a swipe would; it must clear the spinner at once, while the download
        // goes on and later shows "Refresh done".
        new LatestRefreshListener(fragment).onRefresh();
        assertFalse(fragment.refreshLayout.isRefreshing());
        waitFor(() -> shows(activity, "Refresh done"));
        assertEquals(5, prizes.getChildCount());
    }

    @Test
    public void offlineTabsShowTheErrorDialogThatOnlyOkCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) MyApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats itself as offline from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHarness.start();
        // Latest and History, the pages the pager creates first, each open one.
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        for (android.app.Dialog dialog : dialogs) {
            AlertDialog alert = (AlertDialog) dialog;
            assertTrue(texts(alert.getWindow().getDecorView()).contains(
                    "No internet connection. Please check your network and try again."));
            // Not cancelable, so back or an outside touch cannot close the dialog; the negative
            // button does.
            assertFalse(shadowOf(alert).isCancelable());
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppHarness.idle();
            assertFalse(alert.isShowing());
        }
    }

    @Test
    public void latestAndHistoryShowNoDataWhenTheServerFails() throws Exception {
        MainActivity activity = AppHarness.start();
        LatestFragment latest = (LatestFragment) showTab(activity, 0);
        // After the first load succeeds, "/gone" is appended to the URL so the next request fails
        // while the shown draw date stays.
        MyApp.instance.prefs.edit().putString(MyApp.SERVER_KEY, server().baseUrl() + "/gone").commit();
        latest.fetchLatestDraw(false);
        waitFor(() -> shows(activity, "No data found"));
        assertEquals("2026-12-15 (Tuesday)", text(latest.rootView, R.id.tvDrawDate));

        // Starting again writes the working URL back, so History loads normally before its URL is
        // broken the same way.
        MainActivity second = AppHarness.start();
        HistoryFragment history = (HistoryFragment) showTab(second, 1);
        MyApp.instance.prefs.edit().putString(MyApp.SERVER_KEY, server().baseUrl() + "/gone").commit();
        history.fetchHistory(false);
        waitFor(() -> shows(second, "No data found"));
        // The table keeps the rows of the earlier load after the failed fetch.
        assertEquals(40, ((TableLayout) history.rootView.findViewById(R.id.historyTable)).getChildCount());
    }

    @Test
    public void historyTabListsTheDrawsNewestFirst() throws Exception {
        HistoryFragment fragment = (HistoryFragment) showTab(AppHarness.start(), 1);
        TableLayout table = fragment.rootView.findViewById(R.id.historyTable);
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/draws.csv"));
        assertEquals(lines.size() - 1, table.getChildCount());
        for (int row = 0; row < table.getChildCount(); row++) {
            String[] draw = lines.get(lines.size() - 1 - row).split(",");
            // The first two cells show the file's first two columns as written.
            assertEquals(List.of(draw[0], draw[1]), rowTexts(table, row));
            TableRow cells = (TableRow) table.getChildAt(row);
            int[] numbers = new int[5];
            for (int i = 0; i < 5; i++) {
                numbers[i] = Integer.parseInt(draw[2 + i]);
            }
            // Columns 2 to 6 sorted ascending give the expected ball order, each described with
            // two digits, so 7 becomes "07".
            java.util.Arrays.sort(numbers);
            for (int i = 0; i < 5; i++) {
                assertEquals(String.format("%02d", numbers[i]), cells.getChildAt(2 + i).getContentDescription());
            }
        }
    }

    @Test
    public void analysisTabAveragesTheFeedOverAllNumbers() throws Exception {
        HotCoolFragment fragment = (HotCoolFragment) showTab(AppHarness.start(), 2);
        int open = 0, unopen = 0;
        for (DrawStat stat : hotCoolFeed()) {
            open += Integer.parseInt(stat.openCount);
            unopen += Integer.parseInt(stat.unopenCount);
        }
        // Totals over the feed divided by 36 with integer division, so an open total of 500 gives
        // 13.
        assertEquals("Average times drawn in the last 100 draws: " + open / 36, text(fragment.rootView, R.id.tvAvgOpen));
        assertEquals("Average draws since last drawn in the last 100 draws: " + unopen / 36,
                text(fragment.rootView, R.id.tvAvgUnopen));
        // Six rows of balls, each followed by the row of their counts.
        assertEquals(12, fragment.statTable.getChildCount());
        // One image per number from 1 to 36.
        assertEquals(36, images(fragment.statTable));
    }

    @Test
    public void statTabTotalsEachRange() throws Exception {
        MainActivity activity = AppHarness.start();
        NumberAnalysisFragment fragment = (NumberAnalysisFragment) showTab(activity, 3);
        int[] totals = new int[4];
        for (DrawStat stat : hotCoolFeed()) {
            // (n-1)/9 puts 1-9 in range 0, 10-18 in 1, 19-27 in 2 and 28-36 in 3; for 18, 17/9 is
            // 1.
            totals[(Integer.parseInt(stat.ballNumber) - 1) / 9] += Integer.parseInt(stat.openCount);
        }
        int[] tables = {R.id.range1Table, R.id.range2Table, R.id.range3Table, R.id.range4Table};
        for (int range = 0; range < 4; range++) {
            TableLayout table = fragment.rootView.findViewById(tables[range]);
            assertEquals(List.of("Range", "-", "Drawn in range", String.valueOf(totals[range])), rowTexts(table, 0));
            // Nine ball images per range plus two further images in each table.
            assertEquals(9 + 2, images(table));
        }

        // A swipe shows the spinner and calls the listener, which must hide it again.
        fragment.swipeRefresh.setRefreshing(true);
        // The fragment's refresh listener is not exposed, so the private mListener field is read
        // by reflection and called as a swipe would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.swipeRefresh)).onRefresh();
        assertFalse(fragment.swipeRefresh.isRefreshing());
        waitFor(() -> shows(activity, "Refresh done"));
    }

    /**
     * A settled ball has no background; its number is its drawable's index in ballDrawables plus
     * one, so a drawable not in the list gives 0, which assertValidPick rejects.
     */
    static List<Integer> pick(DrawFragment fragment) {
        List<Integer> numbers = new ArrayList<>();
        for (int id : new int[] {R.id.imDrawBall1, R.id.imDrawBall2, R.id.imDrawBall3, R.id.imDrawBall4, R.id.imDrawBall5}) {
            ImageView ball = fragment.rootView.findViewById(id);
            assertNull(ball.getBackground());
            numbers.add(fragment.ballDrawables.indexOf(ball.getDrawable()) + 1);
        }
        return numbers;
    }

    static void assertValidPick(List<Integer> numbers) {
        for (int i = 0; i < 5; i++) {
            // Each number within 1 to 36 and larger than the previous one, so five distinct
            // numbers in ascending order.
            assertTrue(numbers.get(i) >= 1 && numbers.get(i) <= 36);
            assertTrue(i == 0 || numbers.get(i - 1) < numbers.get(i));
        }
    }

    @Test
    public void drawTabPicksFiveNumbersAndAnimatesWhileToggledOn() throws Exception {
        DrawFragment fragment = (DrawFragment) showTab(AppHarness.start(), 4);
        assertValidPick(pick(fragment));

        fragment.drawToggle.setChecked(true);
        // Checking the toggle starts the animation: a running AnimationDrawable as background and
        // no foreground drawable.
        assertTrue(fragment.animating);
        ImageView first = fragment.rootView.findViewById(R.id.imDrawBall1);
        assertTrue(((AnimationDrawable) first.getBackground()).isRunning());
        assertNull(first.getDrawable());

        fragment.drawToggle.setChecked(false);
        // Unchecking stops the animation and leaves a new valid pick.
        assertFalse(fragment.animating);
        assertValidPick(pick(fragment));

        new DrawRefreshListener(fragment).onRefresh();
        assertFalse(fragment.refreshLayout.isRefreshing());
        assertValidPick(pick(fragment));
        // After the refresh the first ball again shows one of the ball drawables.
        assertNotEquals(-1, fragment.ballDrawables.indexOf(first.getDrawable()));
    }
}
