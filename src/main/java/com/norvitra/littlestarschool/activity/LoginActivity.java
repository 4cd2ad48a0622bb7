/*
 * Collects a student's name, mobile, email, city, payment number and referral code, validates
 * them, and posts them with a device identifier to a registration endpoint before moving to OTP
 * verification. onCreate loads the stored push token, builds the views and asks Firebase Dynamic
 * Links for a pending link whose last path segment fills and locks the referral field. Tapping
 * submit checks connectivity and validation, then either starts the Login task at once or requests
 * READ_PHONE_STATE and leaves the start to onRequestPermissionsResult. On code 1000 with an array
 * payload, Login saves the student data to shared preferences, starts sendTokenTOServerTask with
 * the student id and opens OtpVarificationActivity. Both tasks write the shared jsonStr, jsonData,
 * responseSuccess and responseMsg fields.
 */
package com.norvitra.littlestarschool.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.norvitra.littlestarschool.AppSignatureHelper;
import com.norvitra.littlestarschool.NetworkOperation.APIClient;
import com.norvitra.littlestarschool.NetworkOperation.APIInterface;
import com.norvitra.littlestarschool.R;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.SPHandler;
import com.norvitra.littlestarschool.utilities.ServiceHandler;
import com.norvitra.littlestarschool.utilities.Utils;
import com.norvitra.littlestarschool.utilities.Validation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private ImageView img;
    private TextInputEditText et_Username, et_mobile, et_classcode, et_city, et_email, et_gpayno, et_referralcode;
    private TelephonyManager telephonyManager;
    private Button btn_submit;
    private APIInterface apiInterface;
    private ProgressBar progressbar;
    /**
     * Response fields shared by both AsyncTasks: whichever task writes last leaves its values
     * here, and each onPostExecute reads them straight after writing.
     */
    private String jsonStr, responseSuccess, responseMsg, OTPPINString, deviceTokenID;
    /**
     * Form values copied from the fields at tap time, so onRequestPermissionsResult can send the
     * same values later. IMEI_CODE holds either the telephony device id or the ANDROID_ID,
     * depending on the SDK level.
     */
    private String IMEI_CODE = "", username = "", mobile = "", classcode = "", referralcode = "", gpayno = "", email = "", city = "";
    private TextView tv_histud, tv_forstud, tv_passcode_msg;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private Handler handler;
    private JSONObject jsonData;
    /**
     * Bracketed text form of the signature list built in onCreate, shown by a long press on the
     * logo.
     */
    private String Signature;
    /**
     * Replaced in onCreate by the intent extra, so it becomes null when the launching intent
     * carries no MessageFlag.
     */
    private String MessageFlag = "0";
    /**
     * Filled from the last path segment of a dynamic link; stays empty when no link arrives.
     */
    private String ReferralCode = "";
    private Uri deepLink = null;




    /**
     * Order matters: FontStyle must be set up before initAllViews applies typefaces, and
     * initAllViews must run before onclick and checkDeepLink, since both use the views it looks
     * up.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Pan mode shifts the window so the focused field stays visible above the soft keyboard
        // instead of resizing the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        FontStyle.FontStyle(this);
        SPHandler.setApplicationContext(this);
        getDataFromSP();
        init();
        // A value of "1", in any letter case, shows the auto-logout dialog; a missing extra skips
        // the dialog.
        MessageFlag = getIntent().getStringExtra("MessageFlag");
        if (MessageFlag != null) {
            if (MessageFlag.equalsIgnoreCase("1")) {
                Utils.showDialog(LoginActivity.this, "You have been automatically logged out.", false, false);
            }
        }
        // String.valueOf on the list gives its bracketed form, for example a one-item list becomes
        // "[value]", which is the exact text the long-press dialog shows.
        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
        ArrayList<String> list = appSignatureHelper.getAppSignatures();
        Signature = String.valueOf(list);
        Log.d("list", String.valueOf(list));

        initAllViews();
        onclick();
        checkDeepLink();
    }

    /**
     * The lookup is asynchronous, so the referral field may be filled some time after the screen
     * appears. The success listener is bound to the activity, so Play services drops it when the
     * activity stops.
     */
    private void checkDeepLink() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(LoginActivity.this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // The data is null when the launching intent carries no dynamic link; the
                        // referral field then stays as initAllViews left it.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {
                                // Only the last path segment is taken, so a link path of
                                // /invite/ABC12 yields the code ABC12.
                                ReferralCode = deepLink.getLastPathSegment();
                                et_referralcode.setText(ReferralCode);
                                // Disabling blocks edits but not reading: the submit handler still
                                // takes the code from this field's text.
                                et_referralcode.setEnabled(false);
                            }
                        }
                    }
                })

                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed lookup is only logged, and the referral field stays editable
                        // for manual entry.
                        Log.w("", "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Returns null if no token has been stored. sendTokenTOServerTask then fetches a fresh token,
     * as it does for an empty string.
     */
    private void getDataFromSP() {
        deviceTokenID = SPHandler.getSP(Constants.FIREBASE_REG_TOKEN);
    }

    private void init() {
        apiInterface = APIClient.createService(APIInterface.class, "", "");
    }

    /**
     * Sets up both click handlers; btn_submit and img must already be assigned by initAllViews.
     */
    private void onclick() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offline check comes first, so no validation or permission prompt happens
                // without a connection.
                if (!Utils.isConnectedToInternet(LoginActivity.this)) {
                    Utils.showDialog(LoginActivity.this, "Please check your internet connection and try again with better connectivity.", false, false);
                } else {
                    if (checkValidation()) {
                        // Values go into instance fields, not locals, because when a permission
                        // prompt is needed the login is started later from
                        // onRequestPermissionsResult using these same fields.
                        username = et_Username.getText().toString().trim();
                        mobile = et_mobile.getText().toString().trim();
                        email = et_email.getText().toString().trim();
                        gpayno = et_gpayno.getText().toString().trim();
                        referralcode = et_referralcode.getText().toString().trim();
                        city = et_city.getText().toString().trim();
                        // The READ_PHONE_STATE runtime check applies from SDK 23. If it is
                        // missing, the request is raised and the login call is left to
                        // onRequestPermissionsResult. From Q on, an app may not read the IMEI, so
                        // the ANDROID_ID is sent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            int permissionResult = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(
                                        new String[]{Manifest.permission.READ_PHONE_STATE},
                                        REQUEST_ID_MULTIPLE_PERMISSIONS);
                            } else {
                                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                    // When no TelephonyManager is returned, nothing is sent and no
                                    // message is shown.
                                    if (telephonyManager != null) {
                                        IMEI_CODE = telephonyManager.getDeviceId();
                                        // The id is saved to preferences before the request, and
                                        // Login saves it again after a successful response.
                                        SPHandler.setSP(Constants.DeviceIMEI, IMEI_CODE);
                                        new Login().execute(mobile, username, referralcode, gpayno, email, city, IMEI_CODE);
                                    }
                                }

                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            int permissionResult = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(
                                        new String[]{Manifest.permission.READ_PHONE_STATE},
                                        REQUEST_ID_MULTIPLE_PERMISSIONS);
                            } else {
                                if (permissionResult == PackageManager.PERMISSION_GRANTED) {

                                    IMEI_CODE = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                    SPHandler.setSP(Constants.DeviceIMEI, IMEI_CODE);
                                    new Login().execute(mobile, username, referralcode, gpayno, email, city, IMEI_CODE);
                                }

                            }
                        } else {
                            // Below SDK 23 the permission is granted at install, so the device id
                            // is read without a runtime check.
                            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            if (telephonyManager != null) {
                                IMEI_CODE = telephonyManager.getDeviceId();
                                SPHandler.setSP(Constants.DeviceIMEI, IMEI_CODE);
                                new Login().execute(mobile, username, referralcode, gpayno, email, city, IMEI_CODE);
                            }
                        }

                    }
                }
            }
        });
        // Long press on the logo shows the app signatures
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.showDialog(LoginActivity.this, Signature, false, false);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    /**
     * Finishes a submit that stopped for the permission prompt. If permission is denied, nothing
     * is sent and the user must tap submit again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the prompt is cancelled, so the length check comes before
        // reading index 0.
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS && grantResults.length > 0) {
            // Only the first result is read because the request asks for READ_PHONE_STATE alone.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                if (telephonyManager != null) {

                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    // Same SDK split as the click handler: device id for SDK 23 to 28, ANDROID_ID
                    // from Q on, and device id below 23.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        IMEI_CODE = telephonyManager.getDeviceId();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        IMEI_CODE = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    } else {
                        IMEI_CODE = telephonyManager.getDeviceId();
                    }

                    SPHandler.setSP(Constants.DeviceIMEI, IMEI_CODE);
                    // Sends the values captured when submit was tapped, not whatever the fields
                    // hold now.
                    new Login().execute(mobile, username, referralcode, gpayno, email, city, IMEI_CODE);
                }

            }

        }
    }

    /**
     * Looks up every view used by the other methods and applies fonts. checkDeepLink runs after
     * this and sets the referral field itself when a link arrives.
     */
    private void initAllViews() {
        img = findViewById(R.id.imageView);
        btn_submit = findViewById(R.id.btn_submit);
        et_Username = findViewById(R.id.et_name);
        et_mobile = findViewById(R.id.et_mob);
        tv_histud = findViewById(R.id.tv_histud);
        progressbar = findViewById(R.id.progressbar);
        et_email = findViewById(R.id.et_email);
        et_city = findViewById(R.id.et_city);
        et_referralcode = findViewById(R.id.et_referralcode);
        et_gpayno = findViewById(R.id.et_gpayno);
        if (ReferralCode != "" && ReferralCode != null) {
            et_referralcode.setText(ReferralCode);
            et_referralcode.setEnabled(false);

        } else {
            et_referralcode.setEnabled(true);
        }


        // The typefaces come from FontStyle, which onCreate sets up before calling this method.
        et_Username.setTypeface(FontStyle.getFontLight());
        et_mobile.setTypeface(FontStyle.getFontLight());
        tv_histud.setTypeface(FontStyle.getFontLight());
        btn_submit.setTypeface(FontStyle.getFontRegular());
        et_email.setTypeface(FontStyle.getFontLight());
        et_city.setTypeface(FontStyle.getFontLight());
    }


    /**
     * Each of the three checks runs even after an earlier one fails; the result is true only when
     * name, phone and email all pass.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.hasText(et_Username)) ret = false;
        if (!Validation.isPhoneNumber(et_mobile, true)) ret = false;
        if (!Validation.isEmailAddress(et_email, true)) ret = false;
        return ret;
    }

    /**
     * Posts the registration form off the UI thread. The seven execute arguments are positional:
     * mobile, name, referral code, payment number, email, city and device id, in that order.
     */
    private class Login extends AsyncTask<String, Void, String> {

        /**
         * Keeps the device id sent in the request so onPostExecute saves the same value to
         * preferences.
         */
        private String imeiCode;
        private String classCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is shown here and hidden in onPostExecute on every outcome.
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ServiceHandler sh = new ServiceHandler();

                // Index order must match every execute call; swapping arguments there would post
                // values under the wrong form keys.
                String StudentMobileNo = params[0];
                String StudentName = params[1];
                String ReferralCode = params[2];
                String StudentGPayNo = params[3];
                String StudentEmail = params[4];
                String StudentCity = params[5];
                imeiCode = params[6];

                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("StudentMobileNo", StudentMobileNo)
                        .add("StudentName", StudentName)
                        .add("ReferralCode", ReferralCode)
                        .add("StudentGPayNo", StudentGPayNo)
                        .add("StudentEmail", StudentEmail)
                        .add("StudentCity", StudentCity)
                        .add("AppId", "35")
                        .add("DeviceIMEI", imeiCode);
                final FormBody formBody = formBuilder.build();

                // The result is written to the shared jsonStr field. If the call throws, null is
                // returned.
                jsonStr = sh.makeServiceCall("https://www.school-app.example/apiV5/studentin_withreferral", ServiceHandler.POST, formBody);

                Log.d("Response: ", "> " + jsonStr);

            } catch (final Exception e) {
                e.printStackTrace();
                jsonStr = null;
                // doInBackground runs on a worker thread, so the error dialog is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showDialog(LoginActivity.this, e.toString(), false, false);

                    }
                });
                Log.e("ServiceHandler", e.toString());
            }
            // After a failure, onPostExecute only hides the progress bar and shows nothing more.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Hidden before parsing, so it also disappears when the response is null or fails to
            // parse.
            progressbar.setVisibility(View.GONE);
            if (response != null) {
                try {
                    jsonData = new JSONObject(response);
                    // The code is read as an int and turned into text, so 1000 becomes "1000" for
                    // the comparison below. A missing or non-numeric code throws and ends up in
                    // the catch, with no dialog.
                    responseSuccess = String.valueOf(jsonData.getInt("message_code"));
                    Log.d("isSuccess", "" + responseSuccess);
                    // 1000 is the only code taken as success here; any other code shows
                    // message_text in a dialog and leaves the user on this screen.
                    if (responseSuccess.equals("1000")) {


                        // On success the payload is either an array of student records or a plain
                        // message; only the array form logs the student in.
                        if (jsonData.get("message_text") instanceof JSONArray) {
                            JSONArray jsonArray = jsonData.getJSONArray("message_text");
                            String StudentId = "";
                            String StudentEmail = "";
                            String StudentReferralCode = "";
                            String StudentReferralLink = "";

                            // Each pass overwrites the four values, so the last record wins: with
                            // two records, the second one's values are saved. An empty array
                            // leaves all four as empty strings, and those are saved.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                StudentId = object.getString("StudentId");
                                StudentReferralCode = object.getString("StudentReferralCode");
                                StudentEmail = object.getString("StudentEmail");
                                StudentReferralLink = object.getString("StudentReferralLink");
                            }

                            // Mobile and name come from the values captured at tap time, while
                            // email, id and referral details come from the server record.
                            SPHandler.setSP(Constants.STUDENT_ID, StudentId);
                            SPHandler.setSP(Constants.STUDENT_MOBILE, mobile);
                            SPHandler.setSP(Constants.STUDENT_NAME, username);
                            SPHandler.setSP(Constants.STUDENT_EMAIL, StudentEmail);
                            SPHandler.setSP(Constants.STUDENT_REFERRAL_CODE, StudentReferralCode);
                            SPHandler.setSP(Constants.STUDENT_REFERRAL_LINK, StudentReferralLink);
                            SPHandler.setSP(Constants.DeviceIMEI, imeiCode);

                            // The token upload starts only when online; offline, it is not sent
                            // from here.
                            if (Utils.isConnectedToInternet(LoginActivity.this)) {
                                new sendTokenTOServerTask().execute(StudentId);
                            }

                            // finish removes this screen from the back stack, so Back from OTP
                            // verification does not return here.
                            Intent i = new Intent(LoginActivity.this, OtpVarificationActivity.class);
                            startActivity(i);
                            finish();

                        } else {
                            // A success code with a plain-text message_text is shown as a dialog,
                            // and the user stays on this screen.
                            responseMsg = jsonData.getString("message_text");
                            Utils.showDialog(LoginActivity.this, responseMsg, false, false);
                            Log.d("JSONStringer", responseMsg);
                        }
                    } else {
                        responseMsg = jsonData.getString("message_text");
                        Utils.showDialog(LoginActivity.this, responseMsg, false, false);
                        Log.d("JSONStringer", responseMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Sends the student id and the push token to the server after a successful login. It may run
     * while LoginActivity is finishing, and it only logs the outcome.
     */
    private class sendTokenTOServerTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ServiceHandler sh = new ServiceHandler();

                String studentId = params[0];
                // A missing or empty stored token triggers a fresh fetch from FirebaseInstanceId.
                if (deviceTokenID == null || deviceTokenID.equalsIgnoreCase("")) {
                    deviceTokenID = FirebaseInstanceId.getInstance().getToken();
                }

                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("StudentId", studentId)
                        .add("userToken", deviceTokenID);
                final FormBody formBody = formBuilder.build();

                // Writes the shared jsonStr field that Login also uses.
                jsonStr = sh.makeServiceCall("https://www.school-app.example/apiV5/studenttoken", ServiceHandler.POST, formBody);

                Log.d("Response: ", "> " + jsonStr);


            } catch (Exception e) {
                e.printStackTrace();

                Log.e("ServiceHandler", "Json Error ");
            }
            return jsonStr;
        }

        /**
         * The result is only logged; both branches read message_text, and no UI changes whatever
         * the code is.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    jsonData = new JSONObject(response);
                    responseSuccess = String.valueOf(jsonData.getInt("message_code"));
                    Log.d("isSuccess", "" + responseSuccess);
                    // 1000 and any other code are handled the same way: the message is logged and
                    // nothing else happens.
                    if (responseSuccess.equals("1000")) {

                        responseMsg = jsonData.getString("message_text");
                        Log.d("JSONStringer", responseMsg);
                    } else {
                        responseMsg = jsonData.getString("message_text");
                        Log.d("JSONStringer", responseMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }


}
