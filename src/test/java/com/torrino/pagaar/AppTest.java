package com.torrino.pagaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.torrino.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import com.torrino.pagaar.ui.language.EditLanguageActivity;
import com.torrino.pagaar.ui.login.LoginActivity;
import com.torrino.pagaar.ui.main.MainActivity;
import com.torrino.pagaar.ui.signup.SignupOtpVerificationActivity;
import com.torrino.pagaar.ui.signup.UserSignupActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import androidx.appcompat.app.AlertDialog;

/**
 * Base of the job tests: starts the backend stand-in in-process on a free port and points
 * Constants.hostUrl at it, or at the running stand-in named by -Dpagaar.hostUrl.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        String given = System.getProperty("pagaar.hostUrl", "");
        if (given.isEmpty()) {
            server = BackendServer.start(0);
            given = "http://127.0.0.1:" + server.port() + "/";
        }
        Constants.hostUrl = given;
    }

    @After
    public void stopBackend() throws Exception {
        if (server != null) server.stop();
        // FileProvider keeps its roots per authority in a static cache, and each test has new folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds; the app's answers arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next screen that `from` starts and checks its class: its intent. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits for the next screen that `from` starts, checks its class and brings it up. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        return launch(type, started(from, type));
    }

    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last OTP that the stand-in "sent" to this phone (its log, as the SMS gateway would send it). */
    protected String otpFor(String phone) {
        Pattern p = Pattern.compile("SMS to \\+?\\d*" + phone.replace("+", "") + ":.*?(\\d{4,6})\\s*$");
        String otp = null;
        waitFor(() -> true);
        List<String> lines = server.log();
        for (String line : lines) {
            Matcher m = p.matcher(line);
            if (m.find()) otp = m.group(1);
        }
        assertNotNull("no OTP for " + phone + " in " + lines, otp);
        return otp;
    }

    /** The launcher as the system starts it, and its English button: the login screen or a home. */
    protected static Activity startInEnglish() {
        EditLanguageActivity language = launch(EditLanguageActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        click(language, R.id.english_button);
        Intent next = shadowOf(language).getNextStartedActivity();
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks one row of the dialog that is showing (a list of choices). */
    protected static void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up a business owner from the launcher with the OTP the stand-in sent: the owner's home. */
    protected MainActivity signUpOwner(String phone, String first, String last, String business) {
        LoginActivity login = (LoginActivity) startInEnglish();
        type(login, R.id.username, phone);
        click(login, R.id.signup);
        choose(0);
        UserSignupActivity signup = follow(login, UserSignupActivity.class);
        type(signup, R.id.firstName, first);
        type(signup, R.id.lastName, last);
        type(signup, R.id.businessName, business);
        type(signup, R.id.phoneNumber, phone);
        click(signup, R.id.signupUser);
        SignupOtpVerificationActivity otp = follow(signup, SignupOtpVerificationActivity.class);
        type(otp, R.id.login_otp, otpFor(phone));
        click(otp, R.id.submit_login_otp);
        return follow(otp, MainActivity.class);
    }

    /** Adds a monthly employee (simple net salary, paid in cash) from the Employees page: the home it lands on. */
    protected MainActivity addMonthlyEmployee(MainActivity home, String first, String last, String phone, double salary) {
        com.torrino.pagaar.ui.employee.AddEmployeeWorkActivity work = addEmployeeWork(home, first, last, phone, R.id.radioMonthly);
        com.torrino.pagaar.ui.employee.AddEmployeeSalaryActivity pay = follow(work, com.torrino.pagaar.ui.employee.AddEmployeeSalaryActivity.class);
        type(pay, R.id.simpleSalaryEditText, String.valueOf(salary));
        click(pay, R.id.buttonAddEmployee);
        return follow(pay, MainActivity.class);
    }

    /** Adds a daily (or weekly) employee at this rate, 8 hours, no dues, paid in cash: the home it lands on. */
    protected MainActivity addDailyEmployee(MainActivity home, String first, String last, String phone, boolean weekly, double rate) {
        com.torrino.pagaar.ui.employee.AddEmployeeWorkActivity work = addEmployeeWork(home, first, last, phone, weekly ? R.id.radioWeekly : R.id.radioDaily);
        com.torrino.pagaar.ui.employee.AddDailyEmployeeSalaryActivity pay = follow(work, com.torrino.pagaar.ui.employee.AddDailyEmployeeSalaryActivity.class);
        type(pay, R.id.salaryEditText, String.valueOf(rate));
        click(pay, R.id.buttonAddEmployee);
        return follow(pay, MainActivity.class);
    }

    /** Employees page, add, manually, personal details (phone may be null): the work screen, pay type and cash chosen. */
    protected static com.torrino.pagaar.ui.employee.AddEmployeeWorkActivity addEmployeeWork(MainActivity home, String first, String last, String phone, int payType) {
        click(home, R.id.addEmployeeButton);
        Activity choice = follow(home, com.torrino.pagaar.ui.employee.AddEmployeeChoiceActivity.class);
        click(choice, R.id.buttonAddManual);
        Activity personal = follow(choice, com.torrino.pagaar.ui.employee.AddEmployeePersonalActivity.class);
        type(personal, R.id.editTextFirstname, first);
        type(personal, R.id.editTextLastname, last);
        if (phone != null) type(personal, R.id.editTextPhone, phone);
        click(personal, R.id.buttonNextPersonal);
        com.torrino.pagaar.ui.employee.AddEmployeeWorkActivity work = follow(personal, com.torrino.pagaar.ui.employee.AddEmployeeWorkActivity.class);
        click(work, payType);
        click(work, R.id.radioButtonCash);
        click(work, R.id.buttonNextWork);
        return work;
    }
}
