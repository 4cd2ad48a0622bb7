/*
 * Reads the student id through SPHandler, sets up the toolbar, notification button and list, then
 * fetches the student's classes over Retrofit when online. A successful reply fills the list
 * through ClassListAdapter. Every other outcome (offline, an empty or non-1000 reply, or a failed
 * call) shows as text in a single message view instead.
 */
package com.norvitra.littlestarschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.littlestarschool.NetworkOperation.APIClient;
import com.norvitra.littlestarschool.NetworkOperation.APIInterface;
import com.norvitra.littlestarschool.R;
import com.norvitra.littlestarschool.adapter.ClassListAdapter;
import com.norvitra.littlestarschool.model.GeneralResponce;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.SPHandler;
import com.norvitra.littlestarschool.utilities.Utils;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: the student's classes, and a button to the notifications.
 */
public class MainActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView tv_message;
    private RecyclerView recyclerview;
    private String studentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FontStyle.FontStyle(this);
        SPHandler.setApplicationContext(this);
        // Read once at creation and sent as is with the class request.
        studentId = SPHandler.getSP(Constants.STUDENT_ID);
        initAllViews();
        if (Utils.isConnectedToInternet(this)) {
            getClasses();
        } else {
            showMessage("Please check your internet connection and try again with better connectivity.");
        }
    }

    private void initAllViews() {
        Toolbar toolbar = findViewById(R.id.toolbar1);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(FontStyle.getFontRegular());
        tv_title.setText("My Classes");
        setSupportActionBar(toolbar);

        Button btn_notification = findViewById(R.id.btn_notification);
        btn_notification.setTypeface(FontStyle.getFontRegular());
        btn_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SelectedNotificationActivity.class));
            }
        });

        tv_message = findViewById(R.id.tv_message);
        tv_message.setTypeface(FontStyle.getFontRegular());
        progressBar = findViewById(R.id.progressbar);
        recyclerview = findViewById(R.id.recyclerview);
        // The layout manager is set before any adapter, since RecyclerView lays out nothing
        // without one.
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
    }

    private void getClasses() {
        // The progress bar stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        // A fresh service is built for this call with empty credentials, so no Authorization
        // header is sent.
        Call<GeneralResponce> call = APIClient.createService(APIInterface.class, "", "").getStudentClasses(studentId);
        call.enqueue(new Callback<GeneralResponce>() {
            @Override
            public void onResponse(@NonNull Call<GeneralResponce> call, @NonNull Response<GeneralResponce> response) {
                progressBar.setVisibility(View.GONE);
                GeneralResponce body = response.body();
                // A null body, such as from an HTTP error, falls to the else branch just like a
                // non-1000 code or an empty list.
                if (body != null && body.getMessageCode() != null && body.getMessageCode().equals(1000)
                        && body.getmessageTextModel() != null && body.getmessageTextModel().size() > 0) {
                    tv_message.setVisibility(View.GONE);
                    // The message view is hidden and a new adapter replaces any earlier one each
                    // time classes load.
                    recyclerview.setAdapter(new ClassListAdapter(MainActivity.this, body.getmessageTextModel()));
                } else {
                    showMessage("There are no classes to show.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<GeneralResponce> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                showMessage(t.getMessage());
            }
        });
    }

    /**
     * Only the message view changes. The list keeps whatever adapter it already has.
     */
    private void showMessage(String message) {
        tv_message.setVisibility(View.VISIBLE);
        tv_message.setText(message);
    }
}
