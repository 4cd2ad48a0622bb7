/*
 * Loads the signed-in student's class videos from a server and shows only those with a nonzero
 * VideoWatch value, optionally narrowed to one stored chapter, in a searchable list. onResume (or
 * the refresh button after an offline start) resets videoListcompleted, binds an adapter to it and
 * starts getVideoList with the student and class ids read from shared preferences. The task parses
 * the response off the main thread and hands the parsed list to onPostExecute, which appends the
 * watched videos to videoListcompleted and redraws it through onQueryTextChange. Off-thread status
 * messages reach tv_message through mHandler, so onCreateView must have created the handler and
 * views before any load starts.
 */
package com.norvitra.littlestarschool.fragment;

import android.annotation.SuppressLint;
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
import com.norvitra.littlestarschool.adapter.ClassChapterListAdapter;
import com.norvitra.littlestarschool.adapter.YoutubeVideoAdapter;
import com.norvitra.littlestarschool.model.ChapterListModel;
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
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the SearchView listener in initAllViews, so each change of the search text
 * rebuilds the list through onQueryTextChange.
 */
public class Fragment_Completed extends Fragment implements SearchView.OnQueryTextListener{

    /**
     * Inflated once in onCreateView; every view lookup in initAllViews goes through it.
     */
    View rootview;
    /**
     * Set only when the attached context is an Activity, otherwise null; it is the context handed
     * to every connectivity check.
     */
    Activity activity;
    private Button btn_refresh;
    private TextView tv_message,tv_messagechapter;

    private String student_mobile,student_name, classId, spchapterId;
    private RecyclerView recyclerview;
    /**
     * Written by the background task on its worker thread: replaced with a new list at the start
     * of each run and returned as the task result.
     */
    private List<VideoListModel> videoList = new ArrayList<>();
    /**
     * The list the screen shows and the search filters; onResume and refresh replace it, and
     * onPostExecute only appends to it.
     */
    private List<VideoListModel> videoListcompleted = new ArrayList<>();
    /**
     * Defaults to "0" when the no-argument constructor runs and no arguments were set; it is
     * passed unchanged to every YoutubeVideoAdapter built here.
     */
    private String classLockedYN = "0";

    private List<ChapterListModel> chapterList = new ArrayList<>();
    private List<ChapterListModel> chapterListCompleted = new ArrayList<>();
    /**
     * Created in onCreateView on the main thread, so Runnables posted to it from doInBackground
     * run on the main thread, where views may be changed.
     */
    Handler mHandler;
    private ProgressBar progressBar;
    /**
     * These response fields are written on the worker thread; responseMsg is also read later by
     * the Runnables posted to mHandler, so it holds whatever was last assigned when they run.
     */
    private String jsonStr,responseSuccess;
    private JSONObject jsonData;
    private String studentId,responseMsg;
    SearchView editsearch;

    private ClassChapterListAdapter Chapteradapter;
    private  YoutubeVideoAdapter adapter;
    private APIInterface apiInterface;

    // Used when the system recreates the fragment; classLockedYN comes back from the arguments.
    public Fragment_Completed() {
    }

    /**
     * Keeps the value both in the field and in the argument Bundle, so onCreate can restore it
     * when the system recreates the fragment with the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public Fragment_Completed(String classLockedYN) {
        super();
        this.classLockedYN=classLockedYN;
        Bundle arguments = new Bundle();
        arguments.putString("classLockedYN", classLockedYN);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the one-argument constructor set them; without them the field
        // keeps its "0" default.
        if (getArguments() != null)
            classLockedYN = getArguments().getString("classLockedYN");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootview = inflater.inflate(R.layout.fragment_videocompleted, container, false);
        apiInterface = APIClient.createService(APIInterface.class,"","");
        // Fills studentId, classId and spchapterId, which onResume, the refresh button and
        // onPostExecute read later.
        getdatafromSP();
        SPHandler.setApplicationContext(getActivity());
        FontStyle.FontStyle(getActivity());
        // Must exist before onResume can start a load, because the task posts its message updates
        // to this handler; onCreateView runs before onResume.
        mHandler = new Handler();
        initAllViews();
        onclick();
        return rootview;
    }

    /**
     * Binds the views and sets the recycler up as a plain vertical list; nested scrolling is
     * turned off so the list does not scroll separately inside its parent.
     */
    private void initAllViews() {
        recyclerview = rootview.findViewById(R.id.recyclerview);
        tv_message = rootview.findViewById(R.id.tv_message);
        tv_message.setTypeface(FontStyle.getFontLight());
        btn_refresh = rootview.findViewById(R.id.btn_refresh);
        progressBar = rootview.findViewById(R.id.progressbar);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setItemAnimator(new DefaultItemAnimator());

        editsearch = rootview.findViewById(R.id.search);
        editsearch.setOnQueryTextListener(this);

        tv_messagechapter=rootview.findViewById(R.id.tv_messagechapter);
        tv_messagechapter.setTypeface(FontStyle.getFontLight());

    }

