/*
 * Walks a signed-in student from the class list through the chapter lists to a
 * SelectedClassActivity tab, then opens CustomPlayerControlActivity from the In-Progress or
 * Completed list. Playback is simulated: tick() seeks the VideoView and runs one second of the
 * main looper, and when the player reaches a question it finishes and starts TestActivity. Answers
 * go to the question page through its JsHandler bridge and are confirmed through the latest
 * AlertDialog. Results are read from the HTML last loaded into the WebView, from serverLog()
 * entries, and from the position the player resumes at. The classes field holds the
 * SelectedClassActivity that openVideo builds; player(), tab(), list() and rows() all read it, so
 * openVideo must run first in each test.
 */
package com.norvitra.littlestarschool;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.littlestarschool.activity.CustomPlayerControlActivity;
import com.norvitra.littlestarschool.activity.MainActivity;
import com.norvitra.littlestarschool.activity.SelectedChapterActivity;
import com.norvitra.littlestarschool.activity.SelectedClassActivity;
import com.norvitra.littlestarschool.activity.TestActivity;
import com.norvitra.littlestarschool.fragment.Fragment_Completed;
import com.norvitra.littlestarschool.fragment.Fragment_InProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

/** The player stops at each question, TestActivity answers it, the player goes on. */
public class VideoQuestionTest extends AppTestBase {
    /**
     * Calling pause().resume() on this controller is how tests make the tabs reload their lists
     * after a video's status changes.
     */
    private ActivityController<SelectedClassActivity> classes;

    @Test
    public void playerStopsAtTheQuestionAndItsEndMarksTheVideoWatched() throws Exception {
        CustomPlayerControlActivity p = openVideo(0, 0, 0, 0);           // Science, Plants, Roots: video 101
        // Opening the player fetches the details of video 101 for the seeded student, id 1.
        has(serverLog(), "studentvideodetails StudentId=1&VideoClassId=101 -> 1000");
        assertEquals("How roots drink water", text(p, R.id.tv_title));
        VideoView v = p.findViewById(R.id.videoView);
        // Playback starts on its own from position 0, so the button already offers Pause.
        assertEquals(0, v.getCurrentPosition());
        assertTrue(v.isPlaying());
        assertEquals("Pause", text(p, R.id.btn_play));
        p.findViewById(R.id.btn_play).performClick();
        assertFalse(v.isPlaying());
        assertEquals("Play", text(p, R.id.btn_play));
        p.findViewById(R.id.btn_play).performClick();
        assertTrue(v.isPlaying());
        // At 29 s no question has come due, so the player stays open and starts nothing.
        tick(p, 29);
        assertEquals("Seen : 29 sec", text(p, R.id.tv_seen));
        assertNull(shadowOf(p).peekNextStartedActivity());
        tick(p, 30);
        assertFalse(v.isPlaying());
        // At 30 s the only question, 1 of 1, is asked with 30 s seen, no earlier question (0) and
        // the video not yet watched ("0").
        ask(p, "101", "1", 1, 1, 30, 0, "0");

        CustomPlayerControlActivity again = player(Fragment_InProgress.class, 0);
        VideoView end = again.findViewById(R.id.videoView);
        // A duration is set so that the completion handler fired next has a video length to work
        // with.
        shadowOf(end).setDuration(120000);
        shadowOf(end).getOnCompletionListener().onCompletion(null);
        waitFor(again::isFinishing);
        // The trailing "&" lets the match stop there, so whatever parameters follow do not affect
        // it.
        has(serverLog(), "studentvideostatus StudentId=1&VideoStatus=3&VideoClassId=101&");
        classes.pause().resume();
        // After the reload the finished video moves to Completed, and In-Progress shows its empty
        // message with no rows.
        waitFor(() -> rows(Fragment_Completed.class) == 1);
        RecyclerView done = list(Fragment_Completed.class);
        // The row is created and bound by hand to read the title it shows.
        RecyclerView.ViewHolder h = done.getAdapter().createViewHolder(done, 0);
        done.getAdapter().bindViewHolder(h, 0);
        assertEquals("How roots drink water", text(h.itemView, R.id.tv_videoname));
        waitFor(() -> text(tab(Fragment_InProgress.class).getView(), R.id.tv_message).startsWith("No video available."));
        assertEquals(0, rows(Fragment_InProgress.class));
    }

