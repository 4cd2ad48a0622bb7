/*
 * Checks the stored student's account and class with a web service, then loads and lists the
 * chapters of the selected class. On creation it reads saved identifiers from preferences and, if
 * online, starts three background tasks in a chain: student status, then class status, then the
 * chapter list. Each task posts form data and treats a JSON "message_code" of 1000 as success. A
 * failed student check opens LoginActivity and a failed class check shows a dialog. The loaded
 * chapters go into chapterListInprogress and are shown through ClassChapterListAdapter in a
 * "VIDEOS" or "NOTES" mode; an empty result instead opens SelectedClassActivity and closes this
 * screen.
 */
package com.norvitra.littlestarschool.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.norvitra.littlestarschool.adapter.ClassChapterListAdapter;
import com.norvitra.littlestarschool.model.ChapterListModel;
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

public class SelectedChapterActivity extends AppCompatActivity {

    private TextView tv,tv_message;
    private String classname;
    private Button btn_refresh,btn_videos,btn_Notes;
    private String jsonStr;
    private String responseMsg;
    private String responseSuccess;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from a background task run
     * on the UI thread.
     */
    private Handler mHandler;
    private ProgressBar progressBar;
    private RecyclerView recyclerview;
    private ClassChapterListAdapter Chapteradapter;
    /**
     * Written by getChapterList on a background thread; it can be null after a failed load that
     * parsed no chapters.
     */
    private List<ChapterListModel> chapterList = new ArrayList<>();
    /**
     * The list the adapter actually displays, replaced in getChapterList.onPostExecute and reused
     * by FilterSelected when the user switches modes.
     */
    private List<ChapterListModel> chapterListInprogress = new ArrayList<>();
    /**
     * Filled once by getdatafromSP in onCreate, so later preference changes are not seen until the
     * activity is recreated.
     */
    private String student_mobile,student_name,studentId,classId,chapterId,chapterLockedYN,DeviceIMEI;
    /**
     * Parsed chapter-list response, written from the background thread in getChapterList.
     */
    private JSONObject jsonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        FontStyle.FontStyle(this);
        SPHandler.setApplicationContext(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE stops screenshots of this window and hides its content from non-secure
            // displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Must run before the tasks start, because each request body is built from these
        // preference values.
        getdatafromSP();
        mHandler = new Handler();
        Intent intent = getIntent();
        classname = intent.getStringExtra("classname");
        initAllViews();
        // When offline no task starts and no message is shown, so the list stays in its layout's
        // initial state.
        if (Utils.isConnectedToInternet(this)) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.GONE);
            // Starts the chain; the class status check and the chapter fetch only run if this
            // check returns code 1000.
            new checkLoginStatusTask().execute();
        }
    }

    /**
     * Copies the saved student, class and chapter values into fields that the request bodies and
     * the empty-list case read.
     */
    private void getdatafromSP() {
        studentId = SPHandler.getSP(Constants.STUDENT_ID);
        student_mobile = SPHandler.getSP(Constants.STUDENT_MOBILE);
        student_name = SPHandler.getSP(Constants.STUDENT_NAME);
        classId = SPHandler.getSP(Constants.CLASS_ID);
        DeviceIMEI = SPHandler.getSP(Constants.DeviceIMEI);
        chapterId = SPHandler.getSP(Constants.CHAPTER_ID);
        chapterLockedYN = SPHandler.getSP(Constants.CHAPTER_LOCKYN);
    }

    private void initAllViews(){

        Toolbar toolbar = findViewById(R.id.toolbar1);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(FontStyle.getFontRegular());
        setSupportActionBar(toolbar);
        // The action bar exists here because setSupportActionBar has just installed the toolbar as
        // the action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        if(classname!=null)
            tvTitle.setText(classname);
        // The toolbar's up arrow closes this screen instead of navigating to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });

        btn_videos = findViewById(R.id.btn_videos);
        btn_Notes = findViewById(R.id.btn_notes);
        tv_message = findViewById(R.id.tv_message);
        tv_message.setTypeface(FontStyle.getFontRegular());
        progressBar = findViewById(R.id.progressbar);
        recyclerview = findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setItemAnimator(new DefaultItemAnimator());

        btn_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterSelected("VIDEOS");
                // The selected mode's button turns white and the other turns transparent,
                // mirroring what onPostExecute sets for the default "VIDEOS" mode.
                btn_videos.setBackgroundColor(Color.WHITE);
                btn_Notes.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        btn_Notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterSelected("NOTES");
                btn_Notes.setBackgroundColor(Color.WHITE);
                btn_videos.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * Rebuilds the adapter over the current chapterListInprogress with the chosen mode, without
     * any network call. If pressed before a load finishes, it shows the empty list set at field
     * creation or before the fetch.
     */
    private void FilterSelected(String type){
        progressBar.setVisibility(View.VISIBLE);
        recyclerview.setVisibility(View.GONE);
        Chapteradapter = new ClassChapterListAdapter(this,chapterListInprogress,type);
        recyclerview.setAdapter(Chapteradapter);
        Chapteradapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        recyclerview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Status checks run only from onCreate in this activity, so coming back to this screen
        // does not repeat them.
        super.onResume();
    }

    private class checkLoginStatusTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... args) {
            try {
                // Building Parameters
                ServiceHandler jsonParser = new ServiceHandler();
                // Sent as a form-encoded POST; the "AppId" value is a fixed constant shared by
                // both status requests.
                FormBody requestBody = new FormBody.Builder()
                        .add("StudentId", studentId)
                        .add("DeviceIMEI",DeviceIMEI)
                        .add("StudentMobileNo",student_mobile)
                        .add("AppId", "35")
                        .build();
                // Getting JSON Object
                jsonStr = jsonParser.makeServiceCall("https://api.learning-portal.example/apiV5/studentstatus", ServiceHandler.POST, requestBody);
                Log.d("Response: ", "> " + jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception leaves jsonStr null, so onPostExecute skips parsing and starts no
                // further task.
                jsonStr = null;
                Log.e("ServiceHandler", "Json Error ");
            }
            return jsonStr;
        }
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // getInt throws if "message_code" is missing or not numeric, which lands in
                    // the catch below. A code of 1000 becomes "1000" and continues the chain; any
                    // other code, for example 1001, signs the user out.
                    String isSuccess =  String.valueOf(jsonObj.getInt("message_code"));
                    Log.d("isSuccess",""+isSuccess);

                    if (isSuccess.equals("1000")) {
                        // checking Class Status
                        String toastMessage = jsonObj.getString("message_text");
                        Log.d("JSONStringer",toastMessage);
                        if (Utils.isConnectedToInternet(SelectedChapterActivity.this)) {
                            // Connectivity is checked again because time has passed since
                            // onCreate; if it was lost, the chain stops here.
                            new checkClassStatusTask().execute();
                        }
                    } else {
                        String toastMessage = jsonObj.getString("message_text");
                        Intent signout = new Intent(SelectedChapterActivity.this, LoginActivity.class);
                        signout.putExtra("MessageFlag", "1");
                        startActivity(signout);
                        // Finishing after starting LoginActivity removes this screen, so Back
                        // cannot return to it.
                        finish();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } }
        }
    }

    private class checkClassStatusTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... args) {
            try {
                // Building Parameters
                ServiceHandler jsonParser = new ServiceHandler();
                // Unlike the student check, this request identifies the class instead of the
                // device and mobile number.
                FormBody requestBody = new FormBody.Builder()
                        .add("StudentId", studentId)
                        .add("ClassId",classId)
                        .add("AppId", "35")
                        .build();
                // Getting JSON Object
                jsonStr = jsonParser.makeServiceCall("https://api.learning-portal.example/apiV5/studentclassstatus", ServiceHandler.POST, requestBody);
                Log.d("Response: ", "> " + jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
                jsonStr = null;
                Log.e("ServiceHandler", "Json Error ");
            }
            return jsonStr;
        }
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String isSuccess =  String.valueOf(jsonObj.getInt("message_code"));
                    Log.d("isSuccess", "" + isSuccess);
                    if (isSuccess.equals("1000")) {
                        String toastMessage = jsonObj.getString("message_text");
                        Log.d("JSONStringer", toastMessage);
                        // On the first run chapterList is the empty list from its declaration, so
                        // the fetch is taken. A list that is already non-empty is simply shown
                        // again.
                        if(chapterList!=null && chapterList.size()>0){
                            progressBar.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                        }
                        else {
                            // Reset before the fetch so that pressing a mode button during loading
                            // shows an empty list instead of stale chapters.
                            chapterListInprogress = new ArrayList<>();
                            // The argument order must match args[0] to args[3] in doInBackground:
                            // student, class, chapter, lock flag.
                            new getChapterList().execute(studentId, classId, chapterId, chapterLockedYN);
                        }
                    } else {
                        String toastMessage = jsonObj.getString("message_text");
                        // When the class check fails, a dialog is shown and the chapter list is
                        // never requested.
                        Utils.showClassStatusDialog(SelectedChapterActivity.this);
                        Log.d("JSONStringer", toastMessage);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } }
        }
    }

    private class getChapterList extends AsyncTask<String, Void, List<ChapterListModel>> {

        /**
         * These fields shadow the activity's fields of the same names; onPostExecute reads these
         * copies, filled from args[2] and args[3].
         */
        String chapterId;
        String chapterLockedYN ;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ChapterListModel> doInBackground(final String... args) {
            try {
                // Building Parameters
                ServiceHandler jsonParser = new ServiceHandler();
                String studentId = args[0];
                String classId = args[1];
                chapterId = args[2];
                chapterLockedYN = args[3];
                FormBody requestBody = new FormBody.Builder()
                        .add("StudentId", studentId)
                        .add("ClassId",classId)
                        .add("ChapterId",chapterId)
                        .build();
                // Getting JSON Object
                jsonStr = jsonParser.makeServiceCall("https://api.learning-portal.example/apiV5/studentclasschapters", ServiceHandler.POST, requestBody);
                Log.d("Response: ", "> " + jsonStr);
                // A null response skips parsing, so chapterList keeps whatever value it had and
                // that value is returned.
                if (jsonStr != null) {
                    jsonData = new JSONObject(jsonStr);
                    responseSuccess =  String.valueOf(jsonData.getInt("message_code"));
                    Log.d("isSuccess", "" + responseSuccess);
                    if (responseSuccess.equals("1000")) {
                        // "message_text" carries an array of chapters on success; any other type,
                        // such as a plain message, counts as no chapters.
                        if (jsonData.get("message_text") instanceof JSONArray) {
                            chapterList = new ArrayList<>();
                            JSONArray cma = jsonData.getJSONArray("message_text");
                            for (int k = 0; k < cma.length(); k++) {
                                JSONObject cmo = cma.getJSONObject(k);
                                String ChapterId = cmo.getString("id");
                                String ChapterName = cmo.getString("ChapterName");
                                String InProgress = cmo.getString("InProgress");
                                String Completed = cmo.getString("Completed");
                                String TotalVideos = cmo.getString("TotalVideos");
                                String ChapterPriceINR = cmo.getString("ChapterPriceINR");
                                String ChapterLockedYN = cmo.getString("ChapterLockedYN");
                                String TotalPDFs = cmo.getString("TotalPDFs");
                                // getString and getInt throw if a key is missing, which aborts the
                                // whole loop and jumps to the catch.
                                int NoOfChilds = cmo.getInt("NoOfChilds");
                                ChapterListModel listModel = new ChapterListModel();
                                listModel.setChapterId(ChapterId);
                                listModel.setChapterName(ChapterName);
                                listModel.setInProgress(InProgress);
                                listModel.setCompleted(Completed);
                                listModel.setNoOfChilds(NoOfChilds);
                                // An empty count string is stored as "0", so "" becomes "0" while
                                // "12" is kept as is.
                                if (TotalVideos == null || TotalVideos.isEmpty())
                                    TotalVideos = "0";
                                listModel.setTotalVideos(TotalVideos);
                                if (TotalPDFs == null || TotalPDFs.isEmpty())
                                    TotalPDFs = "0";
                                listModel.setTotalPDFs(TotalPDFs);
                                listModel.setChapterPrice(ChapterPriceINR);
                                listModel.setChapterLockedYN(ChapterLockedYN);
                                chapterList.add(listModel);
                            }
                        } else chapterList = new ArrayList<>();
                    }
                    else {
                        chapterList = new ArrayList<>();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Chapters parsed before the failure are kept. For example, if the third entry
                // lacks "NoOfChilds", the first two are still returned and shown.
                if (chapterList.isEmpty())
                    chapterList = null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_message.setVisibility(View.VISIBLE);
                        // Shows the exception text itself, since no parsed message is available at
                        // this point.
                        tv_message.setText(e.toString());
                    }
                });
                Log.e("ServiceHandler", "Json Error ");
            }
            // A request or parse that failed before any chapter returns null, so a failure is not
            // taken for an empty chapter list.
            return chapterList;
        }
        protected void onPostExecute(List<ChapterListModel> chapterListInprogress) {
            // The parameter shadows the activity field, which is why the field is reached through
            // SelectedChapterActivity.this below.
            super.onPostExecute(chapterListInprogress);
            progressBar.setVisibility(View.GONE);
            // A load that failed with no chapters leaves its error in tv_message and opens nothing.
            if (chapterListInprogress == null)
                return;
            try {
                // Clears the old item views before the new adapter is attached.
                recyclerview.removeAllViews();
                SelectedChapterActivity.this.chapterListInprogress = chapterListInprogress;
                if (SelectedChapterActivity.this.chapterListInprogress.size()>0) {
                    recyclerview.setVisibility(View.VISIBLE);
                    // A fresh load always opens in "VIDEOS" mode, and the button colours below are
                    // set to match.
                    Chapteradapter = new ClassChapterListAdapter(SelectedChapterActivity.this, SelectedChapterActivity.this.chapterListInprogress,"VIDEOS");
                    recyclerview.setAdapter(Chapteradapter);
                    Chapteradapter.notifyDataSetChanged();
                    btn_videos.setBackgroundColor(Color.WHITE);
                    btn_Notes.setBackgroundColor(Color.TRANSPARENT);
                }
                else {
                    // With no chapters, the task's chapter id and lock flag are saved so that
                    // SelectedClassActivity and later screens can read them from preferences.
                    SPHandler.setSP(Constants.CHAPTER_ID,chapterId);
                    SPHandler.setSP(Constants.CHAPTER_LOCKYN,chapterLockedYN);
                    Intent classIntent = new Intent(SelectedChapterActivity.this, SelectedClassActivity.class);
                    // The class name and id come from preferences, not from this activity's
                    // intent.
                    classIntent.putExtra("classname",SPHandler.getSP(Constants.CLASS_NAME));
                    classIntent.putExtra("classId",SPHandler.getSP(Constants.CLASS_ID));
                    classIntent.putExtra("chapterId",chapterId);
                    classIntent.putExtra("chapterId",chapterId);
                    classIntent.putExtra("chapterLockedYN",chapterLockedYN);
                    startActivity(classIntent);
                    // This screen closes so that Back from SelectedClassActivity skips the empty
                    // chapter list.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These lines run after both branches, even after finish() has been called.
            progressBar.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
        }
    }
}
