/*
 * Drives LoginActivity under Robolectric against a server whose requests are read back as text
 * from serverLog(). The tests cover form validation, the registration request and the profile it
 * stores, the phone-state permission prompt, a server refusal, the logged-out notice, the logo's
 * hash dialog, referral links, push-token upload and the OTP screen. Most tests fill the form,
 * click submit, then wait for the activity to finish or a dialog to appear before checking the log
 * text, SPHandler values and the next started activity. When a log snapshot taken before the click
 * still equals the log afterwards, no request was sent.
 */
package com.norvitra.littlestarschool;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.norvitra.littlestarschool.activity.LoginActivity;
import com.norvitra.littlestarschool.activity.MainActivity;
import com.norvitra.littlestarschool.activity.OtpVarificationActivity;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.SPHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

/**
 * Launching, typing, waiting, log reading and next-activity checks are inherited from AppTestBase;
 * each test builds its own activity.
 */
public class LoginActivityTest extends AppTestBase {

    /** The launcher's form, filled as a student fills it. */
    private static LoginActivity form(String name, String mobile, String email) {
        // The id given here is what the registration test later expects as DeviceIMEI in the
        // posted form.
        giveDeviceId(DEVICE);
        LoginActivity login = launch(null);
        // Only the three fields every case needs are filled; callers type city, referral code or
        // GPay number themselves.
        type(login, R.id.et_name, name);
        type(login, R.id.et_mob, mobile);
        type(login, R.id.et_email, email);
        return login;
    }

