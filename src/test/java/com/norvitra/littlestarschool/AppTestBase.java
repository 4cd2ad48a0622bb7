package com.norvitra.littlestarschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.norvitra.littlestarschool.activity.LoginActivity;
import com.norvitra.littlestarschool.activity.MainActivity;
import com.norvitra.littlestarschool.activity.OtpVarificationActivity;
import com.norvitra.littlestarschool.utilities.ServiceHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.SchoolServer;

/**
 * Runs the app under Robolectric against a fresh stand-in server per test class, pointed at it
 * through the app's one setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The mobile of the default test student. The browse tests see this student as StudentId 1.
     */
    protected static final String SEED_MOBILE = "9876543210";
    protected static final String DEVICE = "TEST-DEVICE-1";
    protected static final String CERTIFICATE = "3082016b30820114a003020102";
    private static ByteArrayOutputStream serverLog;
    private static SchoolServer server;
    /**
     * The number of AsyncTasks handed to the executor set by tasks() and not yet finished;
     * settle() waits for it to reach zero. It is static, so a count left over from one test
     * carries into the next test of the class.
     */
    private static final AtomicInteger running = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        serverLog = new ByteArrayOutputStream();
        // Port 0 lets the system choose a free port, and start() returns the port it chose. The
        // PrintStream flushes itself, so serverLog() sees every line as soon as it is written.
        server = new SchoolServer(0, new PrintStream(serverLog, true));
        // Set before any test runs, so every call through serverUrl goes to this server.
        System.setProperty(ServiceHandler.SERVER_PROPERTY, "http://127.0.0.1:" + server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so that a later test class does not reach a server that has stopped.
        System.clearProperty(ServiceHandler.SERVER_PROPERTY);
    }

    /** What the stand-in logged: a line a request, and the SMS it "sent". */
    protected static synchronized String serverLog() {
        return serverLog.toString();
    }

    /** Idles the main looper, where the app's AsyncTasks and Retrofit calls answer, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds in all, checked every 20 ms. The looper is idled before each check, so
        // results posted back are handled before the condition is read. A condition that throws
        // fails the test at once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            Thread.sleep(20);
        }
    }

    protected static String otpSentTo(String mobile) {
        // Keeps the last match, so after several sends to one mobile the newest code is returned.
        Matcher m = Pattern.compile("SMS to " + mobile + ": OTP (\\d+)").matcher(serverLog());
        String otp = null;
        while (m.find())
            otp = m.group(1);
        assertNotNull("no OTP sent to " + mobile, otp);
        return otp;
    }

    /**
     * The phone's device id, as Android 10 and later hand it to an app that holds READ_PHONE_STATE:
     * the Android id, while the IMEI is refused.
     */
    protected static void giveDeviceId(String id) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * From now on the app's AsyncTasks run one after another, as the app runs them, and are
     * counted for settle(); the n-th of them (none for 0) finds the server out of reach.
     */
    protected static void tasks(int unreachable) throws Exception {
        String closed;
        // Binds a free port and closes it at once. Afterwards nothing listens there, so a call to
        // that address fails with a refused connection.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + s.getLocalPort();
        }
        // Counts per tasks() call, so numbering starts from 1 again each time.
        AtomicInteger started = new AtomicInteger();
        // From here on, every AsyncTask.execute goes through this lambda. The task is counted on
        // submission, so settle() also waits for tasks still in the queue.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            // SERIAL_EXECUTOR runs one task at a time in submission order, so the n-th task
            // started is the n-th submitted.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                // Read inside the task, so the address put back afterwards is the one in force
                // when the task began.
                String server = System.getProperty(ServiceHandler.SERVER_PROPERTY);
                // For example, tasks(3) cuts off only the third task; the finally restores the
                // address even if the task throws.
                if (started.incrementAndGet() == unreachable)
                    System.setProperty(ServiceHandler.SERVER_PROPERTY, closed);
                try {
                    task.run();
                } finally {
                    System.setProperty(ServiceHandler.SERVER_PROPERTY, server);
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Idles the main looper until none of the counted AsyncTasks runs or waits to answer. */
    protected static void settle() throws Exception {
        // Both conditions are needed, because a task can finish on its thread while its
        // onPostExecute is still queued on the looper.
        waitFor(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The launcher's screen, as the phone starts it: the installed app has its signing certificate. */
    protected static LoginActivity launch(Intent extras) {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so anything read during setup sees this signature.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(CERTIFICATE)};
        // The launch intent carries the MAIN action and the LAUNCHER category, as a home screen
        // sends it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null)
            intent.putExtras(extras);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The activity that the given one started last, asserted to be of the class, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A student's sign-in, from the launcher through the OTP the stand-in sent, to the home screen. */
    protected static MainActivity signIn(String name, String mobile, String email) throws Exception {
        giveDeviceId(DEVICE);
        final LoginActivity login = launch(null);
        type(login, R.id.et_name, name);
        type(login, R.id.et_mob, mobile);
        type(login, R.id.et_email, email);
        login.findViewById(R.id.btn_submit).performClick();
        // The login screen finishes after it starts the OTP screen, so waiting for that ensures
        // the intent is there.
        waitFor(login::isFinishing);
        final OtpVarificationActivity otp = next(login, OtpVarificationActivity.class);
        // The code is read from the server log, where the test server records the SMS it would
        // have sent.
        type(otp, R.id.et_otp, otpSentTo(mobile));
        otp.findViewById(R.id.btn_verify).performClick();
        waitFor(otp::isFinishing);
        return next(otp, MainActivity.class);
    }
}
