/*
 * Drives the forum account screen of module 3 through MainActivity against a local forum server on
 * port 8089. It reads the cards' row labels to check what is offered when signed out, when signed
 * in, and under various forum flags. Before each showing, show stores or removes credentials and
 * clears the store, so every case starts with no session and no cached forum or user; it then
 * waits for the forum card. Row taps are checked through the intents the activity started, and the
 * server's request counter checks that loads are not repeated.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.News.Gallery.news.alalam.mini.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

    /**
     * The same forum module id that MainActivityTest uses to reach ForumAccountFragment.
     */
    private static final long FORUM = 3;

    /**
     * Created before each test and stopped after it, so port 8089 is free again for the next test.
     */
    private ForumServer server;
    private ApplicationContext app;
    /**
     * getAccount returns one object per module id, so this is the same account the screen fills,
     * and assertions on it see the screen's state.
     */
    private ForumAccount account;
    /**
     * Null until a test's first show builds the activity; later shows reuse it and call refresh.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ForumServer(8089);
        // The cast holds because the test application, TestApplicationContext, extends
        // ApplicationContext.
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        account = app.forumStore.getAccount(FORUM);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), running posted main-thread work on
     * each pass, then fails if the condition still does not hold.
     */
    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private ForumAccountFragment fragment() {
        // refresh replaces this fragment with a new instance, so a reference taken earlier points
        // to the old screen.
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Shows the forum module anew, signed in as the user (null: none), and waits for its load. */
    private void show(String username, String password) throws InterruptedException {
        // A null username and password remove the stored sign-in, so the screen loads as a guest.
        app.credentialStore.setUsername(account, username);
        app.credentialStore.setPassword(account, password);
        // Drops the cached forum, the user and ForumStore's single session, so nothing from an
        // earlier show carries into this one.
        app.forumStore.clear(FORUM);
        final Fragment old;
        if (activity == null) {
            old = null;
            activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent(app, MainActivity.class).putExtra("ModuleId", FORUM)).setup().get();
        } else {
            old = fragment();
            // Commits a fresh fragment for the same module, which starts its own load.
            activity.refresh();
        }
        // Checking fragment identity stops the old fragment's already visible forum card from
        // meeting the condition before the new screen has loaded.
        await(() -> fragment() != old && activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
    }

    /**
     * Collects row_label texts from the card's direct children in order; children without a
     * row_label are skipped.
     */
    private List<String> rows(int card) {
        CardViewNative view = activity.findViewById(card);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView label = view.getChildAt(i).findViewById(R.id.row_label);
            if (label != null) {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }

    /**
     * Clicks every child whose label matches exactly. An unknown label clicks nothing, and the
     * assertion that follows then fails.
     */
    private void tap(int card, String label) {
        CardViewNative view = activity.findViewById(card);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView row = view.getChildAt(i).findViewById(R.id.row_label);
            if (row != null && row.getText().toString().equals(label)) {
                view.getChildAt(i).performClick();
            }
        }
    }

    private String title() {
        // The account card's header: "Account" for a guest and the username when signed in, as the
        // tests below expect.
        return ((TextView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title)).getText().toString();
    }

    /**
     * Builds the options menu anew through the activity, so item visibility reflects the account
     * as it was loaded when this is called.
     */
    private Menu menu() {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    @Test
    public void signedOutShowsSignInAndTheForumCard() throws Exception {
        show(null, null);
        // A guest is offered only Sign in and Sign up, in that order.
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
        assertEquals("Account", title());
        // The header icon gets an image controller even when no user is signed in.
        assertTrue(((SimpleDraweeView) activity.findViewById(R.id.card_header_ico)).hasController());
        assertEquals(Arrays.asList("People", "Statistics"), rows(R.id.card_forum));
        // Advancing the main looper by a second lets delayed main-thread work run before the
        // progress view is checked as gone.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // With signUpEnabled set to "0", Sign up disappears; the flag is read at load time, hence
        // the second show.
        server.forum.put("signUpEnabled", "0");
        show(null, null);
        assertEquals(Arrays.asList("Sign in"), rows(R.id.card_account));
    }

    @Test
    public void storedCredentialsSignInWithTheUsersRows() throws Exception {
        show("alice", "wonderland");
        // alice's rows include Conversations between Messages and Profile; the username becomes
        // the card title.
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(R.id.card_account));
        assertEquals("alice", title());
        assertTrue(((SimpleDraweeView) activity.findViewById(R.id.card_header_ico)).hasController());

        show("bob", "builder");
        // For bob the Conversations row is missing, while Messages, Profile and Sign out remain.
        assertEquals(Arrays.asList("Messages", "Profile", "Sign out"), rows(R.id.card_account));

        show("bob", "wrong");
        // A rejected password leaves no user loaded, so the guest rows return even though
        // credentials are stored.
        assertFalse(account.isSignedIn());
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
    }

    /**
     * Takes the next started intent off the queue and checks its target class and module id; 0 is
     * the default and can never equal module 3.
     */
    private void assertStarted(Class<?> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(FORUM, started.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void rowTapsStartTheirScreens() throws Exception {
        show("alice", "wonderland");
        tap(R.id.card_account, "Messages");
        assertStarted(ForumMessageActivity.class);
        tap(R.id.card_account, "Conversations");
        assertStarted(ForumConversationActivity.class);
        tap(R.id.card_account, "Profile");
        // peek rather than get, so assertStarted can still take this same intent afterwards.
        Intent profile = shadowOf(activity).peekNextStartedActivity();
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The user id travels as a string, "1" for alice.
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
        assertStarted(ForumProfileActivity.class);
        tap(R.id.card_forum, "People");
        assertStarted(ForumPeopleActivity.class);
        tap(R.id.card_forum, "Statistics");
        assertStarted(ForumStatisticsActivity.class);

        show(null, null);
        tap(R.id.card_account, "Sign in");
        // Sign in and Sign up are started for a result, with request codes 3 and 7.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(3, signIn.requestCode);
        tap(R.id.card_account, "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
    }

    @Test
    public void signOutDropsTheUserAndShowsTheScreenAnew() throws Exception {
        show("alice", "wonderland");
        Fragment signedIn = fragment();
        tap(R.id.card_account, "Sign out");
        // Sign out asks for confirmation first; only the positive button goes on.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once confirmed, the user and both stored credentials are cleared at once, before the
        // rebuilt screen has loaded.
        assertNull(account.user);
        assertNull(app.credentialStore.getUsername(account));
        assertNull(app.credentialStore.getPassword(account));
        // Afterwards a new fragment appears, the store holds no session and no cached user, and
        // the guest rows are shown.
        await(() -> fragment() != signedIn && activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        assertFalse(app.forumStore.hasSession());
        assertNull(app.forumStore.cachedUser);
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
    }

    @Test
    public void peopleShowsByTheForumsRule() throws Exception {
        // guestPeopleEnabled, peopleHidden, signed in: whether People shows
        Object[][] cases = {
                {"1", "0", false, true}, {"0", "0", false, false}, {"0", "0", true, true},
                {null, "0", false, false}, {"1", "1", true, false}};
        // Each case changes the server's flags and reloads. People shows when guests may see
        // people or the user is signed in, never when the forum hides people, and a null guest
        // flag counts as off. Statistics shows in every case.
        for (Object[] c : cases) {
            server.forum.put("guestPeopleEnabled", (String) c[0]);
            server.forum.put("peopleHidden", (String) c[1]);
            show((Boolean) c[2] ? "alice" : null, "wonderland");
            // Arrays.toString(c) names the failing case in the assertion message.
            assertEquals(Arrays.toString(c), c[3], rows(R.id.card_forum).contains("People"));
            assertTrue(rows(R.id.card_forum).contains("Statistics"));
        }
    }

    @Test
    public void menuSearchesWhenSignedInAndRefreshDoesNotStackLoads() throws Exception {
        show(null, null);
        // A guest gets no search item in the options menu.
        assertFalse(menu().findItem(R.id.menu_search).isVisible());

        show("alice", "wonderland");
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        // The icon is compared by the drawable resource it was created from.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("kittens", true);
        // Submitting "kittens" in the search view starts the search screen with the text as
        // ARG_SEARCH_QUERY.
        Intent search = shadowOf(activity).peekNextStartedActivity();
        assertEquals("kittens", search.getStringExtra("ARG_SEARCH_QUERY"));
        assertStarted(ForumSearchActivity.class);

        // Back to a guest screen that has finished loading, so the request count starts from rest.
        show(null, null);
        int before = server.requests.get();
        // Two refreshes in a row must reach the server only once: a load already under way is not
        // started a second time.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_refresh));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_refresh));
        // A fixed wait rather than await, because the check is that no second request arrives.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, server.requests.get());
    }

    @Test
    public void resultOf111Reloads() throws Exception {
        show(null, null);
        int before = server.requests.get();
        // Request code 111, with result code 0 and no data, must lead to exactly one new request
        // to the server.
        fragment().onActivityResult(111, 0, null);
        await(() -> server.requests.get() == before + 1);
    }
}
