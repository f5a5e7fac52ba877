/*
 * Drives the account screens end to end with the helpers AccountJobsTest inherits from AppTest.
 * Most tests start by signing up an owner, then move from screen to screen by clicking views and
 * following the activity each step starts. Results are checked in the views, in ApplicationState's
 * statics and in the server's log. Network answers arrive asynchronously, so checks that depend on
 * them poll with waitFor, and settle runs pending work before a test asserts that nothing more
 * happened. The static helpers at the top are package-visible so that tests can share them.
 */
package com.torrino.pagaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torrino.pagaar.PayrollJobsTest.settle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torrino.ApplicationState;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.staff.EmployeeAppActivity;
import com.torrino.pagaar.ui.business.EditBusinessActivity;
import com.torrino.pagaar.ui.business_card.BusinessCardsActivity;
import com.torrino.pagaar.ui.business_signup.AddBusinessActivity;
import com.torrino.pagaar.ui.business_signup.BusinessSignupActivity;
import com.torrino.pagaar.ui.employee.EmployeeProfileActivity;
import com.torrino.pagaar.ui.language.EditLanguageActivity;
import com.torrino.pagaar.ui.language.LocaleHelper;
import com.torrino.pagaar.ui.login.LoginActivity;
import com.torrino.pagaar.ui.login.LoginOtpVerificationActivity;
import com.torrino.pagaar.ui.main.LogoutActivity;
import com.torrino.pagaar.ui.main.MainActivity;
import com.torrino.pagaar.ui.main.SettingsFragment;
import com.torrino.pagaar.ui.signup.SignupOtpVerificationActivity;
import com.torrino.pagaar.ui.signup.UserSignupActivity;
import com.torrino.pagaar.ui.user.EditUserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 2-12: language, sign-up, login, invite link, logout, business and profile settings. */
public class AccountJobsTest extends AppTest {

