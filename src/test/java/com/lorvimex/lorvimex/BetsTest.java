/*
 * Drives the app's bet screens as a user would, then checks the result on both sides. Each test
 * logs in a new user, opens MainActivity and reaches a Single, Jodi, patti or starline screen
 * through the drawer or the starline card. It picks a market and date where the screen asks for
 * them, types amounts against numbers and taps Place Bet. What the backend recorded is read with
 * AppHost.post: game history, point history and wallet. The balance the screen and the shared
 * preferences show is compared with it. Most placing tests first make one bet request fail through
 * betFails, so the later success also proves that a failure recorded nothing and left the button
 * usable.
 */
package com.lorvimex.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvimex.lorvimex.fragments.FragmentDoublePatti;
import com.lorvimex.lorvimex.fragments.FragmentJodi;
import com.lorvimex.lorvimex.fragments.FragmentSingle;
import com.lorvimex.lorvimex.fragments.FragmentSinglePatti;
import com.lorvimex.lorvimex.fragments.FragmentStarChooseGame;
import com.lorvimex.lorvimex.fragments.FragmentStarDoublePatti;
import com.lorvimex.lorvimex.fragments.FragmentStarSingle;
import com.lorvimex.lorvimex.fragments.FragmentStarSinglePatti;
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
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Bets placed through the app's own screens (market or starline slot, date, amounts, Place
 * Bet), checked against what the backend stand-in recorded and the wallet the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BetsTest {

    /**
     * Text of the toast that placeBet waits for; the success dialog shows the same words with a
     * trailing "!".
     */
    private static final String PLACED = "Bet placed successfully";
    /**
     * ISO yyyy-MM-dd strings, the form assertBets compares with the first ten characters of
     * bet_date. Market bets go to tomorrow and starline bets to today; both are taken once, when
     * the class loads.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();
    private static final String TODAY = LocalDate.now().toString();

    /**
     * Reads the app's own shared preferences; used for single_title, the wallet_balance the app
     * keeps and the notification choices.
     */
    private final SharedPreference preferences = new SharedPreference();
    private String userId;
    /**
     * The new user's balance before any bet, read from the backend; every balance check subtracts
     * the expected total from it.
     */
    private long joiningBalance;
    private MainActivity main;

    /**
     * Providers start before any request, and the user is created and its wallet read before
     * logIn. MainActivity is built after logIn so it opens as that user. The wait ends once the
     * app has saved single_title, which the test takes as home's games having loaded.
     */
    @Before
    public void openHome() throws Exception {
        AppHost.startProviders();
        JSONObject user = AppHost.newUser();
        userId = user.getString("id");
        joiningBalance = wallet();
        AppHost.logIn(RuntimeEnvironment.getApplication(), user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil("Home's games", () -> preferences.getValue(main, "single_title") != null);
    }

    @Test
    public void singleBet() throws Exception {
        // Drawer row 1 is the Single screen; market labels below take the form bazar name,
        // session, time.
        View screen = drawerRow(1, FragmentSingle.class);
        chooseMarketAndTomorrow(screen, "NOON BAZAR Close 12:30 PM");
        amount(screen, "3").setText("50");
        amount(screen, "7").setText("20");
        // 50 for digit 3 plus 20 for digit 7 gives 70.
        assertTotal(screen, 70);

        // One refused attempt first, so the success below also shows that the failure recorded
        // nothing.
        betFails(screen, "placed_bet");
        placeBet(screen);
        // A Close market is recorded with bazar_type close, so the session string reads "NOON
        // BAZAR close" and tomorrow's date.
        assertBets(screen, "NOON BAZAR close " + TOMORROW, "3", 50, "7", 20);
        assertTotal(screen, 0);
    }

    @Test
    public void jodiBet() throws Exception {
        View screen = drawerRow(2, FragmentJodi.class);
        // The Jodi entry is recorded under bazar_type open, as the session string at the assertion
        // shows.
        chooseMarketAndTomorrow(screen, "NOON BAZAR Jodi 12:00 PM");
        amount(screen, "07").setText("15");
        amount(screen, "99").setText("40");
        // 25 on 50 and then cleared: the test expects only 07 and 99, 55 points in all.
        amount(screen, "50").setText("25");
        amount(screen, "50").setText("");

        betFails(screen, "placed_bet");
        placeBet(screen);
        assertBets(screen, "NOON BAZAR open " + TOMORROW, "07", 15, "99", 40);
    }

    @Test
    public void singlePattiBetAcrossTabs() throws Exception {
        View screen = drawerRow(3, FragmentSinglePatti.class);
        chooseMarketAndTomorrow(screen, "NOON BAZAR Open 12:00 PM");
        // In these calls each tab label is the last digit of the number's digit sum: 1+2+8=11
        // gives 1, 4+5+6=15 gives 5, 5+7+8=20 gives 0.
        typeOnTab(screen, "1", "128", "10");
        typeOnTab(screen, "5", "456", "25");
        typeOnTab(screen, "0", "578", "30");
        // Amounts typed on three different tab pages add up to one total: 10+25+30=65.
        assertTotal(screen, 65);

        betFails(screen, "placed_bet");
        placeBet(screen);
        assertBets(screen, "NOON BAZAR open " + TOMORROW, "128", 10, "456", 25, "578", 30);
        assertTotal(screen, 0);
    }

    @Test
    public void doublePattiBetAcrossTabsWith550Once() throws Exception {
        View screen = drawerRow(4, FragmentDoublePatti.class);
        chooseMarketAndTomorrow(screen, "NOON BAZAR Close 12:30 PM");
        // 550 sits on tab 0 (5+5+0=10); amount() requires exactly one amount field for it on the
        // screen.
        typeOnTab(screen, "0", "550", "35");
        typeOnTab(screen, "1", "100", "10");
        typeOnTab(screen, "9", "559", "20");
        typeOnTab(screen, "5", "113", "30");
        // 113 is typed as 30 and then retyped as 3; the expected bets leave 113 out entirely.
        typeOnTab(screen, "5", "113", "3");

        betFails(screen, "placed_bet");
        placeBet(screen);
        // assertBets puts expected and recorded pairs in sorted maps, so the order of the pairs
        // here does not matter; the total is 10+35+20=65.
        assertBets(screen, "NOON BAZAR close " + TOMORROW, "100", 10, "550", 35, "559", 20);
    }

    @Test
    public void betNeedsMarketDateAndEnoughPoints() throws Exception {
        View screen = drawerRow(1, FragmentSingle.class);
        // One point more than the wallet holds would still be refused after market and date pass:
        // joiningBalance+10.
        amount(screen, "1").setText(String.valueOf(joiningBalance + 10));
        // The checks come in a fixed order, market, then date, then balance, and each tap here
        // meets the next one.
        screen.findViewById(R.id.btn_signin).performClick();
        AppHost.awaitToast("Select Market");

        select(screen.findViewById(R.id.spinner_market), "SUNRISE BAZAR Open 09:30 AM");
        screen.findViewById(R.id.btn_signin).performClick();
        AppHost.awaitToast("Select Date");

        select(screen.findViewById(R.id.spinner_date), tomorrowLabel());
        screen.findViewById(R.id.btn_signin).performClick();
        AppHost.awaitToast("Insufficient wallet balance");
        // A refused bet leaves no game history and the wallet as it was.
        assertEquals(0, history().length());
        assertEquals(joiningBalance, wallet());
    }

    @Test
    public void aFailedMarketListIsShown() throws Exception {
        // Rows 1 to 3 open Single, Jodi and Single Patti, each of which asks for the bazar list
        // when it opens.
        List<Class<? extends Fragment>> screens = List.of(FragmentSingle.class, FragmentJodi.class, FragmentSinglePatti.class);
        for (int row = 1; row <= screens.size(); row++) {
            // Cleared each round, so a failure toast from the previous screen cannot satisfy this
            // round's wait.
            ShadowToast.reset();
            // Armed before the row is tapped, because the screen sends the request as it opens.
            AppHost.failNext("bazar_list_get_status");
            View screen = drawerRow(row, screens.get(row - 1));
            // the date spinner's own toast may come after it
            AppHost.idleUntil("the failure", () -> ShadowToast.showedToast(AppHost.requestFailed()));
            // After the failed list the loader must be hidden, not left spinning.
            assertEquals(View.GONE, screen.findViewById(R.id.img_loader).getVisibility());
        }
    }

    @Test
    public void clearedOrLoweredAmountIsNotBet() throws Exception {
        View screen = drawerRow(1, FragmentSingle.class);
        chooseMarketAndTomorrow(screen, "NIGHT BAZAR Open 09:00 PM");
        // 30 on 2, 40 on 5 and 60 on 8; then 5 is cleared and 8 is lowered to 6, leaving a total
        // of 30, so the 6 counts neither in the total nor in the bets.
        amount(screen, "2").setText("30");
        amount(screen, "5").setText("40");
        amount(screen, "8").setText("60");
        amount(screen, "5").setText("");
        amount(screen, "8").setText("6");
        assertTotal(screen, 30);

        placeBet(screen);
        assertBets(screen, "NIGHT BAZAR open " + TOMORROW, "2", 30);
    }

    @Test
    public void pattiAmountClearedOnAnotherVisitOfItsTabIsNotBet() throws Exception {
        View screen = drawerRow(3, FragmentSinglePatti.class);
        chooseMarketAndTomorrow(screen, "NIGHT BAZAR Close 11:30 PM");
        // 137 gets 40 on tab 1 (1+3+7=11), tab 6 is visited for 123, and back on tab 1 the 40 is
        // cleared, leaving only 20.
        typeOnTab(screen, "1", "137", "40");
        typeOnTab(screen, "6", "123", "20");
        typeOnTab(screen, "1", "137", "");
        assertTotal(screen, 20);

        placeBet(screen);
        assertBets(screen, "NIGHT BAZAR close " + TOMORROW, "123", 20);
    }

    @Test
    public void starlineSlotsAndGames() throws Exception {
        // Home's starline card opens the slot list.
        main.findViewById(R.id.card_starline).performClick();
        View slots = shown(FragmentStarline.class);
        RecyclerView list = slots.findViewById(R.id.recyclerview_results1);
        // The slot list fetched from the backend is the reference; the wait needs every slot laid
        // out at once, so row i can be matched with element i.
        JSONArray expected = AppHost.get("https://api-host.example/api/starline")
                .getJSONObject("starline").getJSONArray("first_type");
        AppHost.idleUntil("the slots", () -> list.getChildCount() == expected.length());
        for (int i = 0; i < expected.length(); i++) {
            JSONObject slot = expected.getJSONObject(i);
            View row = list.getChildAt(i);
            // show "1" marks an open slot: its play icon is visible and its result reads "To be
            // declared..."; any other slot shows its digit and result joined by " - ".
            boolean open = slot.getString("show").equals("1");
            assertEquals(slot.toString(), open, row.findViewById(R.id.img_play).getVisibility() == View.VISIBLE);
            assertEquals(open ? "To be declared..." : slot.getString("service_digit") + " - " + slot.getString("service_result"),
                    ((TextView) row.findViewById(R.id.tv_result)).getText().toString());
        }

        // The last slot's play icon leads to a chooser of exactly three games, in this order.
        RecyclerView games = lastSlotGames().findViewById(R.id.recyclerview_rates);
        AppHost.idleUntil("the games", () -> games.getChildCount() == 3);
        assertEquals("[Single, Single Patti, Double Patti]", AppHost.texts(games).toString());
    }

    @Test
    public void starlineSingleBet() throws Exception {
        // Game row 0 is Single; the screen shows the slot's time, 11:59 PM.
        View screen = starlineGame(0, FragmentStarSingle.class);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("11:59 PM"));
        amount(screen, "0").setText("10");
        amount(screen, "9").setText("90");

        betFails(screen, "placed_starline_bet");
        placeBet(screen);
        // Starline rows have an empty bazar_type, so the session string has two spaces between
        // STARLINE and the date.
        assertBets(screen, "STARLINE  " + TODAY, "0", 10, "9", 90);
    }

    @Test
    public void starlineSinglePattiBetStartsEmptyEachVisit() throws Exception {
        // 129 is on tab 2 (1+2+9=12); after Back and a second visit only 120 (tab 3) and 468 (tab
        // 8, 4+6+8=18) are expected, so the first visit's amount must be gone.
        View screen = starlineGame(1, FragmentStarSinglePatti.class);
        typeOnTab(screen, "2", "129", "50");
        main.onBackPressed();
        screen = openGame(1, FragmentStarSinglePatti.class);
        typeOnTab(screen, "3", "120", "10");
        typeOnTab(screen, "8", "468", "45");

        betFails(screen, "placed_starline_bet");
        placeBet(screen);
        assertBets(screen, "STARLINE  " + TODAY, "120", 10, "468", 45);
    }

    @Test
    public void starlineDoublePattiBet() throws Exception {
        View screen = starlineGame(2, FragmentStarDoublePatti.class);
        // 112 is on tab 4 and 550 on tab 0 (5+5+0=10); 50 points in all.
        typeOnTab(screen, "4", "112", "30");
        typeOnTab(screen, "0", "550", "20");

        betFails(screen, "placed_starline_bet");
        placeBet(screen);
        assertBets(screen, "STARLINE  " + TODAY, "112", 30, "550", 20);
    }

    // ---- the user's steps ----

    /** Taps a row of the drawer menu and returns the screen it opens. */
    private View drawerRow(int row, Class<? extends Fragment> screen) {
        // The menu is a RecyclerView inside the navigation header; the tap goes straight to the
        // row without opening the drawer.
        NavigationView drawer = main.findViewById(R.id.nav_view);
        RecyclerView menu = drawer.getHeaderView(0).findViewById(R.id.recyclerview1);
        // The adapter fills after the screen opens, so the row's view holder may not exist yet.
        AppHost.idleUntil("drawer row " + row, () -> menu.findViewHolderForAdapterPosition(row) != null);
        menu.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_nav_item).performClick();
        return shown(screen);
    }

    /** Home's starline card, then the play icon of the last slot (23:59), then game row i. */
    private View starlineGame(int row, Class<? extends Fragment> screen) {
        // Each step waits for its own screen before the next tap.
        main.findViewById(R.id.card_starline).performClick();
        shown(FragmentStarline.class);
        lastSlotGames();
        return openGame(row, screen);
    }

    /**
     * Reads from main directly, so it finds the slot list the current screen holds.
     */
    private View lastSlotGames() {
        RecyclerView slots = main.findViewById(R.id.recyclerview_results1);
        // Waits until every slot is laid out as a child, so the last child is the last slot and
        // not merely the last one drawn so far.
        AppHost.idleUntil("the slots", () -> slots.getAdapter() != null && slots.getChildCount() == slots.getAdapter().getItemCount());
        View last = slots.getChildAt(slots.getChildCount() - 1);
        assertEquals("11:59 PM", ((TextView) last.findViewById(R.id.tv_time)).getText().toString());
        last.findViewById(R.id.img_play).performClick();
        return shown(FragmentStarChooseGame.class);
    }

    private View openGame(int row, Class<? extends Fragment> screen) {
        // The chooser is found through shown(), so Back followed by openGame again reaches the
        // same list once it is on screen.
        RecyclerView games = shown(FragmentStarChooseGame.class).findViewById(R.id.recyclerview_rates);
        AppHost.idleUntil("game row " + row, () -> games.findViewHolderForAdapterPosition(row) != null);
        games.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_game).performClick();
        return shown(screen);
    }

    /**
     * Every content fragment is looked up under the one tag "home".
     */
    private View shown(Class<? extends Fragment> screen) {
        AppHost.idleUntil(screen.getSimpleName(), () -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("home");
            // The fragment must be of the wanted class, have its view and be resumed, so taps
            // reach a live screen and not the one being replaced.
            return screen.isInstance(shown) && shown.getView() != null && shown.isResumed();
        });
        return main.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    private void chooseMarketAndTomorrow(View screen, String market) {
        select(screen.findViewById(R.id.spinner_market), market);
        select(screen.findViewById(R.id.spinner_date), tomorrowLabel());
    }

    /**
     * Two-digit day, English short month and four-digit year; Locale.ENGLISH keeps the month name
     * independent of the machine's locale.
     */
    private static String tomorrowLabel() {
        return LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
    }

    private void select(Spinner spinner, String label) {
        // At least two entries are needed because position 0 is never accepted as a choice.
        AppHost.idleUntil("the choices of " + spinner, () -> spinner.getAdapter() != null && spinner.getCount() > 1);
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            choices.add((String) spinner.getItemAtPosition(i));
        }
        // indexOf above 0 rejects both a missing label (-1) and position 0.
        assertTrue(label + " in " + choices, choices.indexOf(label) > 0);
        spinner.setSelection(choices.indexOf(label));
        // The app toasts "Selected : " and the label when a choice is made; waiting for it
        // confirms that the selection listener ran.
        AppHost.awaitToast("Selected : " + label);
    }

    /** Selects a patti tab by its label, waits for its page and types the amount for a number. */
    private void typeOnTab(View screen, String tab, String number, String amount) {
        // The tab is matched by its text; if no tab matches, nothing is selected and the wait
        // below never finds the number's field.
        TabLayout tabs = screen.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tab.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        // The tab's page is built after selection, so the row for the number may not exist yet.
        AppHost.idleUntil("the page of tab " + tab, () -> !amountFields(screen, number).isEmpty());
        amount(screen, number).setText(amount);
    }

    /** The amount field of the row that shows this number; there must be exactly one. */
    private static EditText amount(View screen, String number) {
        List<EditText> fields = amountFields(screen, number);
        assertEquals("rows showing " + number, 1, fields.size());
        return fields.get(0);
    }

    /**
     * Depth-first search for a tv_num whose text equals the number exactly, so "7" does not match
     * "07". It collects every EditText among that row's children, and an empty list means no row
     * on screen shows the number.
     */
    private static List<EditText> amountFields(View view, String number) {
        List<EditText> fields = new ArrayList<>();
        if (view.getId() == R.id.tv_num && number.contentEquals(((TextView) view).getText())) {
            ViewGroup row = (ViewGroup) view.getParent();
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof EditText) {
                    fields.add((EditText) row.getChildAt(i));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields.addAll(amountFields(((ViewGroup) view).getChildAt(i), number));
            }
        }
        return fields;
    }

    private static void assertTotal(View screen, long total) {
        // The screen gets 100 ms of idle time to refresh the total before it is read.
        AppHost.idleFor(100);
        assertEquals("Total Bet: " + total, ((TextView) screen.findViewById(R.id.tv_total_bet)).getText().toString());
    }

    /** Taps Place Bet twice, the second time before the reply, as a hurried user may. */
    private static void placeBet(View screen) {
        // The second tap comes before any idling, so it only reaches the app if Place Bet is still
        // enabled. If the app sends a second request anyway, assertBets sees the doubled wallet
        // drop.
        tap(screen.findViewById(R.id.btn_signin));
        tap(screen.findViewById(R.id.btn_signin));
        AppHost.awaitToast(PLACED);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bet placed successfully!",
                ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        // Confirming the dialog dismisses it before the next check.
        dialog.findViewById(R.id.confirm_button).performClick();
    }

    /** A failed bet is shown, hides the loader and leaves Place Bet working; nothing is bet. */
    private void betFails(View screen, String request) throws Exception {
        // Armed just before the tap, so it is this bet request that fails.
        AppHost.failNext(request);
        tap(screen.findViewById(R.id.btn_signin));
        AppHost.awaitToast(AppHost.requestFailed());
        assertEquals(View.GONE, screen.findViewById(R.id.img_loader).getVisibility());
        assertTrue(screen.findViewById(R.id.btn_signin).isEnabled());
        // Checks the whole history, so it relies on nothing having been bet earlier in the test.
        assertEquals(0, history().length());
    }

    /** A user's tap: a disabled button takes none. */
    private static void tap(View button) {
        // performClick runs the click listener even on a disabled view, so the check stands in for
        // the touch that the system would refuse.
        if (button.isEnabled()) {
            button.performClick();
        }
    }

    // ---- what the backend stand-in recorded ----

    /**
     * The stand-in holds exactly these numbers and amounts for the user, for the given bazar,
     * session and date, the wallet and the point ledger are lowered by their sum and the screen
     * shows the new balance.
     */
    private void assertBets(View screen, String session, Object... numbersAndAmounts) throws Exception {
        // The arguments alternate number and amount. For singleBet, ("3", 50, "7", 20) gives
        // {3=50, 7=20} and a total of 70.
        Map<String, Long> expected = new TreeMap<>();
        long total = 0;
        for (int i = 0; i < numbersAndAmounts.length; i += 2) {
            expected.put((String) numbersAndAmounts[i], ((Number) numbersAndAmounts[i + 1]).longValue());
            total += ((Number) numbersAndAmounts[i + 1]).longValue();
        }
        Map<String, Long> recorded = new TreeMap<>();
        JSONArray rows = history();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            recorded.put(row.getString("digit"), row.getLong("amount"));
            // Every recorded row must match the session; substring(0, 10) keeps only the date part
            // of bet_date.
            assertEquals(session, row.getString("bazar") + " " + row.getString("bazar_type") + " "
                    + row.getString("bet_date").substring(0, 10));
        }
        assertEquals(expected, recorded);
        // The ledger's first entry must carry the whole sum as one point amount.
        JSONObject ledger = AppHost.post("https://api.example/api/point_history", "user_id", userId)
                .getJSONArray("point_history").getJSONObject(0);
        assertEquals(total, ledger.getLong("point"));
        assertEquals(joiningBalance - total, wallet());
        // The same balance must appear three times: on the backend, in the saved wallet_balance
        // and on the screen's txt_wallet.
        assertEquals(String.valueOf(joiningBalance - total), preferences.getValue(main, "wallet_balance"));
        assertEquals(String.valueOf(joiningBalance - total),
                ((TextView) screen.findViewById(R.id.txt_wallet)).getText().toString());
    }

    /**
     * The user's whole game history, asked for with no limit or offset.
     */
    private JSONArray history() throws Exception {
        return AppHost.post("https://api.example/api/game_history", "user_id", userId).getJSONArray("game_history");
    }

    /**
     * The balance as the backend holds it, independent of what the app shows.
     */
    private long wallet() throws Exception {
        return AppHost.post("https://backend.example/api/wallet_amount", "user_id", userId).getLong("wallet_amount");
    }
}
