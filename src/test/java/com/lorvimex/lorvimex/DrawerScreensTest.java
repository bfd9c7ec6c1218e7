/*
 * Opens the screens behind MainActivity's drawer menu and its settings gear, and checks them
 * against the backend. Each test logs in a new user, starts at SplashActivity and follows it to
 * MainActivity. inDrawer opens the drawer with the toolbar icon and steps its slide with
 * computeScroll until it is open. It then taps the target and waits for the drawer to close, after
 * which awaitScreen waits for the fragment in R.id.framelayout. Lists are compared with what
 * AppHost.get and post return; paged lists go through assertPaged, which scrolls until the adapter
 * holds every row. History data is made by posting bets straight to placed_bet.
 */
package com.lorvimex.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvimex.lorvimex.activity.JodiChartBazar;
import com.lorvimex.lorvimex.activity.PanelChartBazar;
import com.lorvimex.lorvimex.fragments.FragmentExpertForum;
import com.lorvimex.lorvimex.fragments.FragmentHistory;
import com.lorvimex.lorvimex.fragments.FragmentHome;
import com.lorvimex.lorvimex.fragments.FragmentJodiChart;
import com.lorvimex.lorvimex.fragments.FragmentPanelChart;
import com.lorvimex.lorvimex.fragments.FragmentPointHistory;
import com.lorvimex.lorvimex.fragments.FragmentRates;
import com.lorvimex.lorvimex.fragments.FragmentRequestFund;
import com.lorvimex.lorvimex.fragments.FragmentRules_Regulation;
import com.lorvimex.lorvimex.fragments.FragmentSettings;
import com.lorvimex.lorvimex.fragments.FragmentStarline;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** The screens opened from the drawer, and the settings behind its gear icon. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Base for the requests the tests send directly, to fetch reference data or to place bets.
     */
    private static final String API = "https://backend.example/api/";
    private final SharedPreference preferences = new SharedPreference();
    private JSONObject user;
    private MainActivity main;

    @Before
    public void openHome() throws Exception {
        AppHost.startProviders();
        user = AppHost.newUser();
        AppHost.logIn(RuntimeEnvironment.getApplication(), user);
        // Starting at SplashActivity reaches MainActivity the way a launch does; AppHost.follow
        // returns the MainActivity the splash screen starts.
        main = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        // Home counts as ready once its results list has at least one row.
        AppHost.idleUntil("the home screen", () -> ((RecyclerView) main.findViewById(R.id.recyclerview_results)).getChildCount() > 0);
    }

    @Test
    public void jodiChartShowsTheBazarsJodisSevenToARow() throws Exception {
        // Row 5 is the jodi chart; its first bazar, SUNRISE BAZAR, is the one with bazar_id 1
        // below.
        RecyclerView bazars = tapRow(5, FragmentJodiChart.class).findViewById(R.id.recyclerview_panel);
        assertEquals("SUNRISE BAZAR", AppHost.texts(bazars.getChildAt(0)).get(0));
        bazars.getChildAt(0).performClick();

        JodiChartBazar chart = AppHost.follow(main, JodiChartBazar.class);
        RecyclerView grid = chart.findViewById(R.id.recyclerview_chart);
        AppHost.idleUntil("the jodi chart", () -> grid.getChildCount() > 0);
        // Seven spans give seven jodis to a row.
        assertEquals(7, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The grid's texts must equal the backend's jodi_chart array in order, with nothing added
        // or missing.
        assertEquals(strings(AppHost.post(API + "jodi_chart", "bazar_id", "1").getJSONArray("jodi_chart")), AppHost.texts(grid));
        assertEquals("SUNRISE BAZAR", ((TextView) chart.findViewById(R.id.tv_single_title)).getText().toString());
    }

    @Test
    public void panelChartLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        RecyclerView bazars = tapRow(6, FragmentPanelChart.class).findViewById(R.id.recyclerview_panel);
        bazars.getChildAt(0).performClick();
        PanelChartBazar chart = AppHost.follow(main, PanelChartBazar.class);
        // Fetches the first 100 rows as the reference; assertPaged needs more than 20 and checks
        // the first row's open_digit.
        JSONArray rows = AppHost.post(API + "panel_chart", "bazar_id", "1", "limit", "100", "offset", "0").getJSONArray("panel_chart");
        assertPaged(chart.findViewById(R.id.recyclerview_chart), rows.length(), rows.getJSONObject(0).getString("open_digit"));
    }

    @Test
    public void gameHistoryListsTheUsersBetsPageByPage() throws Exception {
        // 21 bets make one more row than the 20-row first page, which assertPaged requires.
        placeBets(21);
        JSONArray bets = history("game_history");
        View screen = tapRow(7, FragmentHistory.class);
        // One page fails before the real paging, so the paging checked below must still work after
        // a failure.
        failOnePage(screen, "game_history");
        assertPaged(screen.findViewById(R.id.recyclerview), bets.length(), "Digit : " + bets.getJSONObject(0).getString("digit"));

        // Back to the list after another screen: it is built again and pages again
        tapRow(9, FragmentRates.class);
        main.onBackPressed();
        // The list is looked up again because Back builds a new view.
        RecyclerView again = awaitScreen(FragmentHistory.class).findViewById(R.id.recyclerview);
        assertPaged(again, bets.length(), "Digit : " + bets.getJSONObject(0).getString("digit"));
    }

    @Test
    public void pointHistoryListsTheLedgerPageByPage() throws Exception {
        // The same 21 bets fill the point ledger past one page.
        placeBets(21);
        JSONArray entries = history("point_history");
        View screen = tapRow(10, FragmentPointHistory.class);
        failOnePage(screen, "point_history");
        assertPaged(screen.findViewById(R.id.recyclerview), entries.length(), "Note : " + entries.getJSONObject(0).getString("note"));
    }

    @Test
    public void ratesListEveryGameEvenAfterTheStarlineScreen() throws Exception {
        // The starline screen is visited first; the rates list must still show every game
        // afterwards.
        main.findViewById(R.id.card_starline).performClick();
        awaitScreen(FragmentStarline.class);

        RecyclerView rates = tapRow(9, FragmentRates.class).findViewById(R.id.recyclerview_rates);
        List<String> expected = new ArrayList<>();
        // For each game, the expected texts are its name followed by a line "bet_amount :
        // win_amount", in the backend's order.
        JSONArray games = AppHost.get(API + "home_screen").getJSONObject("home_screen").getJSONArray("game");
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            expected.add(game.getString("game"));
            expected.add(game.getString("bet_amount") + " : " + game.getString("win_amount"));
        }
        assertEquals(expected, AppHost.texts(rates));
    }

    @Test
    public void requestFundSendsTheAmountAndShowsTheReply() {
        View screen = tapRow(11, FragmentRequestFund.class);
        EditText amount = screen.findViewById(R.id.edt_amount);
        amount.setText("500");
        screen.findViewById(R.id.btn_request_fund).performClick();

        // The reply dialog echoes the amount, and the field is emptied afterwards.
        assertEquals("Request of 500 points received", reply());
        assertEquals("", amount.getText().toString());
    }

    @Test
    public void requestFundRefusesAnEmptyOrZeroAmount() {
        View screen = tapRow(11, FragmentRequestFund.class);
        EditText amount = screen.findViewById(R.id.edt_amount);
        // With the field empty the request is stopped at the field: an error on it and no dialog.
        screen.findViewById(R.id.btn_request_fund).performClick();
        assertEquals("Enter Amount", amount.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // 0 gets past the field check and is refused in the reply dialog.
        amount.setText("0");
        screen.findViewById(R.id.btn_request_fund).performClick();
        assertEquals("Enter a whole number of points, at least 1", reply());
    }

    @Test
    public void settingsSwitchesShowAndSaveTheNotificationChoices() {
        View settings = openSettings();
        // Both switches start on; one click each turns them off, saved as the strings "OFF".
        for (int id : new int[]{R.id.switch_notification, R.id.switch_star_notification}) {
            SwitchCompat choice = settings.findViewById(id);
            assertTrue(choice.isChecked());
            choice.performClick();
        }
        assertEquals("OFF", preferences.getValue(main, "notification"));
        assertEquals("OFF", preferences.getValue(main, "star_notification"));

        // Leaving for Rates and reopening settings builds the switches again, so their state must
        // come from the saved choices.
        tapRow(9, FragmentRates.class);
        settings = openSettings();
        SwitchCompat star = settings.findViewById(R.id.switch_star_notification);
        assertEquals(false, ((SwitchCompat) settings.findViewById(R.id.switch_notification)).isChecked());
        assertEquals(false, star.isChecked());
        star.performClick();
        // Turning one switch back on saves "ON" for it alone.
        assertEquals("ON", preferences.getValue(main, "star_notification"));
    }

    @Test
    public void rulesPageLoadsTheServersRules() throws Exception {
        WebView page = tapRow(12, FragmentRules_Regulation.class).findViewById(R.id.webview);
        // The WebView's last loaded address; it is then fetched directly to check the page's
        // heading.
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("https://rules-portal.example/webview", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>Rules and Regulations</h2>"));
        }
    }

    @Test
    public void howToPlayStartsTheVideo() {
        // Row 8 starts the HowToPlay activity rather than a fragment, so there is no screen to
        // wait for.
        tapRow(8, null);
        VideoView video = AppHost.follow(main, HowToPlay.class).findViewById(R.id.videoView);
        assertEquals("https://videos.example/how2play.mp4", shadowOf(video).getVideoPath());
        // The video must be started, not only given its path.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void shareAppOffersTheAppLinkToOtherApps() {
        // Row 13 starts no screen; it sends a share chooser.
        tapRow(13, null);
        Intent chooser = AppHost.awaitStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.numbersapp", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeShortcutsLeaveTheDrawerRowsWorking() {
        // Home's shortcut buttons switch screens too, and the drawer rows must still work after
        // them.
        main.findViewById(R.id.btn_expert_forum).performClick();
        awaitScreen(FragmentExpertForum.class);
        tapRow(0, FragmentHome.class);
        AppHost.idleUntil("the home screen", () -> ((RecyclerView) main.findViewById(R.id.recyclerview_results)).getChildCount() > 0);

        main.findViewById(R.id.card_starline).performClick();
        awaitScreen(FragmentStarline.class);
        // From the starline screen, Back returns to it, and the same row then opens its screen
        // again.
        tapRow(10, FragmentPointHistory.class);
        main.onBackPressed();
        awaitScreen(FragmentStarline.class);
        tapRow(10, FragmentPointHistory.class);

        // The same check from Rates with Request Fund.
        tapRow(9, FragmentRates.class);
        tapRow(11, FragmentRequestFund.class);
        main.onBackPressed();
        awaitScreen(FragmentRates.class);
        tapRow(11, FragmentRequestFund.class);
    }

    /**
     * The view holder is looked up inside the supplier, so only after the drawer is open and the
     * row is laid out.
     */
    private View tapRow(int position, Class<? extends Fragment> screen) {
        return inDrawer(() -> ((RecyclerView) header().findViewById(R.id.recyclerview1))
                .findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_nav_item), screen);
    }

    private View openSettings() {
        return inDrawer(() -> header().findViewById(R.id.img_settings), FragmentSettings.class);
    }

    /** Opens the drawer with the toolbar's menu icon, taps a view in it and waits for the screen it opens. */
    private View inDrawer(Supplier<View> target, Class<? extends Fragment> screen) {
        // The drawer slides only on drawn frames, and Robolectric draws none, so each poll steps
        // it with computeScroll.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.image_hamburger).performClick();
        AppHost.idleUntil("the drawer to open", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        target.get().performClick();
        // Waiting for the close stops the next inDrawer call from clicking a drawer that is still
        // open.
        AppHost.idleUntil("the drawer to close", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // A null screen means the target starts an activity or an intent, so there is no fragment
        // to wait for.
        return screen == null ? null : awaitScreen(screen);
    }

    private View awaitScreen(Class<? extends Fragment> screen) {
        AppHost.idleUntil(screen.getSimpleName(), () -> {
            // Unlike BetsTest, the screen is found by its container id, and being resumed is not
            // required.
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.framelayout);
            return screen.isInstance(shown) && shown.getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentById(R.id.framelayout).getView();
    }

    private View header() {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /** Checks a paged list: a full first page, the rest on scrolling to its end, the newest row first. */
    private static void assertPaged(RecyclerView list, int total, String firstRowText) {
        // More than 20 rows, so there is always a second page beyond the 20-row first one.
        assertTrue(total + " rows", total > 20);
        AppHost.idleUntil("the first page", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(20, list.getAdapter().getItemCount());
        AppHost.idleUntil(total + " rows", () -> {
            // Each poll scrolls far down to reach the end, which asks for the next page. With 21
            // rows the count goes from 20 to 21.
            list.scrollBy(0, 10000);
            return list.getAdapter().getItemCount() == total;
        });
        // Back at the top, the first row must show the newest entry, element 0 of the backend's
        // list.
        list.scrollToPosition(0);
        AppHost.idleFor(200);
        assertTrue(AppHost.texts(list.getChildAt(0)).contains(firstRowText));
    }

    /**
     * The next page fails: the loader shows while it is asked for and hides after the failure. The
     * user then scrolls back up, to try again from there.
     */
    private static void failOnePage(View screen, String name) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        View loader = screen.findViewById(R.id.img_loader);
        // The first page must be in and the loader hidden, so the loader seen next belongs to the
        // failing page.
        AppHost.idleUntil("the first page", () -> list.getAdapter().getItemCount() > 0 && loader.getVisibility() == View.GONE);
        AppHost.failNext(name);
        list.scrollBy(0, 10000);
        // The loader is already visible right after the scroll, before any idling.
        assertEquals(View.VISIBLE, loader.getVisibility());
        AppHost.idleUntil("the loader to hide after the failure", () -> loader.getVisibility() == View.GONE);
        // Scrolling back to the top lets assertPaged's first scroll ask for the page again.
        list.scrollToPosition(0);
        AppHost.idleFor(200);
    }

    /** The user's whole history as the stand-in recorded it, newest first. */
    private JSONArray history(String name) throws Exception {
        // limit 100 and offset 0 return the whole history in one reply at these sizes, newest
        // first as assertPaged expects.
        return AppHost.post(API + name, "user_id", user.getString("id"), "limit", "100", "offset", "0").getJSONArray(name);
    }

    /** Places one single-digit bet per call on tomorrow's SUNRISE BAZAR open, as the Single screen would. */
    private void placeBets(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Digits cycle through bet_array[0] to bet_array[9], 10 points each; 21 calls bet on 0
            // to 9 twice and then on 0.
            JSONObject reply = AppHost.post(API + "placed_bet", "user_id", user.getString("id"), "game_id", "1",
                    "bazar_id", "1", "bazar_type", "open", "bet_date", LocalDate.now().plusDays(1).toString(),
                    "bet_array[" + i % 10 + "]", "10");
            // Status "1" marks an accepted bet; the failure message shows the whole reply.
            assertEquals(reply.toString(), "1", reply.getString("status"));
        }
    }

    /**
     * Copies a JSONArray's items as strings, in order, to compare them with a list of screen
     * texts.
     */
    private static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static String reply() {
        // Waits for any dialog and reads its SweetAlert content text; it relies on the latest
        // dialog being the reply.
        AppHost.idleUntil("the reply", () -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }
}