    /** The Settings page of an owner's or employee's home, brought up by its bottom navigation item. */
    static View settings(FragmentActivity home) {
        // A MainActivity is the owner's home. Any other activity is taken to be the employee home
        // and gets the employee navigation bar.
        BottomNavigationView nav = home.findViewById(home instanceof MainActivity
                ? R.id.bottom_navigation_main : R.id.bottom_navigation_employee);
        nav.setSelectedItemId(R.id.settings);
        // Idling the main looper runs the fragment transaction started by the selection, so the
        // SettingsFragment exists before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first SettingsFragment's view. If none is attached, the AssertionError fails
        // the calling test.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) return f.getView();
        }
        throw new AssertionError("no Settings page");
    }

    static String text(View root, int id) {
        // A missing id gives a NullPointerException, and a view that is not a TextView gives a
        // ClassCastException. Either fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Settings, Log out: the language screen the app starts again from. */
    static EditLanguageActivity logOut(FragmentActivity home) {
        // Log out passes through LogoutActivity, which in turn starts the language screen.
        settings(home).findViewById(R.id.logout).performClick();
        LogoutActivity out = follow(home, LogoutActivity.class);
        return follow(out, EditLanguageActivity.class);
    }

    /** The employee's id, read from the profile that the Employees page opens for this name. */
    static EmployeeProfileActivity profile(MainActivity home, String name) {
        RecyclerView list = home.findViewById(R.id.rvEmployees);
        // A one-slot array lets the lambda record the matching row, since locals it captures must
        // be effectively final.
        View[] row = new View[1];
        waitFor(() -> {
            // Tests get no real layout pass, so each poll measures and lays the list out at 1080
            // by 1920. That turns loaded rows into children. Only rows that fit that height exist,
            // and a later row with the same name replaces an earlier one.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (name.equals(text(list.getChildAt(i), R.id.textView))) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        // The click goes to the row's relativeLayout, the view that opens the profile.
        row[0].findViewById(R.id.relativeLayout).performClick();
        return follow(home, EmployeeProfileActivity.class);
    }

    static int employeeId(EmployeeProfileActivity profile) {
        // Reads the Employee that the profile was started with. If the extra is missing, this
        // throws NullPointerException.
        return ((Employee) profile.getIntent().getSerializableExtra("Employee")).getEmployeeId();
    }

    /** The login screen, phone typed: the OTP screen after the stand-in sent the OTP. */
    private static LoginOtpVerificationActivity askOtp(LoginActivity login, String phone, boolean employee) {
        type(login, R.id.username, phone);
        // The employee path needs only the login_as_employee button. The owner path clicks login
        // and then makes choice 0.
        if (employee) {
            click(login, R.id.login_as_employee);
        } else {
            click(login, R.id.login);
            choose(0);
        }
        return follow(login, LoginOtpVerificationActivity.class);
    }

    private <T extends Activity> T logIn(String phone, boolean employee, Class<T> home) {
        // Each login starts from a fresh launch in English and types the OTP that otpFor gives for
        // the phone.
        LoginOtpVerificationActivity otp = askOtp((LoginActivity) startInEnglish(), phone, employee);
        type(otp, R.id.login_otp, otpFor(phone));
        click(otp, R.id.submit_login_otp);
        return follow(otp, home);
    }

    /** The login screen's Sign up as employee, up to the OTP screen: the OTP typed and submitted. */
    private EmployeeAppActivity submitEmployeeOtp(SignupOtpVerificationActivity otp, String phone) {
        type(otp, R.id.login_otp, otpFor(phone));
        click(otp, R.id.submit_login_otp);
        return follow(otp, EmployeeAppActivity.class);
    }

    private static String language(Activity screen) {
        // Gives the language code of the first configured locale, such as "hi", as opposed to the
        // "hi_" form LocaleHelper stores.
        return screen.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void languageIsChosenAtLaunchAndFromSettings() {
        // The MAIN/LAUNCHER intent reaches the language screen the way a launcher tap would.
        EditLanguageActivity start = launch(EditLanguageActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        click(start, R.id.hindi_button);
        LoginActivity login = follow(start, LoginActivity.class);
        // LocaleHelper keeps the code with a trailing underscore, while the resources'
        // configuration reports the bare language.
        assertEquals("hi_", LocaleHelper.getLanguage(login));
        assertEquals("hi", language(login));

        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        // The home screen reached by signUpOwner reports English, so the Hindi chosen at launch
        // does not carry into it.
        assertEquals("en", language(home));
        settings(home).findViewById(R.id.LanguageEditButton).performClick();
        EditLanguageActivity choice = follow(home, EditLanguageActivity.class);
        // Opened from Settings, the language screen hides its prompt text. After a choice it
        // returns to the home screen instead of the login screen.
        assertEquals(View.INVISIBLE, choice.findViewById(R.id.select_language_text).getVisibility());
        click(choice, R.id.marathi_button);
        home = follow(choice, MainActivity.class);
        assertEquals("mr_", LocaleHelper.getLanguage(home));
        assertEquals("mr", language(home));
    }

    @Test
    public void ownerSignsUpAndSettingsShowsTheBusiness() {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        View page = settings(home);
        // The business name comes from a network fetch, so the test polls for it. The remaining
        // fields are then asserted directly.
        waitFor(() -> text(page, R.id.businessNameValue).equals("Rao Traders"));
        assertEquals("Asha Rao", text(page, R.id.userNameValue));
        assertEquals("9876543210", text(page, R.id.phoneValue));
        assertEquals(AdminType.BUSINESS_OWNER, ApplicationState.getAdminType());
    }

    @Test
    public void employeeSignsUpWithTheIdTheOwnerGot() {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        home = addMonthlyEmployee(home, "Ravi", "Kumar", "9876543211", 15000);
        // The id is read from the profile before logging out, so the employee sign-up can be
        // checked against it.
        int id = employeeId(profile(home, "Ravi Kumar"));
        logOut(home);

        LoginActivity login = (LoginActivity) startInEnglish();
        type(login, R.id.username, "9876543211");
        click(login, R.id.signup);
        // Choice 1 is the employee option. The employee form hides the business-name field that
        // the owner form shows.
        choose(1);
        UserSignupActivity form = follow(login, UserSignupActivity.class);
        assertEquals(View.GONE, form.findViewById(R.id.til_business_name).getVisibility());
        type(form, R.id.employeeId, String.valueOf(id));
        click(form, R.id.signupUser);
        submitEmployeeOtp(follow(form, SignupOtpVerificationActivity.class), "9876543211");
        assertEquals(AdminType.EMPLOYEE, ApplicationState.getAdminType());
        // The employee id is kept as a string, so the int read from the profile is converted
        // before comparing.
        assertEquals(String.valueOf(id), ApplicationState.getEmployeeId());
        assertEquals("Ravi Kumar", ApplicationState.getUserFullName());
        assertEquals("Rao Traders", ApplicationState.getBusinessName());
    }

    @Test
    public void ownerAndEmployeeLogInWithTheirOtp() {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        home = addMonthlyEmployee(home, "Ravi", "Kumar", "9876543211", 15000);
        int id = employeeId(profile(home, "Ravi Kumar"));
        logOut(home);

        // The employee logs in through login_as_employee and lands on EmployeeAppActivity, and the
        // owner then logs back into MainActivity.
        EmployeeAppActivity staff = logIn("9876543211", true, EmployeeAppActivity.class);
        assertEquals(AdminType.EMPLOYEE, ApplicationState.getAdminType());
        assertEquals(String.valueOf(id), ApplicationState.getEmployeeId());
        logOut(staff);

        logIn("9876543210", false, MainActivity.class);
        assertEquals(AdminType.BUSINESS_OWNER, ApplicationState.getAdminType());
        assertEquals("Rao Traders", ApplicationState.getBusinessName());
        assertEquals("Asha Rao", ApplicationState.getUserFullName());
    }

    @Test
    public void inviteLinkStoresTheIdForEmployeeSignUp() {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        home = addMonthlyEmployee(home, "Ravi", "Kumar", "9876543211", 15000);
        EmployeeProfileActivity profile = profile(home, "Ravi Kumar");
        int id = employeeId(profile);
        click(profile, R.id.inviteEmployeebutton);
        String link = null;
        // The invite SMS is sent asynchronously, so the test waits until a line containing the
        // invite text appears in the server's log.
        waitFor(() -> server.log().stream().anyMatch(l -> l.contains("invites you")));
        for (String line : server.log()) {
            // Matches an SMS line to the employee's number that contains the invite text. The link
            // is the last space-free token after ": ", and if several lines match, the last one
            // wins.
            Matcher m = Pattern.compile("SMS to \\S*9876543211: .*invites you.*: (\\S+)").matcher(line);
            if (m.find()) link = m.group(1);
        }
        assertNotNull(link);
        logOut(home);

        // Opening the link with ACTION_VIEW on the language screen stores the employee id before
        // any sign-up.
        launch(EditLanguageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        waitFor(() -> true);
        assertEquals(String.valueOf(id), ApplicationState.getEmployeeId());
        LoginActivity login = (LoginActivity) startInEnglish();
        type(login, R.id.username, "9876543211");
        click(login, R.id.signup);
        choose(1);
        // With the id already stored, the employee sign-up goes straight from login to the OTP
        // screen, skipping the form opened in the earlier test.
        follow(login, SignupOtpVerificationActivity.class);
        // Asked again (back from the OTP screen), the one answer opens one OTP screen.
        click(login, R.id.signup);
        choose(1);
        SignupOtpVerificationActivity otp = follow(login, SignupOtpVerificationActivity.class);
        // After pending work has run, no further screen has been started, so the repeated request
        // produced exactly one OTP screen.
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
        submitEmployeeOtp(otp, "9876543211");
        assertEquals(AdminType.EMPLOYEE, ApplicationState.getAdminType());
        assertEquals("Ravi Kumar", ApplicationState.getUserFullName());
    }

    @Test
    public void logoutClearsTheSessionAndStartsAgain() {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        EditLanguageActivity start = logOut(home);
        // The language screen after logout is started with FLAG_ACTIVITY_CLEAR_TASK, checked by
        // masking the flags.
        assertTrue((start.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", ApplicationState.getAuthToken());
        assertEquals("", ApplicationState.getBusinessId());
        // With the token cleared, a new start lands on the login screen again.
        assertTrue(startInEnglish() instanceof LoginActivity);
    }

    @Test
    public void ownerWithoutABusinessAddsOne() {
        signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        String first = ApplicationState.getBusinessId();
        // A signed-in owner whose session holds no business, as a login answer without one leaves it.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedprefs.diharee.com", 0)
                .edit().remove("business_id").commit();

        // A signed-in owner with no business goes from the entry screen to MainActivity, which
        // forwards to AddBusinessActivity.
        Activity main = follow(launch(EditLanguageActivity.class, new Intent(Intent.ACTION_MAIN)), MainActivity.class);
        AddBusinessActivity add = follow(main, AddBusinessActivity.class);
        click(add, R.id.add_business_button);
        BusinessSignupActivity form = follow(add, BusinessSignupActivity.class);
        type(form, R.id.businessName, "Mehta Stores");
        type(form, R.id.businessAddress, "12 Hill Road");
        click(form, R.id.createBusiness);
        MainActivity home = follow(form, MainActivity.class);
        // The business form finishes itself once home is open, so Back does not return to it.
        assertTrue(form.isFinishing());
        assertEquals("Mehta Stores", ApplicationState.getBusinessName());
        // The new business gets a non-empty id that differs from the first business's id.
        assertTrue(!ApplicationState.getBusinessId().isEmpty() && !ApplicationState.getBusinessId().equals(first));
        View page = settings(home);
        waitFor(() -> text(page, R.id.businessNameValue).equals("Mehta Stores"));
        assertEquals("12 Hill Road", text(page, R.id.businessAddressValue));
    }

    @Test
    public void ownerEditsTheBusinessFromSettings() {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        settings(home).findViewById(R.id.businessProfileEditButton).performClick();
        EditBusinessActivity edit = follow(home, EditBusinessActivity.class);
        // Typing starts only after the fetched values have filled the form, so later typing is not
        // replaced by the fetch.
        waitFor(() -> text(edit.getWindow().getDecorView(), R.id.editTextBusinessName).equals("Rao Traders"));
        type(edit, R.id.editTextBusinessName, "Rao and Sons");
        type(edit, R.id.editTextBusinessType, "Textiles");
        type(edit, R.id.editTextBusinessAddress, "4 Mill Lane");
        type(edit, R.id.editTextBusinessEmail, "rao@example.com");
        click(edit, R.id.saveBusinessButton);
        home = follow(edit, MainActivity.class);
        assertEquals("Rao and Sons", ApplicationState.getBusinessName());
        View page = settings(home);
        waitFor(() -> text(page, R.id.businessAddressValue).equals("4 Mill Lane"));
        assertEquals("Rao and Sons", text(page, R.id.businessNameValue));

        // Reopening the editor shows type and email only if the save sent them and the fetch
        // returns them.
        settings(home).findViewById(R.id.businessProfileEditButton).performClick();
        EditBusinessActivity again = follow(home, EditBusinessActivity.class);
        waitFor(() -> text(again.getWindow().getDecorView(), R.id.editTextBusinessType).equals("Textiles"));
        assertEquals("rao@example.com", text(again.getWindow().getDecorView(), R.id.editTextBusinessEmail));
    }

    @Test
    public void userEditsTheProfileFromSettings() {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        settings(home).findViewById(R.id.userProfileEditButton).performClick();
        EditUserProfileActivity edit = follow(home, EditUserProfileActivity.class);
        View form = edit.getWindow().getDecorView();
        waitFor(() -> text(form, R.id.editTextFirstname).equals("Asha"));
        assertEquals("Rao", text(form, R.id.editTextLastname));
        assertEquals("9876543210", text(form, R.id.editTextPhoneNumber));
        type(edit, R.id.editTextLastname, "Mehta");
        click(edit, R.id.saveUserButton);
        home = follow(edit, MainActivity.class);
        assertEquals("Asha Mehta", text(settings(home), R.id.userNameValue));
    }

    @Test
    public void businessCardsArePagedSharedAndSaved() throws Exception {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        settings(home).findViewById(R.id.businessCardButton).performClick();
        BusinessCardsActivity cards = follow(home, BusinessCardsActivity.class);
        // The card links arrive as the "fileName" extra, and each one holds the business id as a
        // path segment.
        java.util.List<String> links = cards.getIntent().getStringArrayListExtra("fileName");
        assertTrue(links.size() > 1);
        for (String link : links) assertTrue(link, link.contains("/" + ApplicationState.getBusinessId() + "/"));
        androidx.viewpager2.widget.ViewPager2 pager = cards.findViewById(R.id.view_pager);
        assertEquals(links.size(), pager.getAdapter().getItemCount());

        View share = cards.findViewById(R.id.btn_share);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // Share is clicked only after the first page's image has a drawable, so there is a loaded
        // card to share.
        waitFor(() -> pages.findViewHolderForAdapterPosition(0) != null && ((android.widget.ImageView)
                pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image)).getDrawable() != null);
        assertTrue(share.isEnabled());
        share.performClick();
        Intent chooser = shadowOf(cards).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("content://com.torrino.pagaar.provider/images/image.png",
                sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        java.io.File shared = new java.io.File(cards.getCacheDir(), "images/image.png");
        assertTrue(new String(java.nio.file.Files.readAllBytes(shared.toPath()), "ISO-8859-1").startsWith("\u0089PNG"));

        // Writing to shared external storage requires this permission, so it is granted before the
        // save attempts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file where the folder should be: the card can't be written, and the user is told.
        java.io.File blocked = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Vetan");
        java.nio.file.Files.write(blocked.toPath(), new byte[]{1});
        click(cards, R.id.btn_download);
        assertEquals(cards.getString(R.string.business_card_not_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(blocked.delete());
        click(cards, R.id.btn_download);
        // The first card is saved as BusinessCard0.jpg, and a chooser with ACTION_VIEW is then
        // offered on it.
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Vetan/BusinessCard0.jpg");
        assertTrue(saved.length() > 0);
        Intent open = shadowOf(cards).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith("BusinessCard0.jpg"));

        // The card in view still loading (this one never comes) while another has loaded: nothing
        // to share or save yet.
        BusinessCardsActivity loading = launch(BusinessCardsActivity.class, new Intent().putStringArrayListExtra("fileName",
                new java.util.ArrayList<>(java.util.List.of(com.torrino.Constants.hostUrl + "files/404", links.get(0)))));
        waitFor(() -> loading.findViewById(R.id.btn_share).isEnabled());
        click(loading, R.id.btn_share);
        assertEquals(loading.getString(R.string.loading), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion see the download click's own toast, not the
        // one left by share.
        ShadowToast.reset();
        click(loading, R.id.btn_download);
        assertEquals(loading.getString(R.string.loading), ShadowToast.getTextOfLatestToast());
        // Neither click on the unloaded page starts an activity.
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void settingsLinksOpenTheirPages() {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        View page = settings(home);
        page.findViewById(R.id.privacyViewButton).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        page.findViewById(R.id.shareCardView).performClick();
        // Sharing the app wraps an intent whose text is the resource message, a space, and the
        // store link.
        Intent shared = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.share_app_message)
                + " https://play.google.com/store/apps/details?id=com.torrino.pagaar", shared.getStringExtra(Intent.EXTRA_TEXT));
        page.findViewById(R.id.howToUseLayout).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getData().toString().startsWith("https://www.youtube.com/playlist"));
        page.findViewById(R.id.contactWhatsappLayout).performClick();
        // The contact link's host and its text query parameter are checked, the latter against the
        // resource message.
        Uri chat = shadowOf(home).getNextStartedActivity().getData();
        assertEquals("api.whatsapp.com", chat.getHost());
        assertEquals(home.getString(R.string.whatsapp_contact_message), chat.getQueryParameter("text"));
    }

    @Test
    public void loginSendsUnknownPhonesToSignUpAndReportsFailures() {
        LoginActivity login = (LoginActivity) startInEnglish();
        // Five digits are rejected before any request: the test gets a toast and no new screen.
        type(login, R.id.username, "98765");
        click(login, R.id.login);
        assertEquals(login.getString(R.string.please_enter_valid_phone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // An unknown number on the owner login opens the owner sign-up form with that phone filled
        // in. Spaces are stripped before comparing, because the field may format the number.
        type(login, R.id.username, "9876543219");
        click(login, R.id.login);
        choose(0);
        UserSignupActivity owner = follow(login, UserSignupActivity.class);
        assertEquals("BUSINESS_OWNER", owner.getIntent().getStringExtra("adminType"));
        assertEquals("9876543219", text(owner.getWindow().getDecorView(), R.id.phoneNumber).replace(" ", ""));
        // The same unknown number on the employee login opens the employee form instead.
        click(login, R.id.login_as_employee);
        UserSignupActivity employee = follow(login, UserSignupActivity.class);
        assertEquals("EMPLOYEE", employee.getIntent().getStringExtra("adminType"));

        // With the server stopped, the request fails asynchronously, so the test polls for the
        // login_failed toast.
        server.stop();
        click(login, R.id.login_as_employee);
        waitFor(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static String wrong(String otp) {
        // Returns a four-digit code that always differs from the given one: "1111" for "0000" and
        // "0000" otherwise.
        return otp.equals("0000") ? "1111" : "0000";
    }

    @Test
    public void aWrongOtpIsRefusedAtSignUpAndLogin() {
        LoginActivity login = (LoginActivity) startInEnglish();
        type(login, R.id.username, "9876543210");
        click(login, R.id.signup);
        choose(0);
        UserSignupActivity form = follow(login, UserSignupActivity.class);
        type(form, R.id.firstName, "Asha");
        type(form, R.id.businessName, "Rao Traders");
        click(form, R.id.signupUser);
        SignupOtpVerificationActivity signUp = follow(form, SignupOtpVerificationActivity.class);
        // The sign-up answer carries only the one-time code: nobody is signed in yet.
        assertEquals("", ApplicationState.getAuthToken());
        assertEquals(-1, ApplicationState.getLoggedUserId());
        type(signUp, R.id.login_otp, wrong(otpFor("9876543210")));
        click(signUp, R.id.submit_login_otp);
        waitFor(() -> signUp.getString(R.string.user_signup_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(signUp).getNextStartedActivity());
        // A refused OTP leaves no business id stored. The correct code typed next leads to home.
        assertEquals("", ApplicationState.getBusinessId());
        type(signUp, R.id.login_otp, otpFor("9876543210"));
        click(signUp, R.id.submit_login_otp);
        logOut(follow(signUp, MainActivity.class));

        LoginOtpVerificationActivity otp = askOtp((LoginActivity) startInEnglish(), "9876543210", false);
        type(otp, R.id.login_otp, wrong(otpFor("9876543210")));
        click(otp, R.id.submit_login_otp);
        waitFor(() -> otp.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(otp).getNextStartedActivity());
        // A refused login OTP leaves the token empty, so nobody is signed in.
        assertEquals("", ApplicationState.getAuthToken());
    }

    /** A screen recreated (rotated) after its answer opens the next screen no second time. */
    @Test
    public void aRecreatedScreenOpensItsNextScreenOnce() {
        LoginActivity login = (LoginActivity) startInEnglish();
        type(login, R.id.username, "9876543210");
        click(login, R.id.signup);
        choose(0);
        // The screen is built from the intent that login started, so the controller owns it and
        // can recreate it.
        ActivityController<UserSignupActivity> form = Robolectric.buildActivity(UserSignupActivity.class,
                started(login, UserSignupActivity.class)).setup();
        type(form.get(), R.id.firstName, "Asha");
        type(form.get(), R.id.businessName, "Rao Traders");
        click(form.get(), R.id.signupUser);
        Intent otpScreen = started(form.get(), SignupOtpVerificationActivity.class);
        // Recreation happens after the answer has already opened the OTP screen. After settle,
        // nothing further has been started.
        form.recreate();
        settle();
        assertNull(shadowOf(form.get()).getNextStartedActivity());

        ActivityController<SignupOtpVerificationActivity> otp = Robolectric.buildActivity(SignupOtpVerificationActivity.class, otpScreen).setup();
        type(otp.get(), R.id.login_otp, otpFor("9876543210"));
        click(otp.get(), R.id.submit_login_otp);
        MainActivity home = follow(otp.get(), MainActivity.class);
        // Recreating the OTP screen after it has opened home starts nothing new either.
        otp.recreate();
        settle();
        assertNull(shadowOf(otp.get()).getNextStartedActivity());
        logOut(home);

        ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
        type(again.get(), R.id.username, "9876543210");
        click(again.get(), R.id.login);
        choose(0);
        started(again.get(), LoginOtpVerificationActivity.class);
        again.recreate();
        settle();
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    /** Answers that come after the Settings page was left open nothing and tell nothing. */
    @Test
    public void settingsAnswersAfterThePageWasLeftAreDropped() {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        View page = settings(home);
        androidx.fragment.app.FragmentManager fragments = home.getSupportFragmentManager();
        Fragment shown = null;
        for (Fragment f : fragments.getFragments()) if (f instanceof SettingsFragment) shown = f;
        // The card click is made before the fragment is removed. After settle, the answer arriving
        // for the removed page starts no activity.
        page.findViewById(R.id.businessCardButton).performClick();
        fragments.beginTransaction().remove(shown).commitNow();
        settle();
        assertNull(shadowOf(home).getNextStartedActivity());

        // A new page whose business fetch fails after it was left.
        server.stop();
        SettingsFragment left = new SettingsFragment();
        fragments.beginTransaction().add(left, "left").commitNow();
        fragments.beginTransaction().remove(left).commitNow();
        settle();
        // The assertion also passes when no toast was shown at all, since it only requires that
        // the latest toast is not the fetch-failure text.
        assertTrue(!home.getString(R.string.business_not_fetched).equals(ShadowToast.getTextOfLatestToast()));
    }
}
