/*
 * Shows a searchable list of the student's class videos whose VideoWatch value is 0, reloading
 * them from the server each time the fragment resumes while online. onResume replaces
 * videoListInprogress with an empty list, binds an adapter to it and starts the getVideoList task,
 * which posts the form request and parses the reply into VideoListModel objects with their
 * question lists. onPostExecute adds the matching videos to that list, limited to the chapter id
 * stored in preferences unless it is "0", and shows them through onQueryTextChange, which filters
 * by the search text. Server messages and failures appear in tv_message; when offline, a refresh
 * button waits half a second, then reloads the same way onResume does.
 */
package com.norvitra.littlestarschool.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.littlestarschool.NetworkOperation.APIClient;
import com.norvitra.littlestarschool.NetworkOperation.APIInterface;
import com.norvitra.littlestarschool.R;
import com.norvitra.littlestarschool.adapter.YoutubeVideoAdapter;
import com.norvitra.littlestarschool.model.QuestionListModel;
import com.norvitra.littlestarschool.model.VideoListModel;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.SPHandler;
import com.norvitra.littlestarschool.utilities.ServiceHandler;
import com.norvitra.littlestarschool.utilities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the search listener itself, so initAllViews can register this fragment on the
 * SearchView and every text change reaches onQueryTextChange.
 */
