/*
 * Lists the student's notifications and then marks them all read on the server. onCreate reads the
 * stored student id, mobile number and device identifier and prepares the toolbar and
 * RecyclerView. On each onResume, when online, it runs the login status check; on message_code
 * 1000 that starts getNotificationList, which parses the notifications, appends one fixed entry,
 * and shows the list or an empty message. If the fetch finished without an exception, it then
 * starts updateMarkAsReadAll. A non-1000 login status sends the user to LoginActivity instead. The
 * tasks share the jsonStr, jsonData and notificationList fields.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.littlestarschool.R;
import com.norvitra.littlestarschool.adapter.NotificationListAdapter;
import com.norvitra.littlestarschool.model.NotificationListModel;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.SPHandler;
import com.norvitra.littlestarschool.utilities.ServiceHandler;
import com.norvitra.littlestarschool.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectedNotificationActivity extends AppCompatActivity {

    private JSONObject jsonData;
    /**
     * Created in onCreate on the main thread, so getNotificationList can post view updates to it
     * from its worker thread.
     */
    private Handler mHandler;
    /**
     * Each of the three tasks writes its reply here and then returns or parses it straight after
     * its own call.
     */
    private String jsonStr;
    private ProgressBar progressBar;
    private TextView tv, tv_message;
    private RecyclerView recyclerview;


    private String studentId, student_mobile, responseSuccess, responseMsg, DeviceIMEI;

    /**
     * Starts empty; getNotificationList replaces it with a fresh list whenever a reply arrives, so
     * a null reply leaves the previous load's list to be shown again.
     */
    private List<NotificationListModel> notificationList = new ArrayList<>();

    private NotificationListAdapter NotificationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        FontStyle.FontStyle(this);
        SPHandler.setApplicationContext(this);

        // Block screenshots and screen recording of this screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Must come before the tasks that onResume starts, since their form bodies read these
        // fields.
        getdatafromSP();
        mHandler = new Handler();
        initAllViews();

    }

    /**
     * Reads only the three preference values that this screen's requests send, once per onCreate.
     */
    private void getdatafromSP() {

        studentId = SPHandler.getSP(Constants.STUDENT_ID);
        student_mobile = SPHandler.getSP(Constants.STUDENT_MOBILE);
        DeviceIMEI = SPHandler.getSP(Constants.DeviceIMEI);

    }

    private void initAllViews() {
        Toolbar toolbar = findViewById(R.id.toolbar1);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(FontStyle.getFontRegular());

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The title is fixed text here, whereas the notes screen takes its title from the intent.
        tv_title.setText("Notifications");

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
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(SelectedNotificationActivity.this);
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Each return to the foreground fetches the list again and, after a load, marks everything
     * read again; when offline, nothing starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Utils.isConnectedToInternet(SelectedNotificationActivity.this)) {
            new checkLoginStatusTask().execute();
        }
    }

    /**
     * Last step: posts the student id from args[0] and AppId 35 to the mark-all-read endpoint;
     * onPostExecute takes no action on the reply, so only an exception produces visible output, by
     * putting its text into tv_message.
     */
    @SuppressLint("StaticFieldLeak")
    private class updateMarkAsReadAll extends AsyncTask<String, Void, String> {
        private String StudentId;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                ServiceHandler sh = new ServiceHandler();
                StudentId = args[0];

                FormBody formBody = new FormBody.Builder()
                        .add("StudentId", StudentId)
                        .add("AppId", "35")
                        .build();
                jsonStr = sh.makeServiceCall("https://www.school-portal.example/apiV5/student/notificationmarkreadall", ServiceHandler.POST, formBody);
                Log.d("Response: ", "> " + jsonStr);

            } catch (final Exception e) {
                e.printStackTrace();
                // runOnUiThread moves the view update from the worker thread onto the main thread;
                // getNotificationList does the same through mHandler.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText(e.toString());
                    }
                });
                Log.e("ServiceHandler", "Json Error ");
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

        }
    }

    /**
     * Posts the student id, device identifier, mobile number and AppId 35 to the status endpoint;
     * code 1000 starts the notification fetch if the device is still online, and any other code
     * opens LoginActivity with MessageFlag "1" and finishes this screen.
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
            // A null reply, or one without a numeric message_code (caught below), stops here: no
            // list is fetched and nothing is marked read.
            if (response != null) {
                try {
                    JSONObject data0 = new JSONObject(response);
                    String isSuccess = String.valueOf(data0.getInt("message_code"));
                    Log.d("isSuccess", "" + isSuccess);
                    if (isSuccess.equals("1000")) {
                        final String MessageSuccess = data0.getString("message_text");
                        Log.d("JSONStringer", MessageSuccess);
                        if (Utils.isConnectedToInternet(SelectedNotificationActivity.this)) {
                            new getNotificationList().execute(studentId);
                        }
                    } else {
                        final String MessageSuccess = data0.getString("message_text");
                        Intent intent = new Intent(SelectedNotificationActivity.this, LoginActivity.class);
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
     * Fetches notifications for args[0], turns each message_text element into a
     * NotificationListModel with a formatted creation time, and keeps the student id so that
     * onPostExecute can pass it to updateMarkAsReadAll.
     */
    @SuppressLint("StaticFieldLeak")
    private class getNotificationList extends AsyncTask<String, Void, List<NotificationListModel>> {
        /**
         * doInBackground replaces this with args[0] at its start; this is the id later sent to
         * updateMarkAsReadAll.
         */
        private String StudentId = "0";
        /**
         * Set once the whole reply has been read; a fetch that fails part way marks nothing read.
         */
        private boolean loaded;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Hides any message from a previous run before the new load starts.
            tv_message.setVisibility(View.GONE);
        }

        @Override
        protected List<NotificationListModel> doInBackground(String... args) {
            try {
                ServiceHandler sh = new ServiceHandler();
                StudentId = args[0];

                FormBody formBody = new FormBody.Builder()
                        .add("StudentId", StudentId)
                        .add("AppId", "35")
                        .build();
                jsonStr = sh.makeServiceCall("https://www.school-portal.example/apiV5/student/notifications", ServiceHandler.POST, formBody);
                Log.d("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    jsonData = new JSONObject(jsonStr);

                    responseSuccess = String.valueOf(jsonData.getInt("message_code"));
                    Log.d("isSuccess", "" + responseSuccess);
                    // Each reply resets the list, so repeated loads don't pile up entries; a
                    // non-1000 code or a non-array message_text leaves it empty, onPostExecute
                    // shows the empty message, and the mark-all-read call still follows.
                    notificationList = new ArrayList<>();
                    if (responseSuccess.equals("1000")) {

                        if (jsonData.get("message_text") instanceof JSONArray) {
                            notificationList = new ArrayList<>();
                            JSONArray jsonArray = jsonData.getJSONArray("message_text");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // getString and getLong throw on a missing key and stop the loop;
                                // the entries already added are kept, the fixed entry is not
                                // appended, and loaded stays false, so nothing is marked read.
                                String NotificationsId = object.getString("NotificationsId");
                                String NotificationText = object.getString("NotificationText");
                                String NotificationReadYN = object.getString("NotificationReadYN");
                                Long dateTime = (object.getLong("NotificationCreatedDateTime"));
                                String StudentDeviceIMEI = object.getString("StudentDeviceIMEI");

                                // Server sends the creation time in seconds
                                Date date = new Date(dateTime * 1000L);
                                // For example, a stored value of 90 becomes 90000 ms since the
                                // epoch, which is then formatted day-month-year with 24-hour time
                                // in the device's default time zone, with the zone name appended
                                // by z.
                                SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z");
                                String dateTImeStamp = simpleDate.format(date);


                                NotificationListModel model = new NotificationListModel();

                                model.setNotificationsId(NotificationsId);
                                model.setNotificationText(NotificationText);
                                model.setNotificationReadYN(NotificationReadYN);
                                model.setNotificationDateTime(dateTImeStamp);
                                model.setNotificationIMEI(StudentDeviceIMEI);

                                notificationList.add(model);
                            }

                            // Fixed entry appended after the server's notifications
                            NotificationListModel model = new NotificationListModel();

                            // The fixed entry has id "0", read flag "1" and no date. It is added
                            // only when message_text was an array with code 1000, so even an empty
                            // array gives a one-item list and the empty message does not appear.
                            model.setNotificationsId("0");
                            model.setNotificationText("Now you will receive all updates by notification in app.");
                            model.setNotificationReadYN("1");
                            model.setNotificationIMEI("GENERATED");

                            notificationList.add(model);


                        }


                    }
                }
                // Reached whenever no exception was thrown, including a null reply or a non-1000
                // code, so those cases still lead to the mark-all-read call.
                loaded = true;

            } catch (final Exception e) {
                e.printStackTrace();
                // mHandler belongs to the main thread, so the error text reaches tv_message on
                // that thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText(e.toString());
                    }
                });

                Log.e("ServiceHandler", "Json Error ");
            }
            return notificationList;
        }

        @Override
        protected void onPostExecute(List<NotificationListModel> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            try {

                // Runs on the main thread with the list returned above, which is the same object
                // as the shared notificationList field.
                recyclerview.removeAllViews();
                // An empty list hides the RecyclerView and shows the message instead. Both
                // branches then go on to mark all notifications as read, if the list loaded.
                if (result.size() > 0) {
                    recyclerview.setVisibility(View.VISIBLE);
                    NotificationAdapter = new NotificationListAdapter(SelectedNotificationActivity.this, result);
                    recyclerview.setAdapter(NotificationAdapter);
                    NotificationAdapter.notifyDataSetChanged();
                } else {
                    recyclerview.setVisibility(View.GONE);
                    tv_message.setVisibility(View.VISIBLE);
                    tv_message.setText("There are not notifications to show.");
                }
                // StudentId is the id this task fetched for, so the read mark applies to the
                // student whose list was just shown.
                if (loaded)
                    new updateMarkAsReadAll().execute(StudentId);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