    @Test
    public void oneChoiceWrongIsSavedShownRedWithFeedbackAndContinueGoesOnPastIt() throws Exception {
        // Class row 0, In-Progress row 1, after chapter row 1.
        CustomPlayerControlActivity p = openVideo(0, 1, 1);              // Science, Animals: video 104
        tick(p, 60);
        TestActivity t = ask(p, "104", "5", 1, 1, 60, 0, "0");
        String page = page(t);
        // The page renders radio buttons whose handler passes the answer id, and it loads the
        // radio stylesheet and answer.js from the app's assets.
        has(page, "type=\"radio\"", "Radio_Selected(this,3,'16')", "href='file:///android_asset/htmlsupport/radio_answer.css'",
                "src='file:///android_asset/htmlsupport/answer.js'");
        // The log length is marked here so later checks look only at requests made after this
        // point.
        int mark = serverLog().length();
        t.findViewById(R.id.btn_save).performClick();                   // no choice yet: Submit is off
        choose(t, "15");
        choose(t, "16");                                               // the later choice replaces the first
        tasks(1);                                                      // Submit while the status check can't reach the server:
        t.findViewById(R.id.btn_save).performClick();
        settle();
        assertEquals(mark, serverLog().length());                     // nothing saved, and nothing said saved
        Dialog said = ShadowDialog.getLatestDialog();
        assertTrue(said == null || !said.isShowing());
        t.findViewById(R.id.btn_save).performClick();
        confirm("Your answer is updated.");
        waitFor(() -> page(t).contains("disabled"));
        String log = serverLog().substring(mark);
        // Exactly one status check is sent, and it comes before the answer is saved.
        assertEquals(1, log.split("/studentstatus ").length - 1);
        assertTrue(log.indexOf("/studentstatus ") < log.indexOf("/studentanswer "));
        has(log, "studentanswer StudentId=1&VideoClassId=104&QuestionId=5&AnswerId=16 -> 1000");
        assertFalse(log.contains("AnswerId=15"));
        page = page(t);
        // After saving, Grass is coloured green, the chosen Fish red, and the untouched Stones
        // black.
        assertEquals("00FF00", colour(page, "Grass"));
        assertEquals("FF0000", colour(page, "Fish"));
        assertEquals("000000", colour(page, "Stones"));
        // Only the chosen answer's feedback is shown, under that answer; Grass's feedback text
        // does not appear.
        assertTrue(feedbackUnder(page, "Fish", "Cows do not eat fish."));
        assertFalse(page.contains("Yes, cows eat grass."));
        // Once the answer is saved, the save button becomes Continue and Skip is hidden.
        assertEquals("Continue", text(t, R.id.btn_save));
        assertEquals(View.GONE, t.findViewById(R.id.btn_skip).getVisibility());

        t.findViewById(R.id.btn_save).performClick();
        CustomPlayerControlActivity back = back(t);
        // The player resumes one second past the question at 60 s, i.e. at 61000 ms.
        assertEquals(61000, at(back));
        assertEquals("Seen : 61 sec", text(back, R.id.tv_seen));
        tick(back, 61);
        assertFalse(back.isFinishing());                              // the passed question is not asked again
        assertNull(shadowOf(back).peekNextStartedActivity());
    }