    /**
     * A missing student id leaves studentId null, and onResume then loads nothing and shows no
     * message.
     */
    private void getdatafromSP() {
        studentId = SPHandler.getSP(Constants.STUDENT_ID);
        student_mobile = SPHandler.getSP(Constants.STUDENT_MOBILE);
        student_name = SPHandler.getSP(Constants.STUDENT_NAME);
        classId = SPHandler.getSP(Constants.CLASS_ID);
        spchapterId = SPHandler.getSP(Constants.CHAPTER_ID);
    }

    /**
     * The refresh button is shown only by an offline onResume; pressing it retries the same load
     * once the connection is back.
     */
    private void onclick() {
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The Timer thread cannot touch views, so after the 500 ms delay the work is
                // posted back to the main thread. The delay leaves the progress bar visible for a
                // moment before connectivity is checked. The Timer is cancelled once it has fired,
                // which ends its thread.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        timer.cancel();
                        mHandler.post(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                if (Utils.isConnectedToInternet(activity)){
                                    btn_refresh.setVisibility(View.GONE);
                                    // The list is shown through an adapter; an offline onResume made none.
                                    // It is loaded anew, as onResume does, so rows are not added twice.
                                    videoListcompleted = new ArrayList<>();
                                    adapter = new YoutubeVideoAdapter(getActivity(), videoListcompleted, classLockedYN);
                                    recyclerview.setAdapter(adapter);
                                    // The two strings arrive in doInBackground as arg0[0] and
                                    // arg0[1], in this order.
                                    new getVideoList().execute(studentId,classId);
                                }else {
                                    tv_message.setVisibility(View.VISIBLE);
                                    tv_message.setText("Please check your internet connection and try again with better connectivity.");
                                }
                            }
                        });
                    }
                };
                timer.schedule(task, 500);
            }
        });
    }

//    Displays the completed video list after search
    @Override
    public boolean onQueryTextChange(String newText) {
        adapter = new YoutubeVideoAdapter(getActivity(),FilterVideoList(videoListcompleted,newText),classLockedYN);
        recyclerview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return false;
    }

