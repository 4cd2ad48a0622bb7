/*
 * onCreate reads the student id through SPHandler and the video class id from the intent, then
 * fetches the video details. playVideo seeks, starts playback and arms a ticker on the handler.
 * The ticker runs checkPosition, which re-posts itself every second until a question is reached.
 * onPause removes the ticker and onResume re-arms it once a video has loaded. On completion the
 * ticker is dropped and the status call finishes the screen when the server answers with 1000.
 */
package com.norvitra.littlestarschool.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.norvitra.littlestarschool.NetworkOperation.APIClient;
import com.norvitra.littlestarschool.NetworkOperation.APIInterface;
import com.norvitra.littlestarschool.R;
import com.norvitra.littlestarschool.model.QuestionListModel;
import com.norvitra.littlestarschool.model.VideoListModel;
import com.norvitra.littlestarschool.model.VideoResponceModel;
import com.norvitra.littlestarschool.model.VideoStatusResponceModel;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.SPHandler;
import com.norvitra.littlestarschool.utilities.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays one video from where the student left it. Once a second it checks whether a question's
 * second after the start has been reached; if so it stops and opens TestActivity. At the end the
 * video is marked watched.
 */
public class CustomPlayerControlActivity extends AppCompatActivity {

    private VideoView videoView;
    private Button btn_play;
    private TextView tv_seen, tv_title;
    private String studentId, videoClassId;
    private APIInterface apiInterface;
    private VideoListModel video;
    /**
     * Second the playback resumed from. Questions at or before it are skipped by checkPosition, so
     * they never open again on this run.
     */
    private int startSecond;
    /**
     * Built while the activity is constructed on the main thread, so the ticker runs there and may
     * update views directly.
     */
    private final Handler handler = new Handler();
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            checkPosition();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_player);
        FontStyle.FontStyle(this);
        SPHandler.setApplicationContext(this);
        studentId = SPHandler.getSP(Constants.STUDENT_ID);
        // Passed unchanged to every server call below. Nothing here checks that the extra exists.
        videoClassId = getIntent().getStringExtra("videoClassId");
        // Empty credentials mean requests from this screen carry no Authorization header.
        apiInterface = APIClient.createService(APIInterface.class, "", "");
        initAllViews();
        if (Utils.isConnectedToInternet(this)) {
            getVideoDetails();
        } else {
            Utils.showDialog(this, "Please check your internet connection and try again with better connectivity.", false, false);
        }
    }

    private void initAllViews() {
        videoView = findViewById(R.id.videoView);
        btn_play = findViewById(R.id.btn_play);
        tv_seen = findViewById(R.id.tv_seen);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(FontStyle.getFontRegular());
        tv_seen.setTypeface(FontStyle.getFontLight());
        btn_play.setTypeface(FontStyle.getFontRegular());

        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btn_play.setText("Play");
                } else {
                    videoView.start();
                    btn_play.setText("Pause");
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Dropping the ticker first stops any further question check once playback has
                // ended.
                handler.removeCallbacks(ticker);
                btn_play.setText("Play");
                updateVideoStatus();
            }
        });
    }

    private void getVideoDetails() {
        apiInterface.getVideoDetails(studentId, videoClassId).enqueue(new Callback<VideoResponceModel>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponceModel> call, @NonNull Response<VideoResponceModel> response) {
                VideoResponceModel body = response.body();
                // Only a message code of 1000 with a non-empty list starts playback, and only the
                // first video in the list is used. A null body or any other code leaves the screen
                // idle with no message.
                if (body != null && body.getMessageCode() != null && body.getMessageCode().equals(1000)
                        && body.getvideoList() != null && body.getvideoList().size() > 0) {
                    playVideo(body.getvideoList().get(0));
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideoResponceModel> call, @NonNull Throwable t) {
                showFailure(t);
            }
        });
    }

    private void playVideo(VideoListModel model) {
        video = model;
        if (video.getVideoName() != null)
            tv_title.setText(video.getVideoName());
        // A null saved position counts as 0. The duration string is parsed as an integer below, so
        // a non-numeric value throws NumberFormatException. Example: a saved 45 of a 300-second
        // video resumes at 45, and a saved 300 restarts at 0.
        startSecond = video.getConveredDurationInSec() == null ? 0 : video.getConveredDurationInSec();
        // a video seen to its end plays again from its start
        if (startSecond >= Integer.parseInt(video.getVideoDurationInSec()))
            startSecond = 0;
        tv_seen.setText("Seen : " + startSecond + " sec");
        videoView.setVideoURI(Uri.parse(video.getVideoURL()));
        // seekTo takes milliseconds, so resuming at 45 seconds seeks to 45000.
        videoView.seekTo(startSecond * 1000);
        videoView.start();
        btn_play.setText("Pause");
        startTicking();
    }

    private void startTicking() {
        // Removing before posting keeps at most one tick queued, even when playVideo and onResume
        // both call this.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000);
    }

    private void checkPosition() {
        // Integer division truncates, so 12999 ms shows as 12 seconds.
        int position = videoView.getCurrentPosition() / 1000;
        tv_seen.setText("Seen : " + position + " sec");
        List<QuestionListModel> questions = video.getQuestionList();
        if (questions != null) {
            for (int i = 0; i < questions.size(); i++) {
                int second = Integer.parseInt(questions.get(i).getQuestionAtDurationInSec());
                // Example with startSecond 30 and questions at 20 and 60. The question at 20 is
                // skipped for good, and the one at 60 opens once the position reaches 60. The
                // first matching question in list order wins. Returning here without re-posting
                // ends the ticking.
                if (second > startSecond && position >= second) {
                    videoView.pause();
                    openQuestion(questions, i);
                    return;
                }
            }
        }
        // Re-posting only when no question fired keeps the check running once a second.
        handler.postDelayed(ticker, 1000);
    }

    private void openQuestion(List<QuestionListModel> questions, int index) {
        // currentQue is 1-based. lastQuestionDuration is the previous question's second, or 0 for
        // the first question. Example with questions at 20, 60 and 90 and index 2: currentQue is
        // 3, lastQuestionDuration is 60 and videoSeenFor is 90.
        int currentQue = index + 1;
        int lastQuestionDuration = index > 0 ? Integer.parseInt(questions.get(index - 1).getQuestionAtDurationInSec()) : 0;
        SPHandler.setSP(Constants.currentQue, String.valueOf(currentQue));
        Intent i = new Intent(this, TestActivity.class);
        i.putExtra("questionId", questions.get(index).getQuestionId());
        i.putExtra("videoClassId", videoClassId);
        i.putExtra("videoWatch", String.valueOf(video.getVideoWatch()));
        i.putExtra("TotalNoOfQue", questions.size());
        i.putExtra("currentQue", currentQue);
        i.putExtra("videoSeenFor", Integer.parseInt(questions.get(index).getQuestionAtDurationInSec()));
        i.putExtra("videoName", video.getVideoName());
        i.putExtra("lastQuestionDuration", lastQuestionDuration);
        startActivity(i);
        // Finishing hands the screen over to TestActivity instead of leaving the paused player in
        // the back stack.
        finish();
    }

    private void updateVideoStatus() {
        // Uses the player's own length in whole seconds when it reports one above zero, otherwise
        // the duration string from the video details.
        String duration = videoView.getDuration() > 0 ? String.valueOf(videoView.getDuration() / 1000) : video.getVideoDurationInSec();
        apiInterface.updateVideoStatus(studentId, "3", videoClassId, duration).enqueue(new Callback<VideoStatusResponceModel>() {
            @Override
            public void onResponse(@NonNull Call<VideoStatusResponceModel> call, @NonNull Response<VideoStatusResponceModel> response) {
                VideoStatusResponceModel body = response.body();
                // The screen closes only on code 1000. Any other reply leaves it open with the
                // Play label showing.
                if (body != null && body.getMessageCode() != null && body.getMessageCode().equals(1000))
                    finish();
            }

            @Override
            public void onFailure(@NonNull Call<VideoStatusResponceModel> call, @NonNull Throwable t) {
                showFailure(t);
            }
        });
    }

    private void showFailure(final Throwable t) {
        // A dialog is shown only when the error has a message and the activity isn't already
        // finishing.
        if (t.getMessage() != null && !isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Utils.showDialog(CustomPlayerControlActivity.this, t.getMessage(), false, false);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard matters because checkPosition reads video. Resuming before the details arrive
        // must not start ticks.
        if (video != null)
            startTicking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the checks while the activity is paused, so no question can open from the
        // background.
        handler.removeCallbacks(ticker);
    }
}
