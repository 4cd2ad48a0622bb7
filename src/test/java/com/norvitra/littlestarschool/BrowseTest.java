/*
 * Drives the signed-in app screen by screen against the test server that AppTestBase starts,
 * reading lists through their own adapters and checking requests in the server log. Most tests
 * sign in, open a class from the home screen and then a chapter. They assert what rows show and
 * which activity a tap starts. tasks() makes one counted AsyncTask meet a closed port, and
 * clearing the ConnectivityManager shadow's active network reaches the offline paths.
 */
package com.norvitra.littlestarschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.littlestarschool.activity.*;
import com.norvitra.littlestarschool.fragment.Fragment_Completed;
import com.norvitra.littlestarschool.fragment.Fragment_InProgress;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.SPHandler;
import com.norvitra.littlestarschool.utilities.ServiceHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;

/** Browsing the classes, chapters, videos, notes and notifications. */
public class BrowseTest extends AppTestBase {
    /**
     * Compared whole against the video tab's message when no active network is reported, so
     * rewording it in the app breaks both offline tests.
     */
    private static final String OFFLINE = "Please check your internet connection and try again with better connectivity.";

    /**
     * Signs in with the base's SEED_MOBILE; tests using it expect three classes on the home
     * screen.
     */
    private static MainActivity seed() throws Exception {
        return signIn("Asha Rao", SEED_MOBILE, "asha.rao@example.com");
    }

    /**
     * Accepts a fragment's root View or an Activity, because both name their list recyclerview;
     * any other object fails the Activity cast.
     */
    private static RecyclerView list(Object screen) {
        return screen instanceof View ? ((View) screen).findViewById(R.id.recyclerview)
                : ((Activity) screen).findViewById(R.id.recyclerview);
    }

