/*
 * Shows the notes of one chapter as a list once two server checks pass. onCreate reads the stored
 * student identity from preferences, reads the class name, chapter id and lock flag from the
 * launching intent, and then prepares the toolbar and RecyclerView. On each onResume, when online,
 * it starts a chain of AsyncTasks: the login status check, on message_code 1000, starts the class
 * status check, which on 1000 starts the notes fetch, whose list is handed to
 * ClassChapterNotesAdapter. Each later task is started from the previous task's onPostExecute, so
 * they run one after another, and they share the jsonStr, jsonData and notesList fields.
 */
package com.norvitra.littlestarschool.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.littlestarschool.R;
import com.norvitra.littlestarschool.adapter.ClassChapterNotesAdapter;
import com.norvitra.littlestarschool.model.NotesListModel;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.SPHandler;
import com.norvitra.littlestarschool.utilities.ServiceHandler;
import com.norvitra.littlestarschool.utilities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectedNotesActivity extends AppCompatActivity {

    /**
     * Only getNotesList writes this, from its background thread, to read message_code and
     * message_text from the notes reply.
     */
    private JSONObject jsonData;
    /**
     * Created in onCreate on the main thread, so a runnable posted to it from getNotesList's
     * background thread updates views on the main thread.
     */
    private Handler mHandler;
    private String jsonStr;
    private ProgressBar progressBar;
    private TextView tv, tv_message;
    private RecyclerView recyclerview;

    private Button btn_Notes, btn_refresh, btn_videos;

    /**
     * The student fields and classId come from preferences through getdatafromSP, and classname,
     * chapterId and chapterLockedYN come from the intent; the tasks build their form bodies from
     * these.
     */
    private String studentId, student_mobile, student_name, classId, classname, chapterId, chapterLockedYN, responseSuccess, responseMsg, DeviceIMEI;

    /**
     * checkClassStatusTask replaces this with a new empty list, and getNotesList replaces it again
     * when a reply arrives and fills it in the background; getNotesList's onPostExecute then gives
     * this same list to the adapter.
     */
    private List<NotesListModel> notesList = new ArrayList<>();

    private ClassChapterNotesAdapter NotesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        FontStyle.FontStyle(this);
        SPHandler.setApplicationContext(this);

        // Block screenshots and screen recording of this screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Runs after SPHandler receives its context and before onResume can start any task, since
        // the tasks' form bodies read these fields.
        getdatafromSP();
        mHandler = new Handler();
        Intent intent = getIntent();
        // A missing extra gives null: classname is shown only when non-null, chapterId is sent in
        // the notes request, and chapterLockedYN is passed to the adapter.
        classname = intent.getStringExtra("classname");
        chapterId = intent.getStringExtra("chapterId");
        chapterLockedYN = intent.getStringExtra("chapterLockedYN");

        initAllViews();

    }

    /**
     * Copies the stored student id, mobile number, name, class id and device identifier once per
     * onCreate; later changes to the preferences are not read again while this activity lives.
     */
    private void getdatafromSP() {

        studentId = SPHandler.getSP(Constants.STUDENT_ID);
        student_mobile = SPHandler.getSP(Constants.STUDENT_MOBILE);
        student_name = SPHandler.getSP(Constants.STUDENT_NAME);
        classId = SPHandler.getSP(Constants.CLASS_ID);
        DeviceIMEI = SPHandler.getSP(Constants.DeviceIMEI);

    }

    /**
     * Must run after classname is read from the intent, because the toolbar title is set from it
     * here.
     */
    private void initAllViews() {
        Toolbar toolbar = findViewById(R.id.toolbar1);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(FontStyle.getFontRegular());

        setSupportActionBar(toolbar);
        // requireNonNull throws at once if setSupportActionBar left no action bar, rather than
        // failing later on a null.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        if (classname != null) {
            tv_title.setText(classname);
        }
        // The up arrow only calls finish, which returns to whichever screen launched this one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_message = findViewById(R.id.tv_message);
        tv_message.setTypeface(FontStyle.getFontRegular());

        progressBar = findViewById(R.id.progressbar);

        recyclerview = findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(SelectedNotesActivity.this);
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Runs on first display and on every return to the foreground, so the whole check-and-load
     * chain repeats each time; when offline, nothing starts and the list keeps what it already
     * shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Utils.isConnectedToInternet(SelectedNotesActivity.this)) {
            new checkLoginStatusTask().execute();
        }
    }

    /**
     * First link of the chain: posts the student id, device identifier, mobile number and AppId 35
     * to the status endpoint, and uses message_code to choose between continuing and sending the
     * user to the login screen.
     */
    private class checkLoginStatusTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                ServiceHandler sh = new ServiceHandler();
                FormBody formBody = new FormBody.Builder()
                        .add("StudentId", studentId)
                        .add("DeviceIMEI", DeviceIMEI)
                        .add("StudentMobileNo", student_mobile)
                        .add("AppId", "35")
                        .build();
                // The result goes into the shared jsonStr field, which the later tasks overwrite.
                // If the call throws, this returns null.
                jsonStr = sh.makeServiceCall("https://www.school-portal.example/apiV5/studentstatus", ServiceHandler.POST, formBody);
                Log.d("Response: ", "> " + jsonStr);

            } catch (Exception e) {
                e.printStackTrace();
                jsonStr = null;
                Log.e("ServiceHandler", "Json Error ");
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null reply, from a failed call or a caught exception, ends the chain without any
            // message: no further task starts.
            if (response != null) {
                try {
                    JSONObject data0 = new JSONObject(response);
                    // message_code is read as an int and compared as text, so a code of 1000
                    // becomes "1000"; a missing or non-numeric code throws, is caught below, and
                    // also ends the chain.
                    String isSuccess = String.valueOf(data0.getInt("message_code"));
                    Log.d("isSuccess", "" + isSuccess);
                    if (isSuccess.equals("1000")) {
                        final String MessageSuccess = data0.getString("message_text");
                        Log.d("JSONStringer", MessageSuccess);
                        // Connectivity is checked again here, so if it dropped the chain stops
                        // after the login check.
                        if (Utils.isConnectedToInternet(SelectedNotesActivity.this)) {
                            new checkClassStatusTask().execute();
                        }
                    } else {
                        // Any code other than 1000 opens LoginActivity with MessageFlag "1" and
                        // finishes this screen, so no notes are fetched.
                        final String MessageSuccess = data0.getString("message_text");
                        Intent intent = new Intent(SelectedNotesActivity.this, LoginActivity.class);
                        intent.putExtra("MessageFlag", "1");
                        startActivity(intent);
                        finish();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Second link: posts the student id, class id and AppId 35 to the class status endpoint; code
     * 1000 clears notesList and starts the notes fetch with studentId and classId as its args, and
     * any other code shows Utils.showClassStatusDialog.
     */
    private class checkClassStatusTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                ServiceHandler sh = new ServiceHandler();
                FormBody formBody = new FormBody.Builder()
                        .add("StudentId", studentId)
                        .add("ClassId", classId)
                        .add("AppId", "35")
                        .build();
                jsonStr = sh.makeServiceCall("https://www.school-portal.example/apiV5/studentclassstatus", ServiceHandler.POST, formBody);
                Log.d("Response: ", "> " + jsonStr);

            } catch (Exception e) {
                e.printStackTrace();
                jsonStr = null;
                Log.e("ServiceHandler", "Json Error ");
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject data0 = new JSONObject(response);
                    String isSuccess = String.valueOf(data0.getInt("message_code"));
                    Log.d("isSuccess", "" + isSuccess);
                    if (isSuccess.equals("1000")) {
                        final String MessageSuccess = data0.getString("message_text");
                        Log.d("JSONStringer", MessageSuccess);

                        notesList = new ArrayList<>();
                        new getNotesList().execute(studentId, classId);

                    } else {
                        final String MessageSuccess = data0.getString("message_text");

                        // The dialog is the only feedback for a non-1000 class status; the list
                        // stays as it was.
                        Utils.showClassStatusDialog(SelectedNotesActivity.this);

                        Log.d("JSONStringer", MessageSuccess);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Third link: takes studentId and classId as args[0] and args[1], adds the chapterId field,
     * fetches the chapter's notes, and turns each element of the message_text array into a
     * NotesListModel tagged with this chapter and class.
     */
    @SuppressLint("StaticFieldLeak")
    private class getNotesList extends AsyncTask<String, Void, List<NotesListModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request and hidden in onPostExecute; exceptions
            // are caught inside doInBackground, so onPostExecute still runs and the bar is hidden
            // in every case.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<NotesListModel> doInBackground(String... args) {
            try {
                ServiceHandler sh = new ServiceHandler();
                // These come from execute(studentId, classId); fewer than two args throws here,
                // and the catch below handles it.
                String StudentId = args[0];
                String ClassId = args[1];

                FormBody formBody = new FormBody.Builder()
                        .add("StudentId", StudentId)
                        .add("ClassId", ClassId)
                        .add("ChapterId", chapterId)
                        .build();
                jsonStr = sh.makeServiceCall("https://www.school-portal.example/apiV5/student/classchapternotes", ServiceHandler.POST, formBody);
                Log.d("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    jsonData = new JSONObject(jsonStr);

                    responseSuccess = String.valueOf(jsonData.getInt("message_code"));
                    Log.d("isSuccess", "" + responseSuccess);
                    // The list is rebuilt only when a reply arrived; a null reply keeps the empty
                    // list that checkClassStatusTask created, so an empty list is shown.
                    notesList = new ArrayList<>();
                    if (responseSuccess.equals("1000")) {


                        // A code other than 1000, or a message_text that is not an array, leaves
                        // the list empty and shows no message.
                        if (jsonData.get("message_text") instanceof JSONArray) {
                            JSONArray jsonArray = jsonData.getJSONArray("message_text");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // getString throws if any of these four keys is missing, which
                                // stops the loop; the entries already added stay in the list and
                                // are displayed.
                                String PDFName = object.getString("PDFName");
                                String PDFURL = object.getString("PDFURL");
                                String PDFPages = object.getString("PDFPages");
                                String ThumbnailURL = object.getString("ThumbnailURL");




                                    NotesListModel model = new NotesListModel();

                                    model.setChapterId(chapterId);
                                    model.setClassId(ClassId);
                                    model.setPDFName(PDFName);
                                    model.setPDFURL(PDFURL);
                                    model.setPDFPages(PDFPages);
                                    model.setThumbnailURL(ThumbnailURL);

                                    notesList.add(model);
                            }


                        }


                    }
                }

            } catch (final Exception e) {
                e.printStackTrace();
                // doInBackground runs off the main thread, so the exception text goes through
                // mHandler, which is bound to the main thread, to reach tv_message.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText(e.toString());
                    }
                });
                Log.e("ServiceHandler", "Json Error ");
            }
            return notesList;
        }

        /**
         * Always puts a new ClassChapterNotesAdapter over notesList, whether it is empty or not,
         * and passes chapterLockedYN through to it; unlike the notification screen, an empty list
         * gets no message.
         */
        @Override
        protected void onPostExecute(List<NotesListModel> result) {
            super.onPostExecute(notesList);
            progressBar.setVisibility(View.GONE);
            try {
                recyclerview.removeAllViews();
                recyclerview.setVisibility(View.VISIBLE);
                NotesAdapter = new ClassChapterNotesAdapter(SelectedNotesActivity.this, notesList, chapterLockedYN);
                recyclerview.setAdapter(NotesAdapter);
                NotesAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
