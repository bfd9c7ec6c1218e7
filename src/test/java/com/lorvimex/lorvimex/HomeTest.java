/*
 * Drives the logged-in home screen end to end under Robolectric and compares what it shows with
 * fresh reads from the same backend. Before each test a new user is created and logged in. Each
 * test opens the app through home(), which runs the splash screen and then starts MainActivity
 * with the intent the splash produced. The shared controller field always points at the newest
 * MainActivity so tests can pause, resume or destroy it. The private helpers wait for asynchronous
 * UI states through AppHost.idleUntil instead of sleeping for a fixed time.
 */
package com.lorvimex.lorvimex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvimex.lorvimex.fragments.FragmentExpertForum;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

/** The home dashboard, WhatsApp and call to the admin, the wallet in the drawer, the forum. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Base for every endpoint the tests read; expected values come from the same server the app
     * talks to, not from constants.
     */
    private static final String API = "https://backend.example/api/";
    /**
     * Used only to read back values the app saved, always through the activity or application
     * context.
     */
    private final SharedPreference preferences = new SharedPreference();
    /**
     * Replaced before each test, so its id and username belong to an account that exists only for
     * that test.
     */
    private JSONObject user;
    /**
     * Reassigned by every home() call, so lifecycle calls act on the most recently opened
     * MainActivity.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Providers must start before a user can be created and logged in, so the order of these three
     * calls matters.
     */
    @Before
    public void logIn() throws Exception {
        AppHost.startProviders();
        user = AppHost.newUser();
        AppHost.logIn(RuntimeEnvironment.getApplication(), user);
    }

    @Test
    public void homeShowsTheDashboardFromTheServer() throws Exception {
        MainActivity main = home();
        JSONObject data = AppHost.get(API + "home_screen").getJSONObject("home_screen");

        // Drops the first eleven characters of today_time so that LocalTime.parse receives only
        // the time of day.
        int serverSecond = LocalTime.parse(data.getString("today_time").substring(11)).toSecondOfDay();
        int shownSecond = secondOfDay(clock(main).getText().toString());
        // Allows the displayed clock to be 30 seconds behind or up to 60 seconds ahead of the
        // server, wrapping at midnight: server 86390 and shown 5 give floorMod(5 - 86390 + 30,
        // 86400) = 45, which passes.
        assertTrue(clock(main).getText() + " vs " + data.getString("today_time"),
                Math.floorMod(shownSecond - serverSecond + 30, 86400) < 90);

        JSONArray results = data.getJSONArray("bazar_result");
        RecyclerView resultList = main.findViewById(R.id.recyclerview_results);
        assertEquals(results.length(), resultList.getAdapter().getItemCount());
        for (int i = 0; i < results.length(); i++) {
            JSONObject row = results.getJSONObject(i);
            List<String> shown = AppHost.texts(resultList.getChildAt(i));
            assertEquals(row.getString("bazar"), shown.get(0));
            // The open digit appears only once open_stat is "1"; any other value must show three
            // stars.
            assertEquals(row.getString("open_stat").equals("1") ? row.getString("open_digit") : "***", shown.get(2));
        }
        JSONArray slots = data.getJSONArray("starline_result");
        RecyclerView starline = main.findViewById(R.id.recyclerview_starline_results);
        for (int i = 0; i < slots.length(); i++) {
            JSONObject slot = slots.getJSONObject(i);
            // A starline slot shows "digit - result" once show_result is "1", otherwise the word
            // LIVE.
            assertTrue(AppHost.texts(starline.getChildAt(i)).contains(slot.getString("show_result").equals("1")
                    ? slot.getString("service_digit") + " - " + slot.getString("service_result") : "LIVE"));
        }

        // These keys pair with the first four entries of the game array, in order; each is saved
        // as "game (bet : win)", so Single with 10 and 95 becomes "Single (10 : 95)".
        String[] keys = {"single_title", "jodi_title", "singlepatti_title", "doublepatti_title"};
        for (int i = 0; i < keys.length; i++) {
            JSONObject game = data.getJSONArray("game").getJSONObject(i);
            assertEquals(game.getString("game") + " (" + game.getString("bet_amount") + " : "
                    + game.getString("win_amount") + ")", preferences.getValue(main, keys[i]));
        }

        View notice = main.findViewById(R.id.ll_notice);
        // The notice starts hidden, and each tap on card1 toggles it.
        assertEquals(View.GONE, notice.getVisibility());
        main.findViewById(R.id.card1).performClick();
        assertEquals(View.VISIBLE, notice.getVisibility());
        // The server text may contain HTML tags, and the screen shows it without them:
        // "<b>Closed</b> today" is expected as "Closed today".
        assertEquals(data.getJSONObject("notice_board").getString("notice_board").replaceAll("<[^>]+>", ""),
                ((TextView) main.findViewById(R.id.tv_notice)).getText().toString());
        main.findViewById(R.id.card1).performClick();
        assertEquals(View.GONE, notice.getVisibility());

        JSONArray banners = data.getJSONArray("banner");
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(banners.length(), pager.getAdapter().getCount());
        // The texts of all pages are collected together, so each banner only needs to appear on
        // some page, not at a fixed index.
        List<String> pages = AppHost.texts(pager);
        for (int i = 0; i < banners.length(); i++) {
            assertTrue(pages.contains(banners.getJSONObject(i).getString("username")));
            assertTrue(pages.contains("₹ " + banners.getJSONObject(i).getString("total_point")));
        }
        JSONArray winners = data.getJSONArray("winner");
        List<String> winnerTexts = AppHost.texts(main.findViewById(R.id.recyclerview_winners));
        for (int i = 0; i < winners.length(); i++) {
            JSONObject winner = winners.getJSONObject(i);
            assertTrue(winnerTexts.contains(winner.getString("username") + " " + winner.getString("note")));
        }
    }

    @Test
    public void clockRestartsWithEachHomeAndShowsNoonAsPm() throws Exception {
        MainActivity first = home();
        // Destroys the first screen before reading its clock, so the ticking must stop with the
        // activity.
        controller.pause().stop().destroy();
        String stopped = clock(first).getText().toString();
        AppHost.idleFor(1500);
        // 1.5 seconds covers more than one tick, so identical text shows that no update ran after
        // destroy.
        assertEquals("the closed screen's clock", stopped, clock(first).getText().toString());
        MainActivity again = home();

        // Feeding noon checks the AM/PM conversion; 500 ms of ticking can only move the seconds
        // within 12:00:00 to 12:00:09.
        again.showClock(clock(again), "12:00:00");
        AppHost.idleFor(500);
        assertTrue(clock(again).getText().toString(), clock(again).getText().toString().matches("12:00:0\\d PM"));
    }

    @Test
    public void whatsAppIconOpensAChatWithTheAdminOnlyWhereWhatsAppIsInstalled() throws Exception {
        MainActivity main = home();
        String whatsapp = AppHost.get(API + "static_data").getJSONObject("static_data").getString("whatsapp");

        // Opening home already queues the call-permission prompt, so it is cleared first and the
        // next check sees only what the tap starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ic_whats).performClick();
        // No activity resolves the WhatsApp link yet, so the tap must start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        ComponentName whatsAppMain = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        links.addDataAuthority("api.whatsapp.com", null);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(whatsAppMain);
        // Registers a WhatsApp activity that accepts https view links for the api.whatsapp.com
        // host, which makes the same tap resolvable.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(whatsAppMain, links);
        main.findViewById(R.id.ic_whats).performClick();

        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        // The greeting "Hello Admin !" is form-encoded, so the spaces become + and the ! becomes
        // %21.
        assertEquals("https://api.whatsapp.com/send?phone=" + whatsapp + "&text=Hello+Admin+%21", chat.getDataString());
    }

    @Test
    public void phoneNumberCallsTheAdminOnceCallPermissionIsGiven() throws Exception {
        MainActivity main = home();
        String mobile = AppHost.get(API + "static_data").getJSONObject("static_data").getString("mobile");
        TextView phone = main.findViewById(R.id.tv_phone);
        assertEquals(mobile, phone.getText().toString());

        // Opening home requests CALL_PHONE at once, so the permission request is the first
        // activity started.
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Answers the prompt with a denial, which should produce the settings toast and leave the
        // number untappable.
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CALL_PHONE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        AppHost.awaitToast("Please give call permission from the Settings");
        phone.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Granting on the application shadow bypasses the prompt, so the next tap can place the
        // call.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        phone.performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + mobile, call.getDataString());
    }

    @Test
    public void drawerHeaderShowsTheWalletRenewedOnReturn() throws Exception {
        MainActivity main = home();
        assertEquals(points() + " Points", openDrawer(main).getText().toString());

        // The bet for tomorrow is placed through the server, not the UI, so only a refresh on
        // return can show the changed balance.
        JSONObject bet = AppHost.post(API + "placed_bet", "user_id", user.getString("id"), "game_id", "1",
                "bazar_id", "1", "bazar_type", "open", "bet_date", LocalDate.now().plusDays(1).toString(),
                "bet_array[7]", "40");
        // The whole reply is the failure message, so a refused bet is easy to diagnose.
        assertEquals(bet.toString(), "1", bet.getString("status"));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        // Pausing and resuming stands in for leaving the app and returning, which must fetch the
        // wallet again.
        controller.pause().resume();

        String balance = String.valueOf(points());
        // The refetch finishes asynchronously, so the test waits until the saved wallet_balance
        // matches the server before reading the header.
        AppHost.idleUntil("the new balance", () -> balance.equals(preferences.getValue(main, "wallet_balance")));
        assertEquals(balance + " Points", openDrawer(main).getText().toString());
        assertEquals(user.getString("username"), ((TextView) header(main).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void expertForumListsPostsNewestFirstAndAddsTheUsersPost() throws Exception {
        // Another user posts first, so that user's tip is the newest post when the forum loads.
        JSONObject other = AppHost.newUser();
        String tip = AppHost.unique("Tip ");
        AppHost.post(API + "submitPost", "user_id", other.getString("id"), "content", tip);
        MainActivity main = home();

        main.findViewById(R.id.rl_expert_forum).performClick();
        RecyclerView posts = forum(main);
        AppHost.idleUntil("the forum", () -> posts.getChildCount() > 0);
        // Row 0 must hold the newest post, which shows the forum is ordered newest first.
        assertTrue(AppHost.texts(posts.getChildAt(0)).containsAll(List.of(other.getString("username"), tip)));

        String comment = AppHost.unique("My pick ");
        ((EditText) main.findViewById(R.id.edt_comment)).setText(comment);
        main.findViewById(R.id.btn_submit_comment).performClick();
        assertEquals("Your comment Posted!", answer());
        // Dismissing the success dialog and idling 300 ms gives the list time to refresh.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AppHost.idleFor(300);

        // The user's own comment now sits above the other user's tip.
        assertTrue(AppHost.texts(posts.getChildAt(0)).containsAll(List.of(user.getString("username"), comment)));
        assertEquals("", ((EditText) main.findViewById(R.id.edt_comment)).getText().toString());
        // A limit of 1 and a start of 0 fetch only the newest post on the server.
        JSONObject newest = AppHost.post(API + "expert_forum", "limit", "1", "start", "0").getJSONArray("forum").getJSONObject(0);
        assertEquals(comment, newest.getString("content"));
        assertEquals(user.getString("id"), newest.getString("user_id"));
    }

    @Test
    public void anEmptyCommentIsRefusedWithTheServersMessage() throws Exception {
        MainActivity main = home();
        // Queued before the forum opens, so the first forum load is the request that fails.
        AppHost.failNext("expert_forum");
        main.findViewById(R.id.btn_expert_forum).performClick();
        forum(main);
        AppHost.awaitToast(AppHost.requestFailed());
        View loader = main.getSupportFragmentManager().findFragmentById(R.id.framelayout).getView().findViewById(R.id.img_loader);
        // The loader must be hidden after a failure as well as after success.
        assertEquals(View.GONE, loader.getVisibility());

        main.findViewById(R.id.btn_submit_comment).performClick();
        assertEquals("Please write a comment before posting", answer());
        // Checks up to 1000 posts to confirm that the refused empty comment never reached the
        // server.
        JSONArray forum = AppHost.post(API + "expert_forum", "limit", "1000", "start", "0").getJSONArray("forum");
        for (int i = 0; i < forum.length(); i++) {
            assertNotEquals(user.getString("id"), forum.getJSONObject(i).getString("user_id"));
        }

        // a post that fails is shown as failed and stays in the field for another try
        ((EditText) main.findViewById(R.id.edt_comment)).setText("My pick");
        AppHost.failNext("submitPost");
        main.findViewById(R.id.btn_submit_comment).performClick();
        // The empty-comment dialog is still the latest one, so answer() is polled until its text
        // changes to the failure message.
        AppHost.idleUntil("the failure", () -> AppHost.requestFailed().equals(answer()));
        assertEquals(View.GONE, loader.getVisibility());
        // The typed text stays in the field so the user can try again.
        assertEquals("My pick", ((EditText) main.findViewById(R.id.edt_comment)).getText().toString());
    }

    /** Opens the app as a logged-in user does (splash, then Main) and waits for Home to load. */
    private MainActivity home() {
        // The splash screen decides the route; its started intent is reused so MainActivity
        // receives what the app itself would pass.
        Intent next = AppHost.awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // Home counts as loaded only when results rows exist and the clock ends in M, meaning it
        // shows AM or PM.
        AppHost.idleUntil("the home screen", () -> ((RecyclerView) main.findViewById(R.id.recyclerview_results)).getChildCount() > 0
                && clock(main).getText().toString().endsWith("M"));
        return main;
    }

    private static TextView clock(MainActivity main) {
        return main.findViewById(R.id.tvTitle);
    }

    /**
     * Converts a 12-hour clock text to seconds since midnight: "02:30:15 PM" splits into 02, 30,
     * 15 and PM, so the hour is 2 % 12 + 12 = 14 and the result is 14*3600 + 30*60 + 15 = 52215.
     * "12:05:00 AM" gives hour 0.
     */
    private static int secondOfDay(String clock) {
        String[] parts = clock.split("[: ]");
        int hour = Integer.parseInt(parts[0]) % 12 + (parts[3].equals("PM") ? 12 : 0);
        return hour * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    private long points() {
        try {
            // Checked exceptions are rethrown as AssertionError, so callers need no throws clause
            // and a failed read fails the test.
            return AppHost.post(API + "wallet_amount", "user_id", user.getString("id")).getLong("wallet_amount");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the toolbar's menu icon, lets the drawer slide open and returns the header's points. */
    private static TextView openDrawer(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.image_hamburger).performClick();
        AppHost.idleUntil("the drawer to open", () -> {
            // computeScroll advances the drawer's settling slide on each poll, so the open state
            // can be reached while idling.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        return header(main).findViewById(R.id.tv_point);
    }

    private static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private static RecyclerView forum(MainActivity main) {
        AppHost.idleUntil("the forum screen", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.framelayout) instanceof FragmentExpertForum);
        // Valid only once the forum fragment is attached, which is why the wait comes first.
        return main.findViewById(R.id.recyclerview);
    }

    /** Waits for the forum's reply dialog and returns its text. */
    private static String answer() {
        // Waits for any dialog to exist; callers that need a later dialog must poll its text
        // themselves.
        AppHost.idleUntil("the reply dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }
}
