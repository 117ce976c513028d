/*
 * Drives MainActivity under Robolectric against the local ApiServer, which answers the check API
 * and the stats hits. AsyncTasks are queued instead of run, and runTasks drains them while idling
 * the main looper, so each step has finished before anything is asserted. The tests cover the menu
 * actions, text that is kept or received from other apps, the check flow with its length limits
 * and failures, the agreement and statistics dialogs, the subscription with its ads, and the stats
 * hits.
 */
package com.bravinia.antiplagiat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import example.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Four repeats of a four-word phrase give 128 characters, enough to pass the minimum; suffixes
     * such as раз and два make each check a new text.
     */
    private static final String TEXT = "проверка текста на уникальность ".repeat(4);
    // AsyncTasks wait here until runTasks()
    private final List<Runnable> tasks = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // start returns at once when the server is already running, so it stays up across tests
        // while the hits are cleared for each one.
        ApiServer.start();
        ApiServer.hits.clear();
        // Each AsyncTask execution is added to tasks instead of running, so the test decides when
        // background work happens.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Drains the work queued during start, such as the stats hit that startSendsPageHit
        // expects.
        runTasks();
    }

    private void runTasks() {
        // Idling first lets posted callbacks queue their tasks. Each task then runs, and whatever
        // it posts to the main thread is delivered before the next task starts.
        shadowOf(Looper.getMainLooper()).idle();
        while (!tasks.isEmpty()) {
            // Tasks added while a task runs, such as a poll after a post, are picked up by the
            // loop, so it ends only when no work remains.
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private EditText text() {
        return activity.findViewById(R.id.text);
    }

    private SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainFragment.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    private void click(int id) {
        // Clicks the options item and runs the work it started, so the results of the action can
        // be seen afterwards.
        shadowOf(activity).clickMenuItem(id);
        runTasks();
    }

    // the result URL that the check opened, or null
    private String check(String s) {
        text().setText(s);
        click(R.id.knopka);
        return startedUrl();
    }

    private String startedUrl() {
        // Takes the started intent off Robolectric's queue, so each call sees a new one; the extra
        // key matches ResultActivity's.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getStringExtra("com.bravinia.antiplagiat.url");
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void answerAgreement(int button) {
        ((AlertDialog) dialog(MainFragment.DIALOG_SOGLASH).getDialog()).getButton(button).performClick();
        runTasks();
    }

    private boolean showedAd() {
        // The InterstitialAd class linked into these tests logs under this tag from show, so a log
        // entry means an ad was shown.
        return !ShadowLog.getLogsForTag("InterstitialAd").isEmpty();
    }

    private void assertToast(int id) {
        // Only the latest toast is compared; earlier toasts are not checked.
        assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startShowsTextFieldAndMenu() {
        launch(null);
        assertEquals(View.VISIBLE, text().getVisibility());
        // All six actions must be visible on a fresh start.
        for (int id : new int[]{R.id.knopka, R.id.clear, R.id.statistics, R.id.bufer, R.id.share, R.id.pro}) {
            assertTrue(shadowOf(activity).getOptionsMenu().findItem(id).isVisible());
        }
    }

    @Test
    public void clearEmptiesField() {
        launch(null);
        text().setText(TEXT);
        click(R.id.clear);
        assertEquals("", text().getText().toString());
    }

    @Test
    public void copyPutsTextOnClipboard() {
        launch(null);
        text().setText(TEXT);
        click(R.id.bufer);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertToast(R.string.bufer_yes);
    }

    @Test
    public void shareSendsTextWithAppName() {
        launch(null);
        text().setText(TEXT);
        click(R.id.share);
        // The action is ACTION_SEND, so the share intent is started directly and not wrapped in a
        // chooser.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(TEXT, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Антиплагиат", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void textSentFromAnotherAppFillsField() {
        // A text/plain SEND intent is what another app's share delivers, and its EXTRA_TEXT must
        // land in the field.
        launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, TEXT));
        assertEquals(TEXT, text().getText().toString());
    }

    @Test
    public void textIsKeptAfterRestart() {
        launch(null);
        text().setText("  сохранённый\n текст ");
        // A full destroy, not a configuration change, so the text has to come back from storage
        // and not from saved state.
        controller.pause().stop().destroy();
        launch(null);
        // The restored text is trimmed, and each run of whitespace, newline included, becomes one
        // space: "  сохранённый\n текст " gives "сохранённый текст".
        assertEquals("сохранённый текст", text().getText().toString());
    }

    @Test(timeout = 120000)
    public void checkOpensResultAndClosesProgress() {
        launch(null);
        String url = check(TEXT + "раз");
        // The server keeps posted checks in order, so the last entry is this check.
        TextJson received = ApiServer.checks.get(ApiServer.checks.size() - 1);
        assertEquals(TEXT + "раз", received.text);
        // api_key is the md5 of the text plus API_KEY, and the server accepts a post only when
        // this matches.
        assertEquals(MainFragment.md5(TEXT + "раз" + MainFragment.API_KEY), received.api_key);
        // The server numbers results by count (the first check is RESULT_URL + 1), and the URL
        // opened must be the one it returned.
        assertEquals(ApiServer.RESULT_URL + ApiServer.checks.size(), url);
        assertNull(dialog("DialogProgress"));
        // Robolectric only records the started intent, so ResultActivity is built by hand to prove
        // that it loads exactly that URL.
        WebView web = Robolectric.buildActivity(ResultActivity.class, ResultActivity.newIntent(activity, url))
                .setup().get().findViewById(R.id.web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A second, different text gets a new result URL.
        assertNotEquals(url, check(TEXT + "два"));
        // a check that fails on the server is polled once and opens nothing
        ShadowLog.clear();
        // 200 letters with no separator form one word, so there is no word triple: the post
        // succeeds but stores no score, and the first poll answers error.
        assertNull(check("а".repeat(200)));
        // Exactly one poll is logged, so an error status stops polling instead of repeating it.
        assertEquals(1, ShadowLog.getLogsForTag(MainFragment.TAG).stream().filter(log -> log.msg.equals("Получение результата")).count());
    }

    @Test
    public void lengthRulesStopTheCheck() {
        launch(null);
        int before = ApiServer.checks.size();
        // 200 characters, 160 of them spaces, still fail the minimum, so padding with spaces does
        // not pass it.
        assertNull(check("а    ".repeat(40)));
        assertToast(R.string.textMin);
        // 10001 letters exceed the free limit.
        assertNull(check("а".repeat(10001)));
        assertToast(R.string.textMax);
        // Neither rejected text reached the server.
        assertEquals(before, ApiServer.checks.size());
    }

    @Test
    public void unreachableApiClosesProgress() throws Exception {
        launch(null);
        // The first check succeeds, which shows that the server works before it is stopped.
        assertNotNull(check(TEXT));
        ApiServer.stop();
        try {
            assertNull(check(TEXT));
        } finally {
            // Restarted even on failure, because later tests share the static server.
            ApiServer.start();
        }
        assertNull(dialog("DialogProgress"));
    }

    @Test
    public void resultOfDetachedCheckOpensOnNextStartOnce() {
        launch(null);
        text().setText(TEXT);
        // Clicked without runTasks, so the post is still queued when the activity is destroyed.
        shadowOf(activity).clickMenuItem(R.id.knopka);
        controller.pause().stop().destroy();
        // The check now finishes with no activity, so its URL must be saved under
        // APP_PREFERENCES_URLRESULT instead of opened.
        runTasks();
        String url = ApiServer.RESULT_URL + ApiServer.checks.size();
        assertEquals(url, settings().getString(MainFragment.APP_PREFERENCES_URLRESULT, null));
        launch(null);
        assertEquals(url, startedUrl());
        launch(null);
        // The third start opens nothing, so the saved URL is used up by the second.
        assertNull(startedUrl());
    }

    @Test
    public void freeUserSeesInterstitialAfterResult() {
        launch(null);
        assertNotNull(check(TEXT));
        assertTrue(showedAd());
    }

    @Test
    public void statisticsShowsCounts() {
        launch(null);
        // Traced: letters 23 = Привет 6 + мир 3 + Hello 5 + world 5 + Тест 4; sign 3 counts the
        // comma, the ! and the period; numbers 2 are the digits of 42; words 5 leave 42 out;
        // characters 28 is the 34-character text less its five spaces and one newline.
        text().setText("Привет, мир! Hello  world 42.\nТест");
        click(R.id.statistics);
        AlertDialog shown = (AlertDialog) dialog(MainFragment.DIALOG_STATISTICS).getDialog();
        assertEquals(activity.getString(R.string.statistics_text, 33, 28, 23, 3, 2, 5),
                shadowOf(shown).getMessage().toString());
    }

    @Test
    public void acceptedAgreementIsNotShownAgain() {
        launch(null);
        // Accepting stores APP_PREFERENCES_SOGLASH as true and closes the dialog, and the next
        // launch does not show it.
        answerAgreement(AlertDialog.BUTTON_POSITIVE);
        assertTrue(settings().getBoolean(MainFragment.APP_PREFERENCES_SOGLASH, false));
        assertNull(dialog(MainFragment.DIALOG_SOGLASH));
        launch(null);
        assertNull(dialog(MainFragment.DIALOG_SOGLASH));
    }

    @Test
    public void declinedAgreementClosesAppAndShowsAgain() {
        launch(null);
        answerAgreement(AlertDialog.BUTTON_NEGATIVE);
        // Declining finishes the activity without storing acceptance, so the dialog returns on the
        // next start.
        assertTrue(activity.isFinishing());
        launch(null);
        assertNotNull(dialog(MainFragment.DIALOG_SOGLASH));
    }

    @Test
    public void proOnThisMachineStaysUnpaid() {
        launch(null);
        // The billing client cannot connect here, so the Pro action only logs the billing error
        // and the user stays free.
        click(R.id.pro);
        assertTrue(ShadowLog.getLogsForTag(MainFragment.TAG).stream()
                .anyMatch(log -> log.msg.contains("Billing service unavailable on device")));
        // 12000 letters exceed the free limit.
        assertNull(check("а".repeat(12000)));
        assertToast(R.string.textMax);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.pro).isEnabled());
        // A free user keeps the Pro item enabled and the ad container visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_container_rek).getVisibility());
    }

    @Test
    public void subscriberGetsLongerTextsAndNoAds() {
        // Sets the flag that Podpiska writes before launch reads it, so the app starts as a
        // subscriber.
        settings().edit().putBoolean(Podpiska.APP_PREFERENCES_PODPISKA, true).commit();
        launch(null);
        // 6000 pairs of "а " make 12000 characters, which are rejected for a free user but
        // accepted here.
        assertNotNull(check("а ".repeat(6000)));
        // Subscribers send oplata = md5("1" + API_KEY), and the server requires this to match
        // whenever oplata is present.
        assertEquals(MainFragment.md5("1" + MainFragment.API_KEY), ApiServer.checks.get(ApiServer.checks.size() - 1).oplata);
        assertFalse(showedAd());
        // 15001 characters exceed the subscriber limit and show textMax2.
        assertNull(check("а".repeat(15001)));
        assertToast(R.string.textMax2);
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.pro).isEnabled());
        // For a subscriber the Pro item is disabled and the ad container is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_container_rek).getVisibility());
    }

    @Test
    public void startSendsPageHit() {
        launch(null);
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // The hit carries the page path and the display size as width x height.
        assertTrue(ApiServer.hits.contains("/androidApp/antiplagiat " + size.x + "x" + size.y));
    }

    @Test
    public void reviewRunsOnNamedStartsOnly() {
        launch(null);
        assertTrue(ApiServer.hits.stream().anyMatch(hit -> hit.startsWith("/androidApp/antiplagiat/ReviewSuccessful ")));
        ApiServer.hits.clear();
        launch(null);
        // After the first launch's ReviewSuccessful hit, a second launch sends no Review hit at
        // all.
        assertTrue(ApiServer.hits.stream().noneMatch(hit -> hit.startsWith("/androidApp/antiplagiat/Review")));
    }
}