    /**
     * Fails the test unless the most recent dialog exists and is showing, then reads its text from
     * the standard message view.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void emptyFormShowsFieldErrorsAndSendsNothing() throws Exception {
        giveDeviceId(DEVICE);
        LoginActivity login = launch(null);
        // Snapshot of the log so far; equality with the log at the end shows the click sent no
        // request.
        String before = serverLog();
        login.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> true);
        // All three fields are empty, so each one must carry its own error at once, not just the
        // first.
        assertNotNull(((EditText) login.findViewById(R.id.et_name)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.et_mob)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.et_email)).getError());
        assertFalse(login.isFinishing());
        // A null next started activity means the click did not navigate anywhere.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals(before, serverLog());
    }

    @Test
    public void registerSendsFormKeepsProfileAndOpensOtpScreen() throws Exception {
        LoginActivity login = form("Ravi Shah", "9000000001", "ravi.shah@example.com");
        type(login, R.id.et_city, "Mumbai");
        type(login, R.id.et_referralcode, "LS0001");
        type(login, R.id.et_gpayno, "9000000091");
        login.findViewById(R.id.btn_submit).performClick();
        waitFor(login::isFinishing);
        // The whole request line is matched, so parameter order, the fixed AppId and the device id
        // all matter, as well as the response shown after the arrow.
        assertTrue(serverLog(), serverLog().contains("POST /apiV5/studentin_withreferral StudentMobileNo=9000000001"
                + "&StudentName=Ravi Shah&ReferralCode=LS0001&StudentGPayNo=9000000091&StudentEmail=ravi.shah@example.com"
                + "&StudentCity=Mumbai&AppId=35&DeviceIMEI=" + DEVICE + " -> 1000"));
        // The seeded student has id 1 (the push-token test posts StudentId=1 for that mobile), so
        // a fresh registration must get a different id.
        String id = SPHandler.getSP(Constants.STUDENT_ID);
        assertNotEquals("1", id);
        // The expected referral code is "LS" plus the id padded to four digits, e.g. id "12" gives
        // "LS0012"; both the stored code and the stored link end with it.
        String code = String.format("LS%04d", Integer.parseInt(id));
        assertEquals("ravi.shah@example.com", SPHandler.getSP(Constants.STUDENT_EMAIL));
        assertEquals(code, SPHandler.getSP(Constants.STUDENT_REFERRAL_CODE));
        assertEquals("https://school.example/ref/" + code, SPHandler.getSP(Constants.STUDENT_REFERRAL_LINK));
        next(login, OtpVarificationActivity.class);
    }

    // Each bad field alone shows its own error and nothing is sent
    @Test
    public void badNameMobileOrEmailShowsItsErrorAndSendsNothing() throws Exception {
        // Each case breaks only field i: an empty name, a five-digit mobile, or an e-mail whose
        // domain has no dot.
        String[][] cases = {{"", "9000000002", "kiran@example.com"}, {"Kiran", "90000", "kiran@example.com"},
                {"Kiran", "9000000002", "kiran@example"}};
        int[] fields = {R.id.et_name, R.id.et_mob, R.id.et_email};
        String before = serverLog();
        for (int i = 0; i < cases.length; i++) {
            LoginActivity login = form(cases[i][0], cases[i][1], cases[i][2]);
            login.findViewById(R.id.btn_submit).performClick();
            waitFor(() -> true);
            // An error is expected exactly when j == i, so a stray error on a valid field fails
            // the case as well.
            for (int j = 0; j < fields.length; j++)
                assertEquals("case " + i + " field " + j, i == j,
                        ((EditText) login.findViewById(fields[j])).getError() != null);
            assertEquals(View.GONE, login.findViewById(R.id.progressbar).getVisibility());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        assertEquals(before, serverLog());
    }

    // Without READ_PHONE_STATE the app asks for it, and sends the form once it is granted
    @Test
    public void phoneStatePromptThenGrantSendsTheForm() throws Exception {
        LoginActivity login = form("Lata Iyer", "9000000005", "lata.iyer@example.com");
        // Denying before the click makes submit ask for the permission instead of sending.
        shadowOf(login.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        String before = serverLog();
        login.findViewById(R.id.btn_submit).performClick();
        // The request code captured here is passed back below, so the activity receives the result
        // for its own request.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked.requestedPermissions));
        waitFor(() -> true);
        assertEquals(before, serverLog());
        // The shadow's permission state is granted too, so it agrees with the granted result
        // delivered next.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(login::isFinishing);
        // "(?s)" lets the outer ".*" run across log lines, while "[^\n]*" keeps the middle of the
        // match on the single request line.
        assertTrue(serverLog().matches("(?s).*StudentMobileNo=9000000005&StudentName=Lata Iyer&[^\n]*&DeviceIMEI=" + DEVICE + " -> 1000.*"));
    }

    // The server's refusal
    @Test
    public void refusedRegistrationShowsServerMessage() throws Exception {
        // The e-mail is the seeded student's but the mobile is new, which the server refuses.
        LoginActivity login = form("Other Student", "9000000003", "asha.rao@example.com");
        login.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("This e-mail is already registered with another mobile number.", dialogText());
        assertFalse(login.isFinishing());
        // A refusal must leave no student id stored.
        assertNull(SPHandler.getSP(Constants.STUDENT_ID));
    }

    @Test
    public void messageFlagOneShowsLoggedOutNotice() throws Exception {
        // The flag is passed as the string "1", not as an int extra.
        launch(new Intent().putExtra("MessageFlag", "1"));
        assertEquals("You have been automatically logged out.", dialogText());
    }

    @Test
    public void longPressOnLogoShowsSignatureHash() throws Exception {
        LoginActivity login = launch(null);
        login.findViewById(R.id.imageView).performLongClick();
        // Expected value: SHA-256 over the package name, a space and CERTIFICATE; its first 9
        // bytes encode to exactly 12 unpadded Base64 characters, and the first 11 of them are
        // kept.
        byte[] sha = MessageDigest.getInstance("SHA-256")
                .digest((login.getPackageName() + " " + CERTIFICATE).getBytes(UTF_8));
        String hash = Base64.getEncoder().withoutPadding().encodeToString(Arrays.copyOf(sha, 9)).substring(0, 11);
        assertEquals("[" + hash + "]", dialogText());
    }

    @Test
    public void referralLinkFillsAndLocksReferralField() throws Exception {
        Intent link = new Intent();
        // Builds the intent extra that Firebase Dynamic Links reads a received link from; the
        // referral code is the link's last path segment.
        SafeParcelableSerializer.serializeToIntentExtra(
                new DynamicLinkData(null, "https://school.example/ref/LS0042", 0, 0L, null, null),
                link, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        LoginActivity login = launch(link);
        EditText referral = login.findViewById(R.id.et_referralcode);
        // Reading the link finishes later than launch, so the test waits for the field to be
        // filled.
        waitFor(() -> referral.getText().length() > 0);
        assertEquals("LS0042", referral.getText().toString());
        assertFalse(referral.isEnabled());
    }

    @Test
    public void pushTokenIsSentWithStudentIdAfterLogin() throws Exception {
        // The token reaches the messaging service before anyone signs in; after login it must be
        // posted with the seeded student's id, 1.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-j5");
        LoginActivity login = form("Asha Rao", SEED_MOBILE, "asha.rao@example.com");
        login.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> serverLog().contains("POST /apiV5/studenttoken StudentId=1&userToken=token-j5 -> 1000"));
    }

    // Empty and wrong OTP, then the one the stand-in sent
    @Test
    public void otpEmptyOrWrongIsRefusedAndTheSentOneOpensHome() throws Exception {
        LoginActivity login = form("Nina Das", "9000000004", "nina.das@example.com");
        login.findViewById(R.id.btn_submit).performClick();
        waitFor(login::isFinishing);
        OtpVarificationActivity otp = next(login, OtpVarificationActivity.class);
        View verify = otp.findViewById(R.id.btn_verify);
        // Verifying with an empty OTP is refused on the screen itself, without a request and with
        // the progress bar left hidden.
        verify.performClick();
        assertNotNull(((EditText) otp.findViewById(R.id.et_otp)).getError());
        assertEquals(View.GONE, otp.findViewById(R.id.progressbar).getVisibility());
        type(otp, R.id.et_otp, "99999");
        verify.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Invalid OTP", dialogText());
        assertFalse(otp.isFinishing());
        // otpSentTo returns the code issued for this mobile, so this third attempt must succeed
        // and open MainActivity.
        type(otp, R.id.et_otp, otpSentTo("9000000004"));
        verify.performClick();
        waitFor(otp::isFinishing);
        next(otp, MainActivity.class);
    }
}