//    filters the completed video list by the search text
    private List<VideoListModel> FilterVideoList(List<VideoListModel> newList,String searchtext){
        List<VideoListModel> filterVideoList = new ArrayList<>();
        if (searchtext.length() == 0) {
            filterVideoList.addAll(newList);
        } else{
            searchtext = searchtext.toString().toLowerCase().trim();
            for (VideoListModel name: newList) {
                if (name.getVideoName().toLowerCase().contains(searchtext)){
                    filterVideoList.add(name);
                }
            }
        }
        return filterVideoList;

    }

    @Override
    public void onResume() {
        super.onResume();
        // A null studentId means no student data was stored, so neither a load nor the offline
        // message happens.
        if(studentId!=null) {
            if (Utils.isConnectedToInternet(activity))
            {
                // A fresh list is made on every resume so results are not doubled, and the adapter
                // below is bound to this same list. onPostExecute fills it later and shows it again
                // through onQueryTextChange, filtered by the search text.
                videoListcompleted = new ArrayList<>();
                // The adapter below is set before the result can arrive, because onPostExecute
                // runs on the main thread only after this method has returned.
                new getVideoList().execute(studentId,classId);
                editsearch.setVisibility(View.VISIBLE);
                adapter = new YoutubeVideoAdapter(getActivity(),videoListcompleted,classLockedYN);
                recyclerview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else {
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText("Please check your internet connection and try again with better connectivity.");
                btn_refresh.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra; filtering already happens on each text change.
        return false;
    }

//  to get the youtube video list for the selected class
    private class getVideoList extends AsyncTask<String, Void, List<VideoListModel>> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress bar can be changed
            // here directly.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<VideoListModel> doInBackground(final String... arg0) {
            // Starting each run with an empty list means a failed or non-1000 response returns no
            // items instead of the previous run's.
            videoList = new ArrayList<>();
            try {

                ServiceHandler sh = new ServiceHandler();
                String sturl = arg0[0];
                String classid = arg0[1];
                // The ids are sent as form fields in a POST body; a null jsonStr skips parsing
                // entirely and returns the empty list.
                RequestBody bodyRequest = new FormBody.Builder()
                        .add("StudentId",sturl)
                        .add("ClassId",classid)
                        .build();
                jsonStr = sh.makeServiceCall("https://api.example/apiV5/studentclassvideos", ServiceHandler.POST, bodyRequest);
                Log.d("Response: ", "> " + jsonStr);
                if (jsonStr != null){
                    jsonData = new JSONObject(jsonStr);
                    // The code is read as an int and turned into text for the "1000" comparison; a
                    // missing or non-numeric message_code throws and is caught below.
                    responseSuccess = String.valueOf(jsonData.getInt("message_code"));
                    Log.d("isSuccess",responseSuccess+"");

                    if (responseSuccess.equals("1000")){
                        // message_text holds an array of videos when there is data, or something
                        // else, shown as the message text, when there is none.
                        if (jsonData.get("message_text") instanceof JSONArray){
                            videoList = new ArrayList<VideoListModel>();
                            JSONArray itemJSONArray = jsonData.getJSONArray("message_text");
                            // If any item fails to parse, the loop stops at the catch below and
                            // the items added before it are still returned.
                            for (int i = 0; i < itemJSONArray.length(); i++) {
                                JSONObject itemJSONObject = itemJSONArray.getJSONObject(i);
                                // getString throws a JSONException for a missing key, so every
                                // item must carry all of these fields.
                                String VideoClassIdResponse = itemJSONObject.getString("VideoClassId");
                                String VideoIdResponse = itemJSONObject.getString("VideoId");
                                String VideoNameResponse = itemJSONObject.getString("VideoName");
                                String ChapterIdResponse = itemJSONObject.getString("ChapterId");
                                String ChapterNameResponse = itemJSONObject.getString("ChapterName");
                                String VideoURLResponse = itemJSONObject.getString("VideoURL");
                                String VideoDurationInSecResponse = itemJSONObject.getString("VideoDurationInSec");
                                String ClassIdResponse = itemJSONObject.getString("ClassId");
                                String TeacherIdResponse = itemJSONObject.getString("TeacherId");
                                String VideoStatusIdResponse = itemJSONObject.getString("VideoStatusId");
                                String ConveredDurationInSecResponse = itemJSONObject.getString("ConveredDurationInSec");
                                String VideoWatchResponse = itemJSONObject.getString("VideoWatch");
                                String VideoStartedOnResponse = itemJSONObject.getString("VideoStartedOn");
                                String VideoCompletedOnResponse = itemJSONObject.getString("VideoCompletedOn");

                                // Questions are parsed only when this value is a JSON array;
                                // otherwise the video gets an empty question list.
                                Object checkQuestion = itemJSONObject.get("Questions");
                                ArrayList<QuestionListModel> getQuestionlist = new ArrayList<>();
                                if (checkQuestion instanceof JSONArray){
                                    JSONArray questionJsonArray = itemJSONObject.getJSONArray("Questions");
                                    for (int j = 0; j < questionJsonArray.length(); j++) {
                                        JSONObject questionJsonObject = questionJsonArray.getJSONObject(j);
                                        String VideoClassIdResponse1 = questionJsonObject.getString("VideoClassId");
                                        String QuestionIdResponse = questionJsonObject.getString("QuestionId");
                                        String QuestionAtDurationInSecResponse = questionJsonObject.getString("QuestionAtDurationInSec");

                                        QuestionListModel questionListModel = new QuestionListModel();
                                        questionListModel.setVideoClassId(VideoClassIdResponse1);
                                        questionListModel.setQuestionId(QuestionIdResponse);
                                        questionListModel.setQuestionAtDurationInSec(QuestionAtDurationInSecResponse);
                                        getQuestionlist.add(questionListModel);
                                    }
                                }else {
                                    responseMsg= jsonData.getString("message_text");
                                }

                                VideoListModel videoListModel = new VideoListModel();
                                videoListModel.setVideoClassId(VideoClassIdResponse);
                                videoListModel.setVideoClassId(VideoClassIdResponse);
                                videoListModel.setVideoId(VideoIdResponse);
                                videoListModel.setVideoName(VideoNameResponse);
                                videoListModel.setChapterId(ChapterIdResponse);
                                videoListModel.setChapterName(ChapterNameResponse);
                                videoListModel.setVideoURL(VideoURLResponse);
                                videoListModel.setVideoDurationInSec(VideoDurationInSecResponse);
                                videoListModel.setClassId(ClassIdResponse);
                                videoListModel.setTeacherId(TeacherIdResponse);
                                // Integer.valueOf throws NumberFormatException on non-numeric
                                // text, which the outer catch turns into an on-screen error.
                                videoListModel.setVideoStatusId(Integer.valueOf(VideoStatusIdResponse));
                                videoListModel.setConveredDurationInSec(Integer.valueOf(ConveredDurationInSecResponse));
                                // onPostExecute treats any nonzero VideoWatch as a watched video.
                                videoListModel.setVideoWatch(Integer.valueOf(VideoWatchResponse));
                                videoListModel.setVideoStartedOn(Integer.valueOf(VideoStartedOnResponse));
                                videoListModel.setVideoCompletedOn(Integer.valueOf(VideoCompletedOnResponse));
                                videoListModel.setQuestionList(getQuestionlist);
                                videoList.add(videoListModel);
                            }
                        }else {
                            responseMsg= jsonData.getString("message_text");
                            // doInBackground runs off the main thread, so the message is shown
                            // through mHandler rather than set directly.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    tv_message.setVisibility(View.VISIBLE);
                                    tv_message.setText(responseMsg);
                                    Log.d("JSONStringer", responseMsg);
                                }
                            });
                            Log.d("JSONStringer", responseMsg);
                        }
                    }else {
                        responseMsg= jsonData.getString("message_text");
                        mHandler.post(new Runnable() {
                            public void run() {
                                tv_message.setVisibility(View.VISIBLE);
                                // For any code other than 1000 a fixed message is shown; the
                                // server text is only logged.
                                tv_message.setText("You haven't watched any video completely yet.");
                                Log.d("JSONStringer", responseMsg);
                            }
                        });
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    public void run() {
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText(e.toString());
                    }
                });
                Log.e("ServiceHandler", "Json Error ");
            }
            // Returns the videoList field. If the request fails, the body is null, or the code is
            // not 1000, this is the empty list the load started with.
            return videoList;
        }

        /**
         * Runs on the main thread with the list doInBackground returned, so it can fill
         * videoListcompleted and change views.
         */
        @Override protected void onPostExecute(List<VideoListModel> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            try {
                recyclerview.removeAllViews();
                // An empty result changes nothing here; whatever message doInBackground posted
                // stays on screen.
                if (result.size() > 0){
                    for (int i = 0; i < result.size(); i++) {
                        // A stored chapter id of "0" keeps every watched video; any other id also
                        // requires a case-insensitive ChapterId match. With spchapterId "12", a
                        // video with VideoWatch 1 and ChapterId "12" is kept, while one with
                        // VideoWatch 0 or ChapterId "7" is dropped.
                        if(spchapterId.equalsIgnoreCase("0")) {
                            if (result.get(i).getVideoWatch() != 0) {
                                // Appends to the list created in onResume or by the refresh
                                // button, so only this load's videos are shown.
                                videoListcompleted.add(result.get(i));
                            }
                        }else {
                            if(result.get(i).getVideoWatch() !=0){
                                if(result.get(i).getChapterId().equalsIgnoreCase(spchapterId)){
                                    videoListcompleted.add(result.get(i));
                                }
                            }
                        }
                    }
                    if (videoListcompleted.size()>0){
                        // The fragment's name is saved under FROMFRAG whenever at least one
                        // watched video is shown.
                        SPHandler.setSP(Constants.FROMFRAG,"Fragment_Completed");
                        // The list is shown again through onQueryTextChange, filtered by the text
                        // in the search box, which may have been typed while it loaded.
                        if (adapter!=null){
                            tv_message.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            onQueryTextChange(editsearch.getQuery().toString());
                        }
                    }else {
                        // All loaded videos were unwatched or from another chapter, so the list is
                        // hidden and the message shown instead.
                        recyclerview.setVisibility(View.GONE);
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText("You haven't watched any video completely yet.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