    @Test
    public void severalChoicesSaveEachTickedAnswerAndColourEach() throws Exception {
        // Class row 0, In-Progress row 0, after chapter row 1.
        CustomPlayerControlActivity p = openVideo(0, 0, 1);              // Science, Animals: video 103
        tick(p, 45);
        TestActivity t = ask(p, "103", "4", 1, 1, 45, 0, "0");
        String page = page(t);
        // Several answers may be ticked: the page uses checkboxes, the checkbox handler and the
        // checkbox stylesheet.
        has(page, "type=\"checkbox\"", "Checkbox_Selected(this,4,'11')", "href='file:///android_asset/htmlsupport/checkbox_answer.css'");
        int mark = serverLog().length();
        choose(t, "11");
        choose(t, "0");                                                // Fish un-ticked, as answer.js hands it: Submit is off
        t.findViewById(R.id.btn_save).performClick();
        waitFor(() -> true);
        // With nothing ticked, Submit sends no request.
        assertEquals(mark, serverLog().length());
        choose(t, "11");
        choose(t, "12");
        t.findViewById(R.id.btn_save).performClick();
        confirm("Your answer is updated.");
        waitFor(() -> page(t).contains("disabled"));
        String log = serverLog().substring(mark);
        // Each ticked answer is saved by its own request with the same question id.
        has(log, "studentanswer StudentId=1&VideoClassId=103&QuestionId=4&AnswerId=11 -> 1000",
                "studentanswer StudentId=1&VideoClassId=103&QuestionId=4&AnswerId=12 -> 1000");
        page = page(t);
        // Every ticked answer gets a colour and its own feedback, while the unticked Parrot stays
        // black with no feedback shown.
        assertEquals("00FF00", colour(page, "Fish"));
        assertEquals("FF0000", colour(page, "Cow"));
        assertEquals("00FF00", colour(page, "Frog"));
        assertEquals("000000", colour(page, "Parrot"));
        assertTrue(feedbackUnder(page, "Fish", "Yes, fish live in water."));
        assertTrue(feedbackUnder(page, "Cow", "Cows live on land."));
        assertFalse(page.contains("Parrots live in trees."));
    }

    @Test
    public void skipGoesOnPastTheQuestionAndRewatchBeforeIt() throws Exception {
        // Class row 0, In-Progress row 0, after chapter rows 0 and 0; this video has two
        // questions.
        CustomPlayerControlActivity p = openVideo(0, 0, 0, 1);           // Science, Plants, Leaves: video 102
        tick(p, 30);
        TestActivity t = ask(p, "102", "2", 1, 2, 30, 0, "0");
        t.findViewById(R.id.btn_skip).performClick();
        confirm("skip it now?");
        CustomPlayerControlActivity back = back(t);
        // A skip is recorded on the server as AnswerId=0.
        waitFor(() -> serverLog().contains("studentanswer StudentId=1&VideoClassId=102&QuestionId=2&AnswerId=0 -> 1000"));
        // Skipping also resumes one second past the question, at 31 s, and the skipped question is
        // not asked again at that point.
        assertEquals(31000, at(back));
        tick(back, 31);
        assertNull(shadowOf(back).peekNextStartedActivity());
        tick(back, 75);
        // The second question, at 75 s, reports 30 as the time of the question before it.
        TestActivity second = ask(back, "102", "3", 2, 2, 75, 30, "0");

        second.findViewById(R.id.btn_rewatch).performClick();
        confirm("rewatch the video");
        CustomPlayerControlActivity before = back(second);
        // Rewatch returns to one second past the previous question, 31 s, and reaching 75 s again
        // asks the same question once more.
        assertEquals(31000, at(before));
        tick(before, 75);
        ask(before, "102", "3", 2, 2, 75, 30, "0");
    }