public class Fragment_InProgress extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Set in onAttach only when the context is an Activity; it is the context passed to both
     * connectivity checks.
     */
    Activity activity;
    private View rootview;
    private RecyclerView recyclerview;
    private String studentId, student_name, student_mobile,classId,spchapterId;
    /**
     * videoList is replaced by each background load and returned from it; videoListInprogress
     * holds the filtered subset and is replaced by a new empty list before every reload, so
     * results of an earlier load are not kept.
     */
    private List<VideoListModel> videoList = new ArrayList<>(),videoListInprogress=new ArrayList<>();
    private YoutubeVideoAdapter adapter;
    /**
     * Created on the main thread in onCreateView, so runnables posted from the Timer thread or
     * from doInBackground run on the main thread, where views may be changed.
     */
    private Handler mHandler;
    private APIInterface apiInterface;
    private ProgressBar progressBar;
    private TextView tv_message,tv_messagechapter;
    private Button btn_refresh;
    // json string response
    private String jsonStr;
    /**
     * jsonData and responseMsg are written by doInBackground; runnables posted from there read
     * responseMsg when they run, so they show whatever value the field holds at that moment.
     */
    private JSONObject jsonData;
    private String responseMsg, responseSuccess;
    SearchView editsearch;

    /**
     * Stays "0" when the fragment is built with the no-argument constructor and has no arguments.
     */
    private String classLockedYN = "0";

    /**
     * Used when the system recreates the fragment; classLockedYN then comes back from the
     * arguments in onCreate.
     */
    public Fragment_InProgress() {
    }

    /**
     * classLockedYN is passed unchanged to every YoutubeVideoAdapter this fragment creates. It is
     * kept in the arguments too, so a recreated fragment has the same value.
     */
    public Fragment_InProgress(String classLockedYN) {
        this.classLockedYN = classLockedYN;
        Bundle arguments = new Bundle();
        arguments.putString("classLockedYN", classLockedYN);
        setArguments(arguments);
    }

    @Override
    public void onAttach(@NonNull Context context) {//will be invoked whenever the fragment associates with an activity
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Arguments take precedence over the field, so a recreated fragment gets the value saved
        // by the one-argument constructor; getString yields null if arguments exist without that
        // key.
        if (getArguments() != null)
            classLockedYN = getArguments().getString("classLockedYN");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters.
        rootview = layoutInflater.inflate(R.layout.fragment_video_inprogress, viewGroup, false);
        apiInterface = APIClient.createService(APIInterface.class, "","");
        getdatafromSP();
        SPHandler.setApplicationContext(getActivity());
        FontStyle.FontStyle(getActivity());
        // initAllViews must come before onclick and before the first onResume, because both use
        // the views it looks up.
        initAllViews();
        mHandler = new Handler();
        onclick();
        return rootview;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke builds a fresh adapter over a filtered copy. The field adapter then
        // points at that copy, so onPostExecute filters the loaded list again through this
        // method.
        adapter = new YoutubeVideoAdapter(getActivity(), FilterVideoList(videoListInprogress, newText),classLockedYN);
        recyclerview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Returning false leaves the SearchView to carry out its default handling as well.
        return false;
    }

    /**
     * Builds a new list on each call, so filtering never changes the source list; matching ignores
     * case and checks the video name or the chapter name.
     */
    private List<VideoListModel> FilterVideoList(List<VideoListModel> originalList, String query) {
        List<VideoListModel> filteredList = new ArrayList<>();
        // The empty check comes before trimming, so a query made only of spaces trims to an empty
        // string, which every name contains, and still keeps every item. Example: query " Ma "
        // becomes "ma" and keeps a video named "Math 1".
        if (query.length() == 0) {
            filteredList.addAll(originalList);
        }
        else
        {
            query = query.toString().toLowerCase().trim();
            for (VideoListModel videoListModel:originalList) {
                // keep items whose video name or non-empty chapter name contains the search input
                if (videoListModel.getVideoName().toLowerCase().contains(query) || (videoListModel.getChapterName().toLowerCase().contains(query) && !videoListModel.getChapterName().equalsIgnoreCase(""))) {
                    // adding the element to filtered list
                    filteredList.add(videoListModel);
                }
            }
        }
        return filteredList;
    }

    /**
     * Reads the ids used by loading and filtering: studentId and classId are sent to the server,
     * while spchapterId only filters the result locally.
     */
    private void getdatafromSP() {
        studentId = SPHandler.getSP(Constants.STUDENT_ID);
        student_mobile = SPHandler.getSP(Constants.STUDENT_MOBILE);
        student_name = SPHandler.getSP(Constants.STUDENT_NAME);
        classId = SPHandler.getSP(Constants.CLASS_ID);
        spchapterId=SPHandler.getSP(Constants.CHAPTER_ID);
    }

    /**
     * Called once per view creation; the retry sends the studentId and classId read in
     * onCreateView, not fresh preference values.
     */
    private void onclick(){
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous message is hidden while the retry is pending.
                tv_message.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Shows the spinner for about 500 ms before re-checking connectivity. The Timer
                // fires on its own thread, so the UI work is posted back through mHandler. The
                // Timer is cancelled once it has fired, which ends its thread.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        mHandler.post(new Runnable() {
                            public void run() {
                                // Hide progress bar and retry loading if connected
                                progressBar.setVisibility(View.GONE);
                                // When connectivity is back, the refresh button is hidden and the
                                // list is reloaded into a new videoListInprogress, as onResume
                                // does, so rows are not added twice.
                                if (Utils.isConnectedToInternet(activity)) {
                                    btn_refresh.setVisibility(View.GONE);
                                    // The list is shown through an adapter; an offline onResume made none.
                                    videoListInprogress = new ArrayList<>();
                                    adapter = new YoutubeVideoAdapter(getActivity(), videoListInprogress, classLockedYN);
                                    recyclerview.setAdapter(adapter);
                                    new getVideoList().execute(studentId,classId);
                                } else {
                                    tv_message.setVisibility(View.VISIBLE);
                                    tv_message.setText("Please check your internet connection and try again with better connectivity.");
                                }
                            }
                        });
                    }
                };
                // The delay is in milliseconds and the task runs once.
                timer.schedule(task, 500);
            }
        });
    }

    private void initAllViews() {
        recyclerview = rootview.findViewById(R.id.recyclerview);
        tv_message = rootview.findViewById(R.id.tv_message);
        tv_message.setTypeface(FontStyle.getFontLight());
        btn_refresh = rootview.findViewById(R.id.btn_refresh);
        progressBar = rootview.findViewById(R.id.progressbar);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        editsearch = rootview.findViewById(R.id.search);
        // Registers this fragment, so each keystroke calls onQueryTextChange and rebuilds the
        // adapter.
        editsearch.setOnQueryTextListener(this);
        tv_messagechapter = rootview.findViewById(R.id.tv_messagechapter);
        tv_messagechapter.setTypeface(FontStyle.getFontLight());
    }

    /**
     * Loads the class videos off the main thread. Parameters are studentId then classId. The
     * result is the shared videoList field, which starts empty on each load, so a response that
     * is not a successful array returns no videos.
     */
    private class getVideoList extends AsyncTask<String, Void, List<VideoListModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show progress bar while loading videos
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected List<VideoListModel> doInBackground(String... strings) {
            // A null response from makeServiceCall skips all parsing and posts no message;
            // onPostExecute then receives this empty list and only hides the spinner and clears
            // the list's child views.
            videoList = new ArrayList<>();
            try {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                // Both arguments must be passed in this order; with fewer, indexing throws inside
                // the try and the connection message is shown.
                String strstudentId = strings[0];
                String strclassId = strings[1];

                //For StudentVideos --Method TYPE: 2
                FormBody body = new FormBody.Builder()
                        .add("StudentId", strstudentId)
                        .add("ClassId", strclassId)
                        .add("AppId","35")
                        .build();
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall("https://www.school-videos.example/apiV5/studentclassvideos", ServiceHandler.POST, body);
                Log.d("Response: ", "> " + jsonStr);
                // Checking jsonStr is not empty
                if (jsonStr != null) {
                    // JSONObject level -1
                    jsonData = new JSONObject(jsonStr);
                    // message_code is read as an int and compared as text; a missing or
                    // non-numeric code throws, and the catch below shows the connection message.
                    responseSuccess = String.valueOf(jsonData.getInt("message_code"));
                    Log.d("isSuccess", "" + responseSuccess);

                    // Only code 1000 is handled as success; any other code hides the list and
                    // shows message_text in tv_message.
                    if (responseSuccess.equals("1000")) {
                        // getting message in isSuccess is true

                        Object obj = jsonData.get("message_text");
                        // On success, message_text is either an array of videos or some other
                        // value, which is then shown as a message.
                        if (obj instanceof JSONArray) {
                            videoList = new ArrayList<>();
                            //JSONArray level -2
                            JSONArray jsonArray = jsonData.getJSONArray("message_text");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                //JSONObject level- 3
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String videoClassId, videoId, videoName, chapterId, chapterName, videoURL, videoDurationInSec, classId, teacherId, videoStatusId, converedDurationInSec, videoWatch, videoStartedOn, videoCompletedOn;

                                // Every key is required: getString throws on a missing key, the
                                // catch ends the loop, and videos already added stay in videoList
                                // and are still returned.
                                videoClassId = jsonObject.getString("VideoClassId");
                                videoId = jsonObject.getString("VideoId");
                                videoName = jsonObject.getString("VideoName");
                                chapterId = jsonObject.getString("ChapterId");
                                chapterName = jsonObject.getString("ChapterName");
                                videoURL = jsonObject.getString("VideoURL");
                                videoDurationInSec = jsonObject.getString("VideoDurationInSec");
                                classId = jsonObject.getString("ClassId");
                                teacherId = jsonObject.getString("TeacherId");
                                videoStatusId = jsonObject.getString("VideoStatusId");
                                converedDurationInSec = jsonObject.getString("ConveredDurationInSec");
                                videoWatch = jsonObject.getString("VideoWatch");
                                videoStartedOn = jsonObject.getString("VideoStartedOn");
                                videoCompletedOn = jsonObject.getString("VideoCompletedOn");
                                Object obj2 = jsonObject.get("Questions");
                                String videoClassId2, questionId, questionAtDurationInSec;
                                ArrayList<QuestionListModel> questionListModelArrayList = new ArrayList<>();
                                // When Questions is not an array, the video is still added, with
                                // an empty question list.
                                if (obj2 instanceof JSONArray) {
                                    //JSONArray level-4 nested
                                    JSONArray jsonArray2 = jsonObject.getJSONArray("Questions");
                                    for (int j = 0; j < jsonArray2.length(); j++) {
                                        JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                        videoClassId2 = jsonObject2.getString("VideoClassId");
                                        questionId = jsonObject2.getString("QuestionId");
                                        questionAtDurationInSec = jsonObject2.getString("QuestionAtDurationInSec");

                                        QuestionListModel questionListModel = new QuestionListModel();
                                        questionListModel.setVideoClassId(videoClassId2);
                                        questionListModel.setQuestionId(questionId);
                                        questionListModel.setQuestionAtDurationInSec(questionAtDurationInSec);
                                        questionListModelArrayList.add(questionListModel);
                                    }
                                } else {
                                    responseMsg = jsonData.getString("message_text");
                                }
                                VideoListModel videoListModel = new VideoListModel();
                                videoListModel.setVideoClassId(videoClassId);
                                videoListModel.setVideoClassId(videoClassId);
                                videoListModel.setVideoId(videoId);
                                videoListModel.setVideoName(videoName);
                                videoListModel.setChapterId(chapterId);
                                videoListModel.setChapterName(chapterName);
                                videoListModel.setVideoURL(videoURL);
                                videoListModel.setVideoDurationInSec(videoDurationInSec);
                                videoListModel.setClassId(classId);
                                videoListModel.setTeacherId(teacherId);
                                // These five fields arrive as strings and are converted with
                                // Integer.valueOf; a non-integer value throws
                                // NumberFormatException and is handled like a missing key.
                                videoListModel.setVideoStatusId(Integer.valueOf(videoStatusId));
                                videoListModel.setConveredDurationInSec(Integer.valueOf(converedDurationInSec));
                                videoListModel.setVideoWatch(Integer.valueOf(videoWatch));
                                videoListModel.setVideoStartedOn(Integer.valueOf(videoStartedOn));
                                videoListModel.setVideoCompletedOn(Integer.valueOf(videoCompletedOn));
                                videoListModel.setQuestionList(questionListModelArrayList);
                                videoList.add(videoListModel);
                            }
                        } else {
                            responseMsg = jsonData.getString("message_text");
                            // Posted through mHandler because views cannot be changed from
                            // doInBackground.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerview.setVisibility(View.GONE);
                                    tv_message.setVisibility(View.VISIBLE);
                                    tv_message.setText(responseMsg);
                                    Log.d("JSONStringer", responseMsg);
                                }
                            });
                        }
                    } else {
                        responseMsg = jsonData.getString("message_text");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerview.setVisibility(View.GONE);
                                tv_message.setVisibility(View.VISIBLE);
                                tv_message.setText(responseMsg);
                                Log.d("JSONStringer", responseMsg);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Unlike the server-message branches, this path leaves the list visible.
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText("Please check your internet connection.");
                    }
                });
                Log.e("ServiceHandler", "Json Error ");
            }

            // Returns the shared field, which onPostExecute receives as videoListModels.
            return videoList;
        }

        @Override
        protected void onPostExecute(List<VideoListModel> videoListModels) {
            super.onPostExecute(videoListModels);
            // Hide progress bar after loading
            progressBar.setVisibility(View.GONE);
            try {
                recyclerview.removeAllViews();
                // An empty result changes nothing further here; any message was already posted by
                // doInBackground.
                if (videoListModels.size() > 0) {
                    // keep unwatched videos, limited to the selected chapter unless it is "0"
                    for (int i = 0; i < videoListModels.size(); i++) {
                        // Example: with spchapterId "4", a video with VideoWatch 0 and ChapterId
                        // "4" is kept, while one with VideoWatch 1 or ChapterId "5" is dropped;
                        // with "0", every video with VideoWatch 0 is kept. Kept videos are
                        // appended to the list that onResume or the refresh just replaced.
                        if(spchapterId.equalsIgnoreCase("0")) {
                            if (videoListModels.get(i).getVideoWatch()==0){
                                videoListInprogress.add(videoListModels.get(i));
                            }
                        }
                        else {
                            if (videoListModels.get(i).getVideoWatch()==0&&videoListModels.get(i).getChapterId().equalsIgnoreCase(spchapterId)){
                                videoListInprogress.add(videoListModels.get(i));
                            }
                        }
                    }
                    if(videoListInprogress.size()>0){
                        // FROMFRAG is set to this fragment's name only when at least one video
                        // passes the filter.
                        SPHandler.setSP(Constants.FROMFRAG, "Fragment_InProgress");
                        // Rows appear only through this call, which builds a new adapter over
                        // videoListInprogress filtered by the current search text, so a query
                        // typed during loading still applies.
                        if (adapter != null) {
                            recyclerview.setVisibility(View.VISIBLE);
                            onQueryTextChange(editsearch.getQuery().toString());
                        }
                    }
                    else {
                        // Videos were returned, but none passed the filter.
                        recyclerview.setVisibility(View.GONE);
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText("No video available.\n\r Please check completed section.");
                    }
                }
            } catch (Exception e) {
                // A failure here is only logged; the spinner is already hidden.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing loads when no student id was stored or when the fragment is no longer added.
        if (studentId != null && isAdded()) {
            if (Utils.isConnectedToInternet(activity)) {
                videoListInprogress = new ArrayList<>();
                new getVideoList().execute(studentId,classId);
                // The search box is made visible only on the online path.
                editsearch.setVisibility(View.VISIBLE);
                // The adapter is bound to the still-empty videoListInprogress. It only shows rows
                // after onPostExecute adds to this exact list object and shows it again through
                // onQueryTextChange, filtered by the search text.
                adapter = new YoutubeVideoAdapter(getActivity(), videoListInprogress,classLockedYN);
                recyclerview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText("Please check your internet connection and try again with better connectivity.");
                // Offers a retry through the listener set in onclick, without waiting for the next
                // resume.
                btn_refresh.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds no extra filtering, since the list already follows each text change;
        // false leaves submit handling to the SearchView.
        return false;
    }
}
