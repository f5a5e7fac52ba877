/*
 * Checks where the launcher screen sends a user. A fresh launch shows the language buttons and
 * English leads to login, a stored owner session opens MainActivity, and a stored employee session
 * opens EmployeeAppActivity. routed() and loginRedirect() each launch a new screen and read the
 * activity it started by itself, so each call reflects the session stored at that moment. The
 * employee test logs the owner out and logs in as the employee through OTP, then checks every
 * route again.
 */
package com.torrino.pagaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.torrino.ApplicationState;
import com.torrino.pagaar.staff.EmployeeAppActivity;
import com.torrino.pagaar.ui.language.EditLanguageActivity;
import com.torrino.pagaar.ui.login.LoginActivity;
import com.torrino.pagaar.ui.login.LoginOtpVerificationActivity;
import com.torrino.pagaar.ui.main.MainActivity;

import org.junit.Test;

/** Job 1: the app's launcher, and where it leads. README's "start the app" runs the first test. */
public class LaunchTest extends AppTest {

    @Test
    public void launcherShowsTheLanguagesAndEnglishLeadsANewUserToLogin() {
        EditLanguageActivity language = launch(EditLanguageActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // countButtons counts each Button in the layout tree, so the assertion expects exactly ten
        // buttons.
        assertEquals(10, countButtons(language.findViewById(R.id.editlanguageLayout)));
        click(language, R.id.english_button);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(language).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredOwnerSessionOpensTheOwnersHome() {
        signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        assertEquals("Rao Traders", ApplicationState.getBusinessName());

        EditLanguageActivity language = launch(EditLanguageActivity.class, new Intent(Intent.ACTION_MAIN));
        // With a stored owner session, the language screen starts MainActivity without any tap.
        MainActivity home = follow(language, MainActivity.class);
        ViewPager pages = home.findViewById(R.id.view_pager_main);
        assertEquals(4, pages.getAdapter().getCount());
    }

    private static int countButtons(View view) {
        // A Button counts as one without looking inside it. Any other ViewGroup sums its
        // children's counts, and a plain view counts zero.
        if (view instanceof Button) return 1;
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countButtons(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    /** The screen the launcher opens by itself (no language tapped), or null when it stays. */
    private static String routed(Intent intent) {
        // Returns the class of the first activity the fresh screen started, or null if it started
        // none.
        Intent next = shadowOf(launch(EditLanguageActivity.class, intent)).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Where login sends a stored session at once (and closes itself). */
    private static String loginRedirect() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // A stored session makes login finish at once, so this fails if the screen stays open.
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aStoredEmployeeSessionOpensTheEmployeesHome() {
        // The ACTIVITY extra set to MAIN keeps the launcher on the language screen. routed() is
        // expected to return null for it, first for the owner and later for the employee.
        Intent fromSettings = new Intent().putExtra("ACTIVITY", "MAIN");
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        assertNull(routed(fromSettings));
        assertEquals(MainActivity.class.getName(), loginRedirect());

        home = addMonthlyEmployee(home, "Ravi", "Kumar", "9876543211", 15000);
        AccountJobsTest.logOut(home);
        // Cast to LoginActivity, so after logout the English path has to lead to login.
        LoginActivity login = (LoginActivity) startInEnglish();
        type(login, R.id.username, "9876543211");
        click(login, R.id.login_as_employee);
        LoginOtpVerificationActivity otp = follow(login, LoginOtpVerificationActivity.class);
        type(otp, R.id.login_otp, otpFor("9876543211"));
        click(otp, R.id.submit_login_otp);
        // From here the stored session is the employee's, so the checks below expect
        // EmployeeAppActivity instead of MainActivity.
        follow(otp, EmployeeAppActivity.class);

        assertEquals(EmployeeAppActivity.class.getName(), routed(new Intent(Intent.ACTION_MAIN)));
        assertNull(routed(fromSettings));
        assertEquals(EmployeeAppActivity.class.getName(), loginRedirect());
    }
}