    @Test
    public void watchedVideoAsksReadOnlyAndContinueGoesOnPastIt() throws Exception {
        // Class row 2 opens the class screen directly, since this class has no chapter list.
        CustomPlayerControlActivity p = openVideo(2, 0);                 // Drawing Fun, no chapters: video 301
        VideoView v = p.findViewById(R.id.videoView);
        shadowOf(v).setDuration(120000);
        // Completing the video moves it to the Completed tab, where it is reopened below.
        shadowOf(v).getOnCompletionListener().onCompletion(null);
        waitFor(p::isFinishing);
        classes.pause().resume();
        CustomPlayerControlActivity again = player(Fragment_Completed.class, 0);
        tick(again, 30);
        // Opened again from Completed, the question arrives with videoWatch "1".
        TestActivity t = ask(again, "301", "7", 1, 1, 30, 0, "1");
        // A watched video gets a page without answer.js, so no answer can be sent from it.
        assertFalse(page(t).contains("answer.js"));
        assertEquals("Continue", text(t, R.id.btn_save));
        assertEquals(View.GONE, t.findViewById(R.id.btn_skip).getVisibility());
        t.findViewById(R.id.btn_save).performClick();
        CustomPlayerControlActivity back = back(t);
        // Continuing from a read-only question posts the resume point, 31, as the video duration.
        has(serverLog(), "studentvideoduration StudentId=1&VideoClassId=301&Duration=31 -> 1000");
        assertEquals(31000, at(back));
    }

    /** As a student goes: sign in, the class at row cls, the chapter rows, then video row of In-Progress. */
    private CustomPlayerControlActivity openVideo(int cls, int video, int... chapters) throws Exception {
        // Signs in as the seeded student first; each call therefore goes through a fresh home
        // screen.
        MainActivity home = signIn("Asha Rao", SEED_MOBILE, "asha.rao@example.com");
        tap(listed(home), cls);
        Activity at = next(home, SelectedChapterActivity.class);
        // Every chapter tap except the last opens another chapter list; the last one opens the
        // class screen. For example {0, 0} taps row 0, waits for the next list, then taps row 0
        // again.
        for (int k = 0; k < chapters.length; k++) {
            tap(listed(at), chapters[k]);
            if (k < chapters.length - 1)
                at = next(at, SelectedChapterActivity.class);
        }
        // A final copy of the activity is needed for the lambda.
        final Activity last = at;
        waitFor(() -> shadowOf(last).peekNextStartedActivity() != null);
        Intent intent = shadowOf(last).getNextStartedActivity();
        assertEquals(SelectedClassActivity.class.getName(), intent.getComponent().getClassName());
        // setup() carries the class screen through create, start and resume, so its tabs exist
        // when player() looks for them.
        classes = Robolectric.buildActivity(SelectedClassActivity.class, intent).setup();
        return player(Fragment_InProgress.class, video);
    }

    private CustomPlayerControlActivity player(Class<?> tab, int row) throws Exception {
        // rows() returns -1 until the tab's list exists, so this wait also covers a tab that is
        // not yet created.
        waitFor(() -> rows(tab) > row);
        tap(list(tab), row);
        // The player is returned only once its title shows, which means its video details have
        // arrived.
        return loaded(next(classes.get(), CustomPlayerControlActivity.class));
    }

    private Fragment tab(Class<?> cls) {
        // Returns the first fragment of the given class, or null when none is attached.
        for (Fragment f : classes.get().getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return f;
        return null;
    }

    private RecyclerView list(Class<?> cls) {
        Fragment f = tab(cls);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recyclerview);
    }

    private int rows(Class<?> cls) {
        RecyclerView rv = list(cls);
        // Returning -1 keeps "no list or adapter yet" apart from an empty list, which gives 0.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static RecyclerView listed(Activity a) throws Exception {
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // Waits until the list has at least one row before any row is tapped.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    private static void tap(RecyclerView rv, int row) {
        // Creates and binds a view holder for the row outside the RecyclerView's own layout, then
        // clicks its item view; the click reaches whatever listener the adapter set while binding.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(row));
        rv.getAdapter().bindViewHolder(h, row);
        h.itemView.performClick();
    }

    private static CustomPlayerControlActivity loaded(CustomPlayerControlActivity p) throws Exception {
        waitFor(() -> text(p, R.id.tv_title).length() > 0);
        return p;
    }

    private static int at(Activity p) {
        // The VideoView position is in milliseconds, so 31 s reads as 31000.
        return ((VideoView) p.findViewById(R.id.videoView)).getCurrentPosition();
    }