    /**
     * Gives -1 while no adapter is attached. A waitFor on a count therefore stays false until the
     * screen sets its list, and 0 means an attached but empty list.
     */
    private static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Row i as the list shows it: a holder made and bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rv, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        // A fresh holder is made on each call and bound by the adapter's own onBindViewHolder. A
        // click on it runs the listener that bind set for position i, whatever the RecyclerView
        // has laid out.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String names(RecyclerView rv, int id) {
        // Joins row texts with "|"; for example, three chapter rows give "Plants|Animals|Space".
        // With no adapter the count is -1, the loop never runs and the result is "".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count(rv); i++)
            s.append(i > 0 ? "|" : "").append(text(row(rv, i), id));
        return s.toString();
    }

    private static String dialogText() {
        // Reads the message view of the most recent dialog only, and throws if none has been
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent started(Activity from, Class<?> cls) {
        // Unlike next(), it only checks the class and returns the intent, so a test can read
        // extras or build the activity with its own controller. Each call consumes one recorded
        // start.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The home screen's class row i tapped: the chapters screen it opens. */
    private static SelectedChapterActivity openClass(MainActivity home, int i) throws Exception {
        // Three class rows must be loaded before row() can bind the one to tap.
        waitFor(() -> count(list(home)) == 3);
        row(list(home), i).performClick();
        return next(home, SelectedChapterActivity.class);
    }

    /** Class 1's chapter screen, its list loaded. */
    private static SelectedChapterActivity chapters(MainActivity home) throws Exception {
        // Always class row 0, whose chapter list has three entries in the videos view.
        SelectedChapterActivity ch = openClass(home, 0);
        waitFor(() -> count(list(ch)) == 3);
        return ch;
    }

    private static View tab(SelectedClassActivity a, Class<?> cls) throws Exception {
        // The class screen holds two fragments, In-Progress and Completed. Waiting for both avoids
        // reading a tab not yet added.
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return f.getView();
        throw new AssertionError(cls.getSimpleName());
    }

    /** A request as another phone's copy of the app sends it to the stand-in. */
    private static String post(String path, String... kv) throws Exception {
        FormBody.Builder b = new FormBody.Builder();
        // kv alternates names and values, so an odd count throws on the last name.
        for (int i = 0; i < kv.length; i += 2)
            b.add(kv[i], kv[i + 1]);
        // ServiceHandler.serverUrl swaps the host x for the scheme, host and port in the property
        // the base sets, so only the path matters. 2 is ServiceHandler.POST.
        return new ServiceHandler().makeServiceCall("https://x/apiV5/" + path, 2, b.build());
    }

    @Test
    public void homeListsClassesTapKeepsClassAndOpensChapters() throws Exception {
        MainActivity home = seed();
        waitFor(() -> count(list(home)) == 3);
        assertEquals("Science for Little Stars|Numbers and Shapes|Drawing Fun", names(list(home), R.id.tv_classname));
        View r = row(list(home), 1);
        assertEquals("Ravi Kumar", text(r, R.id.tv_createdby));
        // The tap stores the class's id and name, resets CHAPTER_ID to "0" and sets CHAPTER_LOCKYN
        // before the chapter screen starts with the name as its extra.
        r.performClick();
        assertEquals("2", SPHandler.getSP(Constants.CLASS_ID));
        assertEquals("Numbers and Shapes", SPHandler.getSP(Constants.CLASS_NAME));
        assertEquals("0", SPHandler.getSP(Constants.CHAPTER_ID));
        assertEquals("1", SPHandler.getSP(Constants.CHAPTER_LOCKYN));
        assertEquals("Numbers and Shapes", started(home, SelectedChapterActivity.class).getStringExtra("classname"));
        // started() has already consumed the chapter intent, so the next check sees the
        // notifications intent.
        home.findViewById(R.id.btn_notification).performClick();
        started(home, SelectedNotificationActivity.class);
    }

    @Test
    public void chaptersAfterBothChecksSplitIntoVideosAndNotesAndTapsGoOn() throws Exception {
        MainActivity home = seed();
        // The offset is taken before the class opens, so the checks below see only this screen's
        // requests.
        int from = serverLog().length();
        SelectedChapterActivity ch = chapters(home);
        // (?s) lets .* cross lines. The pattern needs the login status check, then the class
        // check, then the chapter fetch with ChapterId=0 answered 1000, in that order.
        assertTrue(serverLog().substring(from).matches("(?s).*/studentstatus .*/studentclassstatus StudentId=1&ClassId=1"
                + ".*/studentclasschapters StudentId=1&ClassId=1&ChapterId=0 -> 1000.*"));
        RecyclerView rv = list(ch);
        assertEquals("Plants|Animals|Space", names(rv, R.id.tv_chaptername));
        assertEquals("2 Videos", text(row(rv, 1), R.id.tv_count));
        // The same RecyclerView switches to the notes list, which also has a fourth chapter,
        // Weather.
        ch.findViewById(R.id.btn_notes).performClick();
        assertEquals("Plants|Animals|Space|Weather", names(rv, R.id.tv_chaptername));
        // Notes row 3 opens the notes screen with chapterId 6; videos row 1 then opens the class
        // screen with chapterId 4.
        row(rv, 3).performClick();
        assertEquals("6", started(ch, SelectedNotesActivity.class).getStringExtra("chapterId"));
        ch.findViewById(R.id.btn_videos).performClick();
        row(rv, 1).performClick();
        assertEquals("4", started(ch, SelectedClassActivity.class).getStringExtra("chapterId"));
        // Row 0, Plants, opens another chapter screen instead, whose fetch sends ChapterId=1 and
        // lists Roots and Leaves.
        row(rv, 0).performClick();
        SelectedChapterActivity sub = next(ch, SelectedChapterActivity.class);
        waitFor(() -> count(list(sub)) == 2);
        assertEquals("Roots|Leaves", names(list(sub), R.id.tv_chaptername));
        assertTrue(serverLog().contains("/studentclasschapters StudentId=1&ClassId=1&ChapterId=1 -> 1000"));
    }

    // An empty chapter list and the filter "0": the class without chapters opens on all its videos
    @Test
    public void classWithoutChaptersOpensAllItsVideos() throws Exception {
        SelectedChapterActivity ch = openClass(seed(), 2);
        waitFor(ch::isFinishing);
        SelectedClassActivity sc = next(ch, SelectedClassActivity.class);
        // The class screen receives "0" as its chapterId extra, and its In-Progress tab then lists
        // both of the class's videos.
        assertEquals("0", sc.getIntent().getStringExtra("chapterId"));
        RecyclerView ip = list(tab(sc, Fragment_InProgress.class));
        waitFor(() -> count(ip) == 2);
        assertEquals("Drawing a circle|Mixing colours", names(ip, R.id.tv_videoname));
    }

    // A chapter list that can't be fetched shows the error and opens nothing
    @Test
    public void chapterListThatFailsToLoadShowsTheErrorAndOpensNothing() throws Exception {
        MainActivity home = seed();
        waitFor(() -> count(list(home)) == 3);
        row(list(home), 0).performClick();
        // Counting starts after the tap but before the chapter screen is built, so that screen's
        // third AsyncTask meets the closed port.
        tasks(3);
        SelectedChapterActivity ch = next(home, SelectedChapterActivity.class);
        settle();
        assertFalse(ch.isFinishing());
        assertNull(shadowOf(ch).getNextStartedActivity());
        // The failure's text, beginning with the exception's class name, is left in the screen's
        // tv_message.
        assertTrue(text(ch.getWindow().getDecorView(), R.id.tv_message).startsWith("java.net.ConnectException"));
    }

    // A class locked for the student
    @Test
    public void lockedClassShowsStatusDialogAndLoadsNothing() throws Exception {
        MainActivity home = seed();
        int from = serverLog().length();
        SelectedChapterActivity ch = openClass(home, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("This class is not open to you at the moment. Please contact your school.", dialogText());
        // The class check answers 1001, with AppId=35 sent. The screen stops before any chapter
        // request, so no adapter is ever set.
        assertTrue(serverLog().substring(from).contains("/studentclassstatus StudentId=1&ClassId=2&AppId=35 -> 1001"));
        assertFalse(serverLog().substring(from).contains("/studentclasschapters"));
        assertNull(list(ch).getAdapter());
        assertFalse(ch.isFinishing());
    }

    // Signed in on another device since
    @Test
    public void signedInOnAnotherDeviceSendsToLoginWithNotice() throws Exception {
        MainActivity home = signIn("Ravi Das", "9000000002", "ravi.das@example.com");
        // The same mobile signs in from a second device id. The first device's next check then
        // sends it back to login.
        post("studentin_withreferral", "StudentMobileNo", "9000000002", "StudentName", "Ravi Das",
                "StudentEmail", "ravi.das@example.com", "DeviceIMEI", "TEST-DEVICE-2");
        int from = serverLog().length();
        SelectedChapterActivity ch = openClass(home, 0);
        waitFor(ch::isFinishing);
        LoginActivity login = next(ch, LoginActivity.class);
        assertEquals("1", login.getIntent().getStringExtra("MessageFlag"));
        assertEquals("You have been automatically logged out.", dialogText());
        // "/studentclass" matches both the class check and the chapter fetch, so neither was sent.
        assertFalse(serverLog().substring(from).contains("/studentclass"));
    }

    // In-Progress and Completed of a chapter, search, and a watched video moving over
    @Test
    public void chapterVideosInProgressCompletedAndSearch() throws Exception {
        SelectedChapterActivity ch = chapters(signIn("Kiran Shah", "9000000001", "kiran.shah@example.com"));
        // Row 1 is Animals, whose two videos both start in In-Progress for this new student.
        row(list(ch), 1).performClick();
        SelectedClassActivity sc = next(ch, SelectedClassActivity.class);
        View ipv = tab(sc, Fragment_InProgress.class), cv = tab(sc, Fragment_Completed.class);
        waitFor(() -> count(list(ipv)) == 2);
        assertEquals("Animals and their homes|What animals eat", names(list(ipv), R.id.tv_videoname));
        // Completed shows its empty message yet has an adapter attached, so its count is 0, not
        // -1.
        waitFor(() -> "You haven't watched any video completely yet.".equals(text(cv, R.id.tv_message)));
        assertEquals(0, count(list(cv)));
        ((SearchView) ipv.findViewById(R.id.search)).setQuery("EAT", false);
        // "EAT" matched "What animals eat", so the filter ignores case.
        assertEquals("What animals eat", names(list(ipv), R.id.tv_videoname));
        row(list(ipv), 0).performClick();
        CustomPlayerControlActivity player = next(sc, CustomPlayerControlActivity.class);
        VideoView video = player.findViewById(R.id.videoView);
        waitFor(video::isPlaying);
        // The player's completion listener is called directly instead of playing to the end. The
        // player then finishes, and the reopened chapter lists the video as completed.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        waitFor(player::isFinishing);
        row(list(ch), 1).performClick();
        SelectedClassActivity again = next(ch, SelectedClassActivity.class);
        RecyclerView ip = list(tab(again, Fragment_InProgress.class)), done = list(tab(again, Fragment_Completed.class));
        // The new class screen loads both tabs afresh, one row each.
        waitFor(() -> count(ip) == 1 && count(done) == 1);
        assertEquals("Animals and their homes", names(ip, R.id.tv_videoname));
        assertEquals("What animals eat", names(done, R.id.tv_videoname));
    }

    // Offline: message and Refresh; Refresh loads once online again
    @Test
    public void offlineShowsMessageAndRefreshLoadsOnceOnline() throws Exception {
        SelectedChapterActivity ch = chapters(seed());
        row(list(ch), 1).performClick();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the network before the class screen is built makes its first load take the
        // offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        SelectedClassActivity sc = next(ch, SelectedClassActivity.class);
        View ipv = tab(sc, Fragment_InProgress.class);
        TextView message = ipv.findViewById(R.id.tv_message);
        View refresh = ipv.findViewById(R.id.btn_refresh);
        assertEquals(OFFLINE, message.getText().toString());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // A refresh while still offline shows the same message again instead of loading.
        refresh.performClick();
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(OFFLINE, message.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        refresh.performClick();
        // Once online, a refresh hides the button and loads both videos.
        waitFor(() -> refresh.getVisibility() == View.GONE);
        waitFor(() -> count(list(ipv)) == 2);
        assertEquals("Animals and their homes|What animals eat", names(list(ipv), R.id.tv_videoname));
    }

    // Offline on a later resume, then Refresh: each tab loads anew and shows each video once
    @Test
    public void refreshAfterAnOfflineResumeShowsEachVideoOnce() throws Exception {
        SelectedChapterActivity ch = chapters(signIn("Usha Nair", "9000000006", "usha.nair@example.com"));
        // Posted as another client: a status for video 104, after which the chapter starts with
        // one video in each tab, as the wait below needs.
        post("studentvideostatus", "StudentId", SPHandler.getSP(Constants.STUDENT_ID), "VideoStatus", "3",
                "VideoClassId", "104", "CurrentDuration", "90");
        row(list(ch), 1).performClick();
        ActivityController<SelectedClassActivity> c = Robolectric.buildActivity(SelectedClassActivity.class,
                started(ch, SelectedClassActivity.class)).setup();
        View ipv = tab(c.get(), Fragment_InProgress.class), cv = tab(c.get(), Fragment_Completed.class);
        waitFor(() -> count(list(ipv)) == 1 && count(list(cv)) == 1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // A resume while offline puts both tabs on their offline path; their Refresh buttons are
        // pressed once the network is back.
        c.pause().resume();
        shadowOf(cm).setActiveNetworkInfo(online);
        // No task is made unreachable; counting all of them lets settle() wait until both tabs'
        // loads have finished.
        tasks(0);
        ipv.findViewById(R.id.btn_refresh).performClick();
        cv.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> ipv.findViewById(R.id.btn_refresh).getVisibility() == View.GONE
                && cv.findViewById(R.id.btn_refresh).getVisibility() == View.GONE);
        settle();
        // Each tab lists its video exactly once after the reloads settle.
        assertEquals("Animals and their homes", names(list(ipv), R.id.tv_videoname));
        assertEquals("What animals eat", names(list(cv), R.id.tv_videoname));
    }

    @Test
    public void chapterNotesListedTapOpensThePdf() throws Exception {
        SelectedChapterActivity ch = chapters(seed());
        ch.findViewById(R.id.btn_notes).performClick();
        row(list(ch), 1).performClick();
        SelectedNotesActivity notes = next(ch, SelectedNotesActivity.class);
        // Animals' notes hold a single PDF.
        waitFor(() -> count(list(notes)) == 1);
        View r = row(list(notes), 0);
        assertEquals("Animals", text(r, R.id.tv_pdfname));
        assertEquals("6 pages", text(r, R.id.tv_pages));
        r.performClick();
        // Tapping the row starts ACTION_VIEW with the file's URL and the PDF MIME type, leaving
        // the viewing to another app.
        Intent pdf = shadowOf(notes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://school.example/notes/animals.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());
    }

    // On a resume whose status check can't reach the server, no notes are fetched
    @Test
    public void notesAreNotFetchedWhenAStatusCheckFails() throws Exception {
        SelectedChapterActivity ch = chapters(seed());
        ch.findViewById(R.id.btn_notes).performClick();
        row(list(ch), 1).performClick();
        ActivityController<SelectedNotesActivity> c = Robolectric.buildActivity(SelectedNotesActivity.class,
                started(ch, SelectedNotesActivity.class)).setup();
        waitFor(() -> count(list(c.get())) == 1);
        int from = serverLog().length();
        tasks(1);                                                       // the login check
        c.pause().resume();
        settle();
        // A request to the closed port never reaches the server, and nothing follows the failed
        // login check, so the log slice is empty.
        assertEquals("", serverLog().substring(from));
        tasks(2);                                                       // the class check
        c.pause().resume();
        settle();
        String log = serverLog().substring(from);
        assertTrue(log.contains("/studentstatus "));
        // The failed class check stops the chain before the notes request. The list keeps its one
        // row from the first load.
        assertFalse(log, log.contains("/student/classchapternotes"));
        assertEquals(1, count(list(c.get())));
    }

    @Test
    public void notificationsWithFixedLastEntryThenAllRead() throws Exception {
        MainActivity home = seed();
        home.findViewById(R.id.btn_notification).performClick();
        SelectedNotificationActivity n = next(home, SelectedNotificationActivity.class);
        waitFor(() -> count(list(n)) == 4);
        assertEquals("Welcome to Little Stars School!|A new video was added to Animals.|Numbers and Shapes is closed for now."
                + "|Now you will receive all updates by notification in app.", names(list(n), R.id.tv_notification));
        // Dated rows show day-month-year and time, followed by more text.
        assertTrue(text(row(list(n), 0), R.id.tv_date).matches("\\d\\d-\\d\\d-20\\d\\d \\d\\d:\\d\\d:\\d\\d .+"));
        // Row 3 is the fixed entry; its null date hides the date view.
        assertEquals(View.GONE, row(list(n), 3).findViewById(R.id.tv_date).getVisibility());
        // After showing the list, the screen marks everything read. A fresh query as another
        // client then finds every read flag at 1.
        waitFor(() -> serverLog().contains("/student/notificationmarkreadall StudentId=1&AppId=35 -> 1000"));
        String after = post("student/notifications", "StudentId", "1", "AppId", "35");
        assertTrue(after.contains("\"NotificationReadYN\":\"1\""));
        assertFalse(after.contains("\"NotificationReadYN\":\"0\""));
    }

    // A list that fails to load is not marked read
    @Test
    public void notificationsThatFailToLoadAreNotMarkedRead() throws Exception {
        MainActivity home = seed();
        home.findViewById(R.id.btn_notification).performClick();
        int from = serverLog().length();
        // The second counted task fails; the login check before it still reaches the server.
        tasks(2);
        next(home, SelectedNotificationActivity.class);
        settle();
        String log = serverLog().substring(from);
        assertTrue(log.contains("/studentstatus "));
        // Without a loaded list, the mark-all-read request is never sent.
        assertFalse(log, log.contains("/student/notificationmarkreadall"));
    }

    // No notifications
    @Test
    public void noNotificationsShowsTheMessage() throws Exception {
        MainActivity home = signIn("Meena Pillai", "9000000003", "meena.pillai@example.com");
        home.findViewById(R.id.btn_notification).performClick();
        SelectedNotificationActivity n = next(home, SelectedNotificationActivity.class);
        waitFor(() -> "There are not notifications to show.".equals(text(n.getWindow().getDecorView(), R.id.tv_message)));
        assertEquals(View.GONE, list(n).getVisibility());
    }

    // The paid chapter stays locked in both lists
    @Test
    public void paidChapterVideosAndNotesStayLocked() throws Exception {
        SelectedChapterActivity ch = chapters(seed());
        RecyclerView rv = list(ch);
        // Row 2, Space, shows the lock badge; row 1 does not.
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.tv_locked).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.tv_locked).getVisibility());
        row(rv, 2).performClick();
        // The stored flag is "1", the value YoutubeVideoAdapter treats as locked.
        assertEquals("1", SPHandler.getSP(Constants.CHAPTER_LOCKYN));
        SelectedClassActivity sc = next(ch, SelectedClassActivity.class);
        View ipv = tab(sc, Fragment_InProgress.class);
        waitFor(() -> count(list(ipv)) == 1);
        ((SearchView) ipv.findViewById(R.id.search)).setQuery("solar", false);
        row(list(ipv), 0).performClick();
        // A locked tap starts nothing and shows the alert instead.
        assertNull(shadowOf(sc).getNextStartedActivity());
        assertEquals("This chapter is locked.", dialogText());
        Dialog first = ShadowDialog.getLatestDialog();
        ch.findViewById(R.id.btn_notes).performClick();
        row(rv, 2).performClick();
        SelectedNotesActivity notes = next(ch, SelectedNotesActivity.class);
        waitFor(() -> count(list(notes)) == 1);
        row(list(notes), 0).performClick();
        assertNull(shadowOf(notes).getNextStartedActivity());
        // The notes screen raises its own new alert for the same locked chapter.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals("This chapter is locked.", dialogText());
    }

    // A turned screen keeps the paid chapter locked
    @Test
    public void turnedScreenKeepsThePaidChapterLocked() throws Exception {
        SelectedChapterActivity ch = chapters(seed());
        row(list(ch), 2).performClick();
        ActivityController<SelectedClassActivity> c = Robolectric.buildActivity(SelectedClassActivity.class,
                started(ch, SelectedClassActivity.class)).setup();
        // recreate() rebuilds the activity, as turning the screen does, before the list loads; the
        // lock must survive it.
        c.recreate();
        View ipv = tab(c.get(), Fragment_InProgress.class);
        waitFor(() -> count(list(ipv)) == 1);
        row(list(ipv), 0).performClick();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertEquals("This chapter is locked.", dialogText());
    }
}
