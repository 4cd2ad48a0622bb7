/*
 * Shows one in-video quiz question in a WebView, lets the student pick answers through a
 * JavaScript bridge, submits them, and then returns to the video player. onCreate reads stored
 * student data and intent extras, builds the views, and fetches the question on a background task.
 * That task's result is rendered as generated HTML. Clicks in the page call JsHandler, which
 * records the choice on the first question in questionlist and enables Submit. Submit checks the
 * student's account status, then posts each selected answer and updates the video status. Rewatch,
 * skip, back and continue all report a duration or status to the server, and a 1000 message code
 * reopens the player for the same videoClassId.
 */
package com.norvitra.littlestarschool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norvitra.littlestarschool.NetworkOperation.APIClient;
import com.norvitra.littlestarschool.NetworkOperation.APIInterface;
import com.norvitra.littlestarschool.R;
import com.norvitra.littlestarschool.model.AnswerModel;
import com.norvitra.littlestarschool.model.AssignMentQuestionModel;
import com.norvitra.littlestarschool.model.VideoStatusResponceModel;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.SPHandler;
import com.norvitra.littlestarschool.utilities.ServiceHandler;
import com.norvitra.littlestarschool.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {
    private String className, currentQueIndex;
    private String studentId;
    /**
     * Seconds read from the intent. Rewatch and the rewatch dialog send this value plus one to the
     * server, so 45 is sent as "46".
     */
    private int lastQuestionDuration;
    private String questionId;
    private String videoClassId;
    /**
     * A value of "0" means the question is still open: Submit, the skip dialog and loading of
     * answer.js all depend on it. Any other non-null value turns Save into Continue. It must not
     * be null, because equalsIgnoreCase is called on it in onClick, onBackPressed and
     * showQueonWebView.
     */
    private String videoWatch;
    private int TotalNoOfQue;
    private int currentQue;
    /**
     * Seconds of video watched. Skip, Save, Continue and back all report this value plus one, so
     * 30 is sent as "31".
     */
    private int videoSeenFor;
    private String videoName;
    private TextView tv_videoTitle, tv_queCount, tv_videoSeen;
    private Button btn_rewatch, btn_skip, btn_save;
    private WebView webView;
    /**
     * Replaced by getQuesionByID whenever the server returns a question array. JsHandler and
     * checkLoginStatusTask only read index 0, so both need at least one question loaded.
     */
    private List<AssignMentQuestionModel> questionlist = new ArrayList<>();
    int onSavebuttonClick;
    private JsHandler _jsHandler;
    private JSONObject jsonData;
    private String jsonStr;
    private String responseSuccess;
    private String responseMsg;
    /**
     * "1" gives a single-choice radio layout and single-selection bookkeeping; any other value
     * gives checkboxes.
     */
    private String questionType;
    String userAnswer = "", student_mobile;
    /**
     * Save sets this to 1, and rewatch and skip reset it to 0. updateViewstatus opens the player
     * only when it is not 1, so the status update sent after Submit keeps the student on this
     * screen.
     */
    int fromonclick = 0;
    /**
     * isEnabled gates Submit and is set by JsHandler. skipisEnabled is never read here.
     */
    private Boolean isEnabled = false, skipisEnabled = true;
    private String questionText;
    private Handler mviewHandler = null;
    /**
     * Set to 1 by onPostExecute when any answer already carries a selection other than "0". Once
     * set, options render disabled and coloured, and rewatch skips its confirmation dialog.
     */
    private int QuestonAnsweredYN = 0;
    /**
     * Net count of bridge callbacks: +1 for any answer id other than "0", -1 for "0". Submit is
     * enabled only while it is above zero, so selecting ids "12" and "14" and then sending "0"
     * leaves 1.
     */
    int checkbox_count = 0;
    int apiSuccessCount = 0;
    String DeviceIMEI;
    APIInterface apiInterface;
    /**
     * Setup order matters. Shared-preference values are read before initAllViews uses className,
     * and intent extras are read before setDataOnview. The WebView is configured before the
     * question task renders into it. mviewHandler is created on the main thread before any page
     * exists to call JsHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        SPHandler.setApplicationContext(this);
        // FLAG_SECURE blocks screenshots and display on non-secure screens for this window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Retrofit service used by updateViewstatus and updateVideoDuration.
        apiInterface = APIClient.createService(APIInterface.class,"","");
        FontStyle.FontStyle(this);
        getdatafromSP();
        initAllViews();
        getDataFromIntent();
        setDataOnview();
        showWebView();
        onClick();
        mviewHandler = new Handler();
        if (Utils.isConnectedToInternet(this)) {
            // The question is fetched only when online; otherwise the WebView stays empty.
            new getQuesionByID().execute(studentId, videoClassId, questionId);
            // For an already-watched video, the buttons switch to Continue mode right away rather
            // than waiting for the fetched answers.
            if (videoWatch != null && !videoWatch.equalsIgnoreCase("0")) {
                btn_save.setText("Continue");
                btn_save.setBackgroundResource(R.drawable.button_selected);
                btn_skip.setVisibility(View.GONE);
            }
        }
    }

    private void onClick() {
        btn_rewatch.setOnClickListener(this);
        btn_skip.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    /**
     * The literal string "null" is treated like a missing title. The counter line reads, for
     * example, "Question :  2/5" for currentQue 2 of 5.
     */
    private void setDataOnview() {
        if (videoName != null && !videoName.equalsIgnoreCase("null")) {
            tv_videoTitle.setText(videoName);
        }
        tv_queCount.setText("Question :  " + currentQue + "/" + TotalNoOfQue);
        tv_videoSeen.setText("Seen : " + videoSeenFor + " sec");
    }

    /**
     * Missing int extras default to 0, so an absent videoSeenFor is reported later as "1".
     */
    private void getDataFromIntent() {
        Intent i = getIntent();
        questionId = i.getStringExtra("questionId");
        videoClassId = i.getStringExtra("videoClassId");
        videoWatch = i.getStringExtra("videoWatch");
        TotalNoOfQue = i.getIntExtra("TotalNoOfQue", 0);
        currentQue = i.getIntExtra("currentQue", 0);
        videoSeenFor = i.getIntExtra("videoSeenFor", 0);
        videoName = i.getStringExtra("videoName");
        lastQuestionDuration = i.getIntExtra("lastQuestionDuration", 0);
    }

    /**
     * Builds the question page as HTML. Each answer becomes a labelled row lettered (A), (B) and
     * so on, holding a radio or checkbox input whose id is the answer id. The heading uses the
     * questionText field filled by the background task. The page is then loaded into the WebView
     * and made visible.
     */
    private void showQueonWebView(String question, List<AnswerModel> answerList) {
        String queType;
        String optionTable = "";
        String disabledclass = "", styletocolor = "", ischecked = "";
        // Incremented once per answer, so four answers are lettered A through D.
        char option = 'A';
        int textSize = 24;
        if (questionType.equalsIgnoreCase("1")) {
            queType = "radio";
        } else {
            queType = "checkbox";
        }

        for (int i = 0; i < answerList.size(); i++) {
            // An unanswered question gets black, enabled options, which is what lets the click
            // handlers below be attached.
            if (QuestonAnsweredYN == 0) {
                styletocolor = " style=\"color:#000000;\" ";
                disabledclass = "";
            } else {
                // In review mode the disabled attribute plus a blur-on-click is placed on both the
                // label and the input.
                disabledclass = " disabled onClick=\"document.getElementById('" + answerList.get(i).getAnswerId() + "').blur();\"";
                // Green wins over red: a correct answer the student picked shows green, a wrong
                // pick shows red, and the rest stay black.
                if (answerList.get(i).getIsRightAsnwer().equalsIgnoreCase("1")) {
                    styletocolor = " style=\"color:#00FF00;\" ";
                } else if (answerList.get(i).getSelected_anwser().equalsIgnoreCase(answerList.get(i).getAnswerId())) {
                    styletocolor = " style=\"color:#FF0000;\" ";
                } else {
                    styletocolor = " style=\"color:#000000;\" ";
                }
            }
            // An option is pre-checked when its stored selection equals its own id, which is the
            // value saveAnswerToDB writes back.
            if (answerList.get(i).getSelected_anwser().equalsIgnoreCase(answerList.get(i).getAnswerId())) {
                ischecked = " checked=\"checked\" ";
            } else
                ischecked = "";

            optionTable += "<tr><td> <label " + styletocolor + " class=\"container\" " + disabledclass + ">(" + option + ")&nbsp;" + answerList.get(i).getAnswerText();
            optionTable += " <input type=\"" + queType + "\"" + ischecked + " " + disabledclass + " id='" + answerList.get(i).getAnswerId() + "'";
            // Handlers are added only when the option is not disabled. Each handler receives the
            // element, the option count and the answer id, for example
            // Radio_Selected(this,4,'12').
            if (disabledclass.equalsIgnoreCase("")) {
                if (questionType.equalsIgnoreCase("1")) {
                    optionTable += " onClick=\"Radio_Selected(this," + String.valueOf(answerList.size()) + ",'" + answerList.get(i).getAnswerId() + "');\"";
                } else {
                    optionTable += " onClick=\"Checkbox_Selected(this," + String.valueOf(answerList.size()) + ",'" + answerList.get(i).getAnswerId() + "');\"";
                }
            }

            optionTable += "/>";
            optionTable += " <span class=\"checkmark\"></span> </label> </td> </tr> ";
            // Feedback text is shown only under checked options.
            if (!ischecked.equalsIgnoreCase(""))
                optionTable += "<tr><td>" + answerList.get(i).getFeedbackText() + "</td></tr>";
            optionTable += "<tr><td><br/><td></tr>";
            option++;
        }

        String data = "<table style=\"width:100%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">" +
                "<tr><td colspan=\"2\"> <p style=\"font-size:1.5em;font-weight:bold;\">" + questionText + " </p></br/> </td></tr>  </table> " +
                "<table style=\"width:100%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\"> " + optionTable + " </table>";

        Log.e("HTML:", data);

        String fontface = "<head> <title></title></head>";
        if (questionType.equalsIgnoreCase("1")) {
            fontface += "<link rel='stylesheet' type='text/css' href='file:///android_asset/htmlsupport/radio_answer.css'/>";
        } else {
            fontface += "<link rel='stylesheet' type='text/css' href='file:///android_asset/htmlsupport/checkbox_answer.css'/>";
        }
        // answer.js, which the inline handlers call, is loaded only while the question is open;
        // review pages carry no handlers.
        if (videoWatch.equalsIgnoreCase("0"))
            fontface += "<script type='text/javascript' src='file:///android_asset/htmlsupport/answer.js'>  </script> ";
        fontface += "<body style=\"background-color:#FFFFFF;font-size:" + textSize + "px\">  <span id='math'>";

        data = fontface + data + " </span> </body></html>";
        Log.d("data", data);
        // Relative URLs in the HTML would resolve against the external storage directory. The
        // stylesheet and script use absolute android_asset URLs instead.
        webView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory().getAbsolutePath().toString(), data, "text/html", "utf-8", "");
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Enables JavaScript, DOM storage and file access, and exposes JsHandler to page script under
     * the name "JsHandler". Zoom controls are switched on and then off, and the later call wins.
     */
    @SuppressLint("JavascriptInterface")
    private void showWebView() {

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheMaxSize(8 * 1024);
        webView.getSettings().setAppCacheEnabled(true);
        _jsHandler = new JsHandler(this, webView);
        webView.addJavascriptInterface(_jsHandler, "JsHandler");
        webView.getSettings().setUseWideViewPort(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);

            }
        });
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached content is used whenever present, even if stale, before going to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.requestFocus(View.FOCUS_DOWN);

    }

    /**
     * Reads the student id, class name, device id and mobile number saved earlier. The device id
     * and mobile number are sent by checkLoginStatusTask.
     */
    private void getdatafromSP() {
        studentId = SPHandler.getSP(Constants.STUDENT_ID);
        className = SPHandler.getSP(Constants.CLASS_NAME);
        currentQueIndex = SPHandler.getSP(Constants.currentQue);
        DeviceIMEI=SPHandler.getSP(Constants.DeviceIMEI);
        student_mobile=SPHandler.getSP(Constants.STUDENT_MOBILE);
    }

    /**
     * Must run after getdatafromSP, because the title uses className. showWebView looks up webView
     * again and configures it.
     */
    private void initAllViews() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(FontStyle.getFontRegular());
        if (className != null)
            tv_title.setText(className);
        webView = findViewById(R.id.webView);
        tv_videoTitle = findViewById(R.id.tv_videotitle);
        tv_queCount = findViewById(R.id.tv_questionno);
        tv_videoSeen = findViewById(R.id.tv_timecovered);
        btn_rewatch = findViewById(R.id.btn_rewatch);
        btn_skip = findViewById(R.id.btn_skip);
        btn_save = findViewById(R.id.btn_save);

        tv_videoTitle.setTypeface(FontStyle.getFontRegular());
        btn_rewatch.setTypeface(FontStyle.getFontRegular());
        btn_skip.setTypeface(FontStyle.getFontRegular());
        btn_save.setTypeface(FontStyle.getFontRegular());
        tv_queCount.setTypeface(FontStyle.getFontLight());
        tv_videoSeen.setTypeface(FontStyle.getFontLight());

    }

    /**
     * Every button first checks connectivity and shows a retry message when offline. Before that,
     * each one stores a resume duration in shared preferences: lastQuestionDuration for rewatch,
     * and videoSeenFor + 1 for skip and save.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_rewatch:
                fromonclick = 0;
                SPHandler.setSP(Constants.lastQuestionDuration, String.valueOf(lastQuestionDuration));
                if (Utils.isConnectedToInternet(this)) {
                    // For an open, unanswered question, rewatch asks for confirmation, and the
                    // dialog sends status "2". Otherwise it reports lastQuestionDuration + 1 as
                    // the duration and returns to the player on success.
                    if (videoWatch.equalsIgnoreCase("0")) {
                        if (QuestonAnsweredYN == 0)
                            showDialogForRewatchVideo("If back from question you need to rewatch the video and come again to answer this question. Would you like to do that?");
                        else
                            updateVideoDuration("1", String.valueOf((lastQuestionDuration + 1)));
                    } else {
                        Utils.isConnectedToInternet(this);
                        updateVideoDuration("1", String.valueOf((lastQuestionDuration + 1)));
                        Log.d("lastQuestionDuration", String.valueOf((lastQuestionDuration + 1)));
                    }
                } else {
                    Utils.showDialog(this, "Please check your internet connection and try again with better connectivity.", false, false);
                }
                break;
            case R.id.btn_skip:
                fromonclick = 0;
                SPHandler.setSP(Constants.lastQuestionDuration, String.valueOf((videoSeenFor + 1)));
                if (Utils.isConnectedToInternet(this)) {
                    // Skip does nothing unless the question is open; in other cases the button is
                    // already hidden.
                    if (videoWatch.equalsIgnoreCase("0"))
                        showDialogSkip();
                } else {
                    Utils.showDialog(this, "Please check your internet connection and try again with better connectivity.", false, false);
                }
                break;
            case R.id.btn_save:
                SPHandler.setSP(Constants.lastQuestionDuration, String.valueOf((videoSeenFor + 1)));
                fromonclick = 1;
                if (Utils.isConnectedToInternet(this)) {
                    // When the label is "Submit", the status check runs only if an answer is
                    // selected. Any other label, such as Continue, reports videoSeenFor + 1 and
                    // returns to the player on success.
                    if (videoWatch.equalsIgnoreCase("0")) {
                        if (btn_save.getText().toString().equalsIgnoreCase("Submit")) {
                            if (isEnabled == true)
                                new checkLoginStatusTask().execute();
                        } else
                            updateVideoDuration("1", String.valueOf((videoSeenFor + 1)));
                    } else
                        updateVideoDuration("1", String.valueOf((videoSeenFor + 1)));
                } else {
                    Utils.showDialog(this, "Please check your internet connection and try again with better connectivity.", false, false);
                }
                break;
        }
    }

    /**
     * super is not called, so back never closes the screen directly. It either opens the rewatch
     * dialog for an open question or reports the duration, and the success callback finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (videoWatch.equalsIgnoreCase("0"))
            showDialogForRewatchVideo("Rewatch the video and come again to answer this question. Would you like to do that?");
        else {
            Utils.isConnectedToInternet(this);
            updateVideoDuration("1", String.valueOf((videoSeenFor + 1)));
            Log.d("videoSeenFor", String.valueOf((videoSeenFor + 1)));
        }
    }

    /**
     * Posts the video status and duration. On message code 1000 with Source "1", it opens the
     * player only when fromonclick is not 1. Because onBackPressed leaves fromonclick unchanged, a
     * back confirmation after Save does not navigate.
     */
    private void updateViewstatus(final String Source, final String videoStatus, final String currentduration) {
        retrofit2.Call<VideoStatusResponceModel> call = apiInterface.updateVideoStatus(studentId,videoStatus,videoClassId,currentduration);
        call.enqueue(new Callback<VideoStatusResponceModel>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<VideoStatusResponceModel> call, @NonNull Response<VideoStatusResponceModel> response) {
                VideoStatusResponceModel statusResponseModel = response.body();
                if (statusResponseModel != null && statusResponseModel.getMessageCode().equals(1000)) {
                    if (Source.equalsIgnoreCase("1")) {
                        if (fromonclick != 1) {
                            Intent i = new Intent(TestActivity.this, CustomPlayerControlActivity.class);
                            i.putExtra("videoClassId", videoClassId);
                            // These flags plus finish() replace this screen with the player, so
                            // back from the player does not return here.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }
                    }
                    Log.d("responce", statusResponseModel.getMessage_text());
                }
                else if (statusResponseModel != null)
                    Log.d("responce", statusResponseModel.getMessage_text());
            }

            // A failure with a null message is neither shown nor logged. The dialog is skipped
            // once the activity is finishing.
            @Override
            public void onFailure(@NonNull retrofit2.Call<VideoStatusResponceModel> call, @NonNull final Throwable t) {
                try {
                    if (t.getMessage() != null) {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Utils.showDialog(TestActivity.this, t.getMessage(), false, false);
                                }
                            });
                        }
                        Log.d("responce", t.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same success handling as updateViewstatus, except that Source "1" always opens the player
     * regardless of fromonclick.
     */
    private void updateVideoDuration(final String Source, String duration) {
        Call<VideoStatusResponceModel> call = apiInterface.updateVideoDuration(studentId,videoClassId,duration);
        call.enqueue(new Callback<VideoStatusResponceModel>() {
            @Override
            public void onResponse(@NonNull Call<VideoStatusResponceModel> call, @NonNull Response<VideoStatusResponceModel> response) {
                VideoStatusResponceModel statusResponseModel = response.body();
                if (statusResponseModel != null && statusResponseModel.getMessageCode().equals(1000)) {
                    if (Source.equalsIgnoreCase("1")) {
                        Intent i = new Intent(TestActivity.this, CustomPlayerControlActivity.class);
                        i.putExtra("videoClassId", videoClassId);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    }
                    Log.d("responce", statusResponseModel.getMessage_text());
                }else if (statusResponseModel != null)
                    Log.d("responce", statusResponseModel.getMessage_text());
            }

            @Override
            public void onFailure(@NonNull Call<VideoStatusResponceModel> call, @NonNull final Throwable t) {
                try {
                    if (t.getMessage() != null) {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Utils.showDialog(TestActivity.this, t.getMessage(), false, false);
                                }
                            });
                        }
                        Log.d("responce", t.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Posts StudentId, VideoClassId and QuestionId from the execute arguments and parses the reply
     * into questionlist. It writes the shared fields jsonStr, jsonData, questionText and
     * questionType from the background thread; with several questions, the last one's text and
     * type remain.
     */
    private class getQuesionByID extends AsyncTask<String, Void, List<AssignMentQuestionModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AssignMentQuestionModel> doInBackground(String... urls) {
            try {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                String studentId = urls[0];
                String videoClassId = urls[1];
                String QuestionId = urls[2];

                FormBody formBody = new FormBody.Builder()
                        .add("StudentId", studentId)
                        .add("VideoClassId", videoClassId)
                        .add("QuestionId", QuestionId)
                        .build();
                // A null reply skips parsing, and the current questionlist is returned unchanged.
                jsonStr = sh.makeServiceCall("https://www.school-api.example/apiV5/studentquestionstatus", ServiceHandler.POST, formBody);

                Log.d("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    jsonData = new JSONObject(jsonStr);
                    responseSuccess = String.valueOf(jsonData.getInt("message_code"));
                    Log.d("isSuccess", "" + responseSuccess);
                    if (responseSuccess.equals("1000")) {
                        // The list is rebuilt only when message_text is an array. A string
                        // message_text under code 1000 only logs responseMsg.
                        if (jsonData.get("message_text") instanceof JSONArray) {
                            questionlist = new ArrayList<>();
                            JSONArray questionObject = jsonData.getJSONArray("message_text");
                            for (int i = 0; i < questionObject.length(); i++) {
                                JSONObject jsonObj = questionObject.getJSONObject(i);
                                String questionId = jsonObj.getString("QuestionId");
                                String questionVideoClassId = jsonObj.getString("VideoClassId");
                                String QuestionAtDurationInSec = jsonObj.getString("QuestionAtDurationInSec");
                                questionText = jsonObj.getString("QuestionText");
                                questionType = jsonObj.getString("QuestionType");
                                String IsDeleted = jsonObj.getString("IsDeleted");

                                // When Answers is not an array, the question keeps an empty answer
                                // list and responseMsg takes the top-level message_text.
                                Object objectAnswer = jsonObj.get("Answers");
                                ArrayList<AnswerModel> multiplesAnswers = new ArrayList<AnswerModel>();
                                if (objectAnswer instanceof JSONArray) {
                                    JSONArray answerArray = jsonObj.getJSONArray("Answers");
                                    for (int j = 0; j < answerArray.length(); j++) {
                                        JSONObject jsonAnswers = answerArray.getJSONObject(j);
                                        String AnswerId = jsonAnswers.getString("AnswerId");
                                        String answerQuestionId = jsonAnswers.getString("QuestionId");
                                        String AnswerText = jsonAnswers.getString("AnswerText");
                                        String FeedbackText = jsonAnswers.getString("FeedbackText");
                                        String IsRightAsnwer = jsonAnswers.getString("IsRightAsnwer");
                                        String AnswerOrder = jsonAnswers.getString("AnswerOrder");
                                        String StudentAnswer = jsonAnswers.getString("StudentAnswer");
                                        String AnswerText1="";
                                        // Strips one leading "<p>" and any "</p>\r\n" from the
                                        // answer text, so "<p>Red</p>\r\n" becomes "Red". Text
                                        // without a leading "<p>" is kept as sent.
                                        if(AnswerText.startsWith("<p>")){
                                            String answerText= AnswerText.replaceFirst("<p>","");
                                            if(answerText.endsWith("</p>\r\n"))
                                                AnswerText1= answerText.replace("</p>\r\n","");
                                            else
                                                AnswerText1= answerText;
                                        }else
                                            AnswerText1=AnswerText;

                                        // StudentAnswer is passed to the model. The rest of the
                                        // class compares getSelected_anwser() with answer ids and
                                        // treats "0" as no selection.
                                        AnswerModel answerModel = new AnswerModel(AnswerId, answerQuestionId, AnswerText1, FeedbackText, IsRightAsnwer, AnswerOrder, StudentAnswer);
                                        multiplesAnswers.add(answerModel);
                                    }

                                } else {
                                    responseMsg = jsonData.getString("message_text");
                                }
                                AssignMentQuestionModel model = new AssignMentQuestionModel(questionId, questionVideoClassId, QuestionAtDurationInSec, questionText, questionType, IsDeleted);
                                model.setAnswerList(multiplesAnswers);

                                questionlist.add(model);
                            }
                        } else {
                            Log.d("JSONStringer", responseMsg);
                        }
                    } else {
                        responseMsg = jsonData.getString("message_text");
                        Log.d("JSONStringer", responseMsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ServiceHandler", "Json Error ");
            }
            // Returns the field, so a parse error partway through returns the questions added so
            // far, or the previous list if the new one was never created.
            return questionlist;
        }

        /**
         * Runs on the main thread. For each question it resets QuestonAnsweredYN and sets it to 1
         * as soon as one answer has a selection other than "0", switching the buttons to Continue.
         * Each render replaces the page, so only the last question stays visible.
         */
        @Override
        protected void onPostExecute(List<AssignMentQuestionModel> questions) {
            super.onPostExecute(questions);
            try {
                if (questions.size() > 0) {
                    for (int i = 0; i < questions.size(); i++) {
                        String questionText = questions.get(i).getQuestionText();
                        List<AnswerModel> answerList = questions.get(i).getAnswerList();
                        QuestonAnsweredYN = 0;
                        for (int j = 0; j < answerList.size(); j++) {
                            if (answerList.get(j).getSelected_anwser().equalsIgnoreCase("0")) {

                            } else {
                                btn_save.setText("Continue");
                                btn_save.setBackgroundResource(R.drawable.button_selected);
                                btn_skip.setVisibility(View.GONE);
                                QuestonAnsweredYN = 1;
                                break;
                            }
                        }
                        showQueonWebView(questionText, questions.get(i).getAnswerList());
                    }
                }
            } catch (Exception e) {
                // Any exception while rendering, such as a null selection value, is logged and
                // leaves the page as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Bridge object that page script calls when an option is clicked.
     */
    class JsHandler {
        String TAG = "JsHandler";
        WebView webView;

        Activity activity;

        public JsHandler(Activity activity, WebView cwebView) {
            this.activity = activity;
            this.webView = cwebView;
        }

        public void jsFnCall(String mresult) {
            saveAnswerToDB(mresult);
        }

        /**
         * Called from page script on a WebView background thread, which is why the button update
         * is posted to mviewHandler. It writes the received id into the matching answer of
         * question 0. For radio questions it clears every other answer's selection, and for
         * checkboxes it leaves the other selections as they are.
         */
        @JavascriptInterface
        public void saveAnswerToDB(final String answer) {
            Log.d("userAnswer", answer);
            userAnswer = answer;

            List<AnswerModel> answerList = questionlist.get(0).getAnswerList();
            for (int i = 0; i < answerList.size(); i++) {
                if (answerList.get(i).getAnswerId().equalsIgnoreCase(userAnswer)) {
                    questionlist.get(0).getAnswerList().get(i).setSelected_anwser(userAnswer);
                } else {
                    if (questionType.equalsIgnoreCase("1"))
                        questionlist.get(0).getAnswerList().get(i).setSelected_anwser("");
                }
            }
                // Any id other than "0" counts as a selection and "0" as a removal. For example,
                // ids "12" then "0" bring the count back to 0 and disable Submit.
                if (!userAnswer.equalsIgnoreCase("0")) {
                    checkbox_count++;
                } else {
                    checkbox_count--;
                }
                mviewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a "Submit" label is restyled. In Continue mode, clicks change
                        // neither the button nor isEnabled.
                        if (btn_save.getText().toString().equalsIgnoreCase("Submit")) {
                            btn_save.setBackgroundResource(R.drawable.button_default);
                            isEnabled = false;
                            if (checkbox_count > 0) {
                                btn_save.setBackgroundResource(R.drawable.button_selected);
                                isEnabled = true;
                            } else {
                                btn_save.setBackgroundResource(R.drawable.button_default);
                                isEnabled = false;
                            }
                        }
                    }
                });

        }
    }

    /**
     * "Yes" posts answer id "0" for this question, then sends status "2" with videoSeenFor + 1.
     * Skip reset fromonclick to 0, so success opens the player.
     */
    private void showDialogSkip() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialogBuilder.setMessage("No problem, You can answer this question later if you want, but do attempt it. Are you sure you want to skip it now?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (Utils.isConnectedToInternet(TestActivity.this)) {
                    new UpdateAnswerStatus().execute(studentId, videoClassId, questionId, "0");
                    updateViewstatus("1", "2", String.valueOf((videoSeenFor + 1)));
                }
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        alertDialog.show();
    }

    /**
     * "OK" switches to Continue and fetches the question again, so the page shows the graded,
     * disabled view. AsyncTask.execute runs tasks one at a time in order, so this fetch starts
     * after the answer posts queued before it.
     */
    private void showDialogAnswerSave() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialogBuilder.setMessage("Your answer is updated.");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                btn_save.setText("Continue");
                btn_skip.setVisibility(View.GONE);
                new getQuesionByID().execute(studentId, videoClassId, questionId);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts one AnswerId for this student, video class and question. The reply is only parsed and
     * logged, and a malformed reply is shown in a dialog.
     */
    private class UpdateAnswerStatus extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                String studentId = params[0];
                String videoClassId = params[1];
                String QuestionId = params[2];
                String answerId = params[3];

                FormBody formBody = new FormBody.Builder()
                        .add("StudentId", studentId)
                        .add("VideoClassId", videoClassId)
                        .add("QuestionId", QuestionId)
                        .add("AnswerId", answerId)
                        .build();

                jsonStr = sh.makeServiceCall("https://www.school-api.example/apiV5/studentanswer", ServiceHandler.POST, formBody);

                Log.d("Response: ", "> " + jsonStr);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ServiceHandler", "Json Error ");
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String questions) {
            super.onPostExecute(questions);
            if (questions != null) {
                try {
                    jsonData = new JSONObject(questions);
                    responseSuccess = String.valueOf(jsonData.getInt("message_code"));
                    Log.d("isSuccess", "" + responseSuccess);
                    if (responseSuccess.equals("1000")) {
                        responseMsg = jsonData.getString("message_text");
                        Log.d("success", responseMsg);
                    } else {
                        responseMsg = jsonData.getString("message_text");
                        Log.d("JSONStringer", responseMsg);
                    }
                } catch (JSONException e) {
                    Utils.showDialog(TestActivity.this,e.getMessage(),false,false);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * "Yes" sends status "2" with lastQuestionDuration + 1. Whether the player opens then depends
     * on fromonclick, as left by the last button press.
     */
    private void showDialogForRewatchVideo(final String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                updateViewstatus("1", "2", String.valueOf((lastQuestionDuration + 1)));

            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        alertDialog.show();
    }

    /**
     * Checks the student's account status with the stored id, device id and mobile number, plus
     * AppId "35". Code 1000 allows the selected answers to be submitted; any other code opens
     * LoginActivity with MessageFlag "1" and closes this screen.
     */
    private class checkLoginStatusTask extends AsyncTask<String, Void, String> {
        /**
         * Counts, within this task, the answers that were marked as selected.
         */
        int apiCallCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                ServiceHandler sh = new ServiceHandler();
                FormBody formBody = new FormBody.Builder()
                        .add("StudentId", studentId)
                        .add("DeviceIMEI", DeviceIMEI)
                        .add("StudentMobileNo", student_mobile)
                        .add("AppId", "35")
                        .build();
                jsonStr = sh.makeServiceCall("https://www.school-api.example/apiV5/studentstatus", ServiceHandler.POST, formBody);
                Log.d("Response: ", "> " + jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
                jsonStr = null;
                Log.e("ServiceHandler", "Json Error ");
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            if (jsonString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String isSuccess = String.valueOf(jsonObject.getInt("message_code"));
                    Log.d("isSuccess", "" + isSuccess);
                    if (isSuccess.equals("1000")) {
                        String responseMsg = jsonObject.getString("message_text");
                        Log.d("JSONStringer", responseMsg);
                        // userAnswer holds the last id received from the page; an empty value
                        // means nothing was clicked, and the student is asked to choose.
                        if (userAnswer != null && !userAnswer.equalsIgnoreCase("")) {
                            List<AnswerModel> answerList = questionlist.get(0).getAnswerList();
                            apiSuccessCount = 0;
                            for (int i = 0; i < answerList.size(); i++) {
                                // An answer counts as chosen when its stored selection equals its
                                // own id. Each such answer gets its own post while online.
                                if (answerList.get(i).getAnswerId().equalsIgnoreCase(questionlist.get(0).getAnswerList().get(i).getSelected_anwser())) {
                                    if (Utils.isConnectedToInternet(TestActivity.this)) {
                                        new UpdateAnswerStatus().execute(studentId, videoClassId, questionId, questionlist.get(0).getAnswerList().get(i).getSelected_anwser());
                                    }
                                    // isSuccess is already "1000" in this branch, so both counters
                                    // rise once per chosen answer. The confirmation dialog follows
                                    // whenever they match.
                                    if (isSuccess.equalsIgnoreCase("1000")) {
                                        apiSuccessCount++;
                                    }
                                    apiCallCount++;
                                }
                            }
                            if (apiSuccessCount == apiCallCount)
                                showDialogAnswerSave();
                            else Utils.showDialog(getApplicationContext(), "Your answer is not submitted !", false, false);
                            // fromonclick is 1 here, because only Save leads to this task, so the
                            // status update does not leave the screen. The student continues from
                            // the confirmation dialog.
                            updateViewstatus("1", "2", String.valueOf((videoSeenFor + 1)));
                        } else {
                            Utils.showDialog(TestActivity.this, "Please select your answer", false, false);
                        }
                    } else {
                        String responseMsg = jsonObject.getString("message_text");
                        Intent i = new Intent(TestActivity.this, LoginActivity.class);
                        i.putExtra("MessageFlag", "1");
                        startActivity(i);
                        finish();
                        Log.d("JSONStringer", responseMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