    /** The video moved to the second, as playback would, and the player's one-second tick. */
    private static void tick(CustomPlayerControlActivity p, int second) {
        ((VideoView) p.findViewById(R.id.videoView)).seekTo(second * 1000);
        // Seeking happens before the looper runs, so the tick sees the new position; e.g. tick(p,
        // 30) seeks to 30000 ms and then runs one second of posted work.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The player asked the question with these extras; TestActivity with its page loaded. */
    private static TestActivity ask(Activity p, String video, String question, int current, int total,
                                    int seen, int last, String watched) throws Exception {
        // The player finishes when it asks a question; the -1 defaults below make a missing int
        // extra fail its check.
        assertTrue("no question asked", p.isFinishing());
        Intent i = shadowOf(p).peekNextStartedActivity();
        assertEquals(question, i.getStringExtra("questionId"));
        assertEquals(video, i.getStringExtra("videoClassId"));
        assertEquals(watched, i.getStringExtra("videoWatch"));
        assertEquals(total, i.getIntExtra("TotalNoOfQue", -1));
        assertEquals(current, i.getIntExtra("currentQue", -1));
        assertEquals(seen, i.getIntExtra("videoSeenFor", -1));
        assertEquals(last, i.getIntExtra("lastQuestionDuration", -1));
        assertTrue(i.getStringExtra("videoName").length() > 0);
        TestActivity t = next(p, TestActivity.class);
        // Waits until the WebView has been given the question's HTML.
        waitFor(() -> page(t) != null);
        return t;
    }

    private static CustomPlayerControlActivity back(TestActivity t) throws Exception {
        // Waits for TestActivity to close, then returns the player it started once that player has
        // loaded.
        waitFor(t::isFinishing);
        return loaded(next(t, CustomPlayerControlActivity.class));
    }

    private static String page(TestActivity t) {
        // Returns the data of the last loadDataWithBaseURL call, or null before the page has been
        // loaded.
        ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) t.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        return load == null ? null : load.data;
    }

    /** A choice handed to the page's bridge, as answer.js does. */
    private static void choose(TestActivity t, String answerId) throws Exception {
        // Looks up the bridge object registered under the name "JsHandler" and calls its
        // saveAnswerToDB method by reflection; setAccessible lets the call through even if the
        // bridge's class is not public.
        Object js = shadowOf((WebView) t.findViewById(R.id.webView)).getJavascriptInterface("JsHandler");
        Method m = js.getClass().getMethod("saveAnswerToDB", String.class);
        m.setAccessible(true);
        m.invoke(js, answerId);
        // Runs the work the bridge posted to the main thread before the test checks its effect.
        shadowOf(getMainLooper()).idle();
    }

    private static void confirm(String words) throws Exception {
        // Waits for a showing dialog whose message contains the given words, then presses its
        // positive button and runs the work that follows.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing()
                    && ((TextView) d.findViewById(android.R.id.message)).getText().toString().contains(words);
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String colour(String page, String answer) {
        // Finds the answer's label "&nbsp;<answer> " and the last "color:#" before it, then
        // returns the six hex digits after that seven-character prefix.
        int c = page.lastIndexOf("color:#", page.indexOf("&nbsp;" + answer + " "));
        return page.substring(c + 7, c + 13);
    }

    private static boolean feedbackUnder(String page, String answer, String feedback) {
        // The feedback cell must come after the answer with no other label in between, so it
        // belongs to that answer and not to a later one.
        int a = page.indexOf("&nbsp;" + answer + " "), f = page.indexOf("<td>" + feedback + "</td>");
        return a >= 0 && f > a && !page.substring(a, f).contains("<label");
    }

    private static void has(String text, String... parts) {
        // Each part serves as its own failure message, so a failed check names the missing text.
        for (String part : parts)
            assertTrue(part, text.contains(part));
    }

    private static String text(Activity a, int id) {
        // Looks the view up in the window's decor view, so any view in the activity's window can
        // be found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
