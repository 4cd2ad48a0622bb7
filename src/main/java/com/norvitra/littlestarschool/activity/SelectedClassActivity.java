/*
 * Shows a class screen with two tabs, "In-Progress" and "Completed", each a fragment built with
 * the lock flag passed in the intent. On every resume while online it re-checks the student's
 * status and then the class status with the web service. The class check only starts after the
 * student check returns code 1000. A failed student check sends the user to LoginActivity and
 * closes this screen, a failed class check shows a dialog, and a successful check only logs.
 * ViewPagerAdapter supplies the fragments and tab titles from two parallel lists.
 */
package com.norvitra.littlestarschool.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvitra.littlestarschool.R;
import com.norvitra.littlestarschool.fragment.Fragment_Completed;
import com.norvitra.littlestarschool.fragment.Fragment_InProgress;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.SPHandler;
import com.norvitra.littlestarschool.utilities.ServiceHandler;
import com.norvitra.littlestarschool.utilities.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONObject;

public class SelectedClassActivity extends AppCompatActivity {

    private TextView tv;
    private String classname,classLockedYN;
    private String jsonStr;
    /**
     * Read from preferences once in onCreate; the status requests build their bodies from these
     * values.
     */
    private String studentId,student_mobile,student_name,classId,DeviceIMEI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected);
        FontStyle.FontStyle(this);
        SPHandler.setApplicationContext(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        getdatafromSP();
        Intent intent = getIntent();
        classname = intent.getStringExtra("classname");
        // The lock flag arrives under the key "chapterLockedYN" and is handed to both tab
        // fragments.
        classLockedYN = intent.getStringExtra("chapterLockedYN");
        initAllViews();
    }

    /**
     * classId comes from preferences here, not from the intent extra of the same name.
     */
    private void getdatafromSP() {
        studentId = SPHandler.getSP(Constants.STUDENT_ID);
        student_mobile = SPHandler.getSP(Constants.STUDENT_MOBILE);
        student_name = SPHandler.getSP(Constants.STUDENT_NAME);
        classId = SPHandler.getSP(Constants.CLASS_ID);
        DeviceIMEI = SPHandler.getSP(Constants.DeviceIMEI);
    }

    private void initAllViews(){

        Toolbar toolbar = findViewById(R.id.toolbar1);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(FontStyle.getFontRegular());
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        if(classname!=null)
            tvTitle.setText(classname);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter must be set on the pager before setupWithViewPager, because the tabs are
        // created from the adapter's page titles.
        addTabs(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void addTabs(ViewPager viewPager){
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Fragments are added in tab order, so position 0 is In-Progress and position 1 is
        // Completed.
        adapter.addFrag(new Fragment_InProgress(classLockedYN), "In-Progress");
        adapter.addFrag(new Fragment_Completed(classLockedYN), "Completed");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on first start and after every return to this screen, so the checks repeat
        // each time it comes to the foreground.
        if (Utils.isConnectedToInternet(this))
            new checkLoginStatusTask().execute();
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
                    // A missing or non-numeric "message_code" throws and is only printed, so the
                    // user stays on the screen.
                    String isSuccess =  String.valueOf(jsonObj.getInt("message_code"));
                    Log.d("isSuccess",""+isSuccess);

                    if (isSuccess.equals("1000")) {
                        // checking Class Status
                        String toastMessage = jsonObj.getString("message_text");
                        Log.d("JSONStringer",toastMessage);
                        if (Utils.isConnectedToInternet(SelectedClassActivity.this)) {
                            // Connectivity is checked again before the second request, so a lost
                            // connection stops the chain without a message.
                            new checkClassStatusTask().execute();
                        }
                    } else {
                        String toastMessage = jsonObj.getString("message_text");
                        Intent signout = new Intent(SelectedClassActivity.this, LoginActivity.class);
                        signout.putExtra("MessageFlag", "1");
                        startActivity(signout);
                        // Finishing after starting LoginActivity keeps Back from returning to this
                        // class screen.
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
                    // On success nothing changes on screen; the tab fragments keep their current
                    // content.
                    if (isSuccess.equals("1000")) {
                        String toastMessage = jsonObj.getString("message_text");
                        Log.d("JSONStringer", toastMessage);
                    } else {
                        String toastMessage = jsonObj.getString("message_text");
                        // The dialog appears over the tabs, which stay usable underneath.
                        Utils.showClassStatusDialog(SelectedClassActivity.this);
                        Log.d("JSONStringer", toastMessage);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } }
        }
    }

    /**
     * Keeps fragments and tab titles in two parallel lists, where index i in one matches index i
     * in the other. addFrag keeps them the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions below getCount, so this lookup stays in range.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before the adapter is attached, since getCount only reports the fragments
         * added so far.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the title added with the fragment at the same index, which TabLayout shows
            // as the tab label.
            return mFragmentTitleList.get(position);
        }
    }
}
