/*
 * Reads the student id, mobile number and device id stored earlier through SPHandler. Each verify
 * tap posts them with the typed OTP through an AsyncTask, which calls ServiceHandler off the main
 * thread. The JSON reply is parsed back on the main thread. A message_code of 1000 opens
 * MainActivity and finishes this screen, and any other code shows the server's message_text.
 */
package com.norvitra.littlestarschool.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.norvitra.littlestarschool.R;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.SPHandler;
import com.norvitra.littlestarschool.utilities.ServiceHandler;
import com.norvitra.littlestarschool.utilities.Utils;
import com.norvitra.littlestarschool.utilities.Validation;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Checks the OTP sent after registration; a correct one opens the home screen.
 */
public class OtpVarificationActivity extends AppCompatActivity {

    private EditText et_otp;
    private Button btn_verify;
    private ProgressBar progressbar;
    private String studentId, student_mobile, DeviceIMEI, jsonStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_varification);
        FontStyle.FontStyle(this);
        SPHandler.setApplicationContext(this);
        // Values are read once here, so every request from this screen uses what was stored before
        // it opened.
        getDataFromSP();
        initAllViews();
        onclick();
    }

    private void getDataFromSP() {
        studentId = SPHandler.getSP(Constants.STUDENT_ID);
        student_mobile = SPHandler.getSP(Constants.STUDENT_MOBILE);
        DeviceIMEI = SPHandler.getSP(Constants.DeviceIMEI);
    }

    private void initAllViews() {
        et_otp = findViewById(R.id.et_otp);
        btn_verify = findViewById(R.id.btn_verify);
        progressbar = findViewById(R.id.progressbar);
        et_otp.setTypeface(FontStyle.getFontLight());
        btn_verify.setTypeface(FontStyle.getFontRegular());
    }

    private void onclick() {
        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When Validation.hasText returns false, no request is made.
                if (!Utils.isConnectedToInternet(OtpVarificationActivity.this)) {
                    Utils.showDialog(OtpVarificationActivity.this, "Please check your internet connection and try again with better connectivity.", false, false);
                } else if (Validation.hasText(et_otp)) {
                    // The OTP is trimmed before sending. Each tap starts a new task of its own.
                    new VerifyOtp().execute(et_otp.getText().toString().trim());
                }
            }
        });
    }

    private class VerifyOtp extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ServiceHandler sh = new ServiceHandler();
                FormBody formBody = new FormBody.Builder()
                        .add("StudentId", studentId)
                        .add("StudentMobileNo", student_mobile)
                        .add("OTP", params[0])
                        .add("DeviceIMEI", DeviceIMEI)
                        .add("AppId", "35")
                        .build();
                // The reply is kept in the jsonStr field and also returned, so onPostExecute
                // receives the same string.
                jsonStr = sh.makeServiceCall("https://www.school-app.example/apiV5/studentotpverify", ServiceHandler.POST, formBody);
                Log.d("Response: ", "> " + jsonStr);
            } catch (final Exception e) {
                e.printStackTrace();
                jsonStr = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showDialog(OtpVarificationActivity.this, e.toString(), false, false);
                    }
                });
                Log.e("ServiceHandler", e.toString());
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressbar.setVisibility(View.GONE);
            // A null reply only hides the progress bar, since the failure dialog was already
            // posted from doInBackground.
            if (response != null) {
                try {
                    JSONObject jsonData = new JSONObject(response);
                    // getInt throws JSONException when message_code is missing or not a number.
                    // The catch below then only prints it and shows nothing. The code is compared
                    // as text, so 1000 becomes "1000".
                    String responseSuccess = String.valueOf(jsonData.getInt("message_code"));
                    if (responseSuccess.equals("1000")) {
                        startActivity(new Intent(OtpVarificationActivity.this, MainActivity.class));
                        finish();
                    } else {
                        Utils.showDialog(OtpVarificationActivity.this, jsonData.getString("message_text"), false, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
