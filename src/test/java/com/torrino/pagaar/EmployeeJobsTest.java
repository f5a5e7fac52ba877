/*
 * Exercises the owner's employee screens the way a user moves through them, starting from the
 * owner's home. Covered are the home's page navigation, the employee list, the add flows (manual
 * monthly, daily, weekly and from an Aadhaar QR code), the profile's contact actions and invite,
 * and the edit, deactivate and delete flows. Advances paid in cash or by UPI are also viewed,
 * edited and deleted. Each test checks the screens and also the stored record through stored, plus
 * the server's log or an http call where SMS or transactions matter. The helpers payCash and
 * editMenu are shared by the advance and edit tests.
 */
package com.torrino.pagaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torrino.pagaar.ui.employee.AddDailyEmployeeSalaryActivity;
import com.torrino.pagaar.ui.employee.AddEmployeeChoiceActivity;
import com.torrino.pagaar.ui.employee.AddEmployeePersonalActivity;
import com.torrino.pagaar.ui.employee.AddEmployeeSalaryActivity;
import com.torrino.pagaar.ui.employee.AddEmployeeWorkActivity;
import com.torrino.pagaar.ui.employee.EditDailyEmployeeSalaryDetailsActivity;
import com.torrino.pagaar.ui.employee.EditEmployeeAdvanceActivity;
import com.torrino.pagaar.ui.employee.EditEmployeeKYCDetailsActivity;
import com.torrino.pagaar.ui.employee.EditEmployeeMenuActivity;
import com.torrino.pagaar.ui.employee.EditEmployeePersonalDetailsActivity;
import com.torrino.pagaar.ui.employee.EditEmployeeSalaryDetailsActivity;
import com.torrino.pagaar.ui.employee.EditEmployeeWorkDetailsActivity;
import com.torrino.pagaar.ui.employee.EmployeeAdvanceActivity;
import com.torrino.pagaar.ui.employee.EmployeeDeactivatedActivity;
import com.torrino.pagaar.ui.employee.EmployeeProfileActivity;
import com.torrino.pagaar.ui.employee.ScanCodeActivity;
import com.torrino.pagaar.ui.employee.ViewEmployeeAdvanceActivity;
import com.torrino.pagaar.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13-24: the owner's employees, each from the owner's home as a user goes. */
public class EmployeeJobsTest extends EmployeeTestBase {

    /** Pays an advance in cash from the profile's button: the profile after the result. */
    private static EmployeeProfileActivity payCash(EmployeeProfileActivity profile, String amount) {
        // Opens the advance screen from the profile's button, types the amount and pays in cash.
        click(profile, R.id.buttonAdvance);
        EmployeeAdvanceActivity pay = follow(profile, EmployeeAdvanceActivity.class);
        type(pay, R.id.advanceInput, amount);
        click(pay, R.id.advanceCashButton);
        // giveBack passes the advance screen's outcome back to the profile before it is returned,
        // and job23 then reads ₹ 1000.00 from the profile's advance text.
        giveBack(profile, pay);
        return profile;
    }

    /** The edit menu reached from the profile's Edit item. */
    static EditEmployeeMenuActivity editMenu(EmployeeProfileActivity profile) {
        // Robolectric's shadow clicks the options menu item directly, so no menu has to be opened
        // on screen first.
        shadowOf(profile).clickMenuItem(R.id.editEmployeeButton);
        return follow(profile, EditEmployeeMenuActivity.class);
    }

    @Test
    public void job13_ownerHomePagesFollowTheBottomNavigation() {
        MainActivity home = owner();
        ViewPager pages = home.findViewById(R.id.view_pager_main);
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation_main);
        click(home, R.id.pay_history);
        assertEquals(2, pages.getCurrentItem());
        click(home, R.id.settings);
        assertEquals(3, pages.getCurrentItem());
        // Moving the pager by code must check the matching navigation item and uncheck the one
        // that was checked before; idle lets that update run first.
        pages.setCurrentItem(1);
        idle();
        assertTrue(nav.getMenu().findItem(R.id.attendance).isChecked());
        assertFalse(nav.getMenu().findItem(R.id.settings).isChecked());
        click(home, R.id.employees);
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void job14_employeeListShowsDuesAndTilesAndOpensTheProfile() {
        // A null phone is accepted for the monthly employee, and a toast confirms the add by full
        // name.
        MainActivity home = addMonthlyEmployee(owner(), "Ravi", "Kumar", null, 15000);
        assertEquals("Ravi Kumar was added", toast());
        // Mala is added as a daily employee with 300 of previous dues.
        AddDailyEmployeeSalaryActivity daily = dailySalaryScreen(home, "Mala", false);
        type(daily, R.id.salaryEditText, "500");
        type(daily, R.id.duesEditText, "300");
        click(daily, R.id.buttonAddEmployee);
        home = follow(daily, MainActivity.class);

        View mala = row(home, "Mala Devi");
        // Dues show under the previous_dues label as a red rupee amount.
        assertEquals(str(R.string.previous_dues), text(mala, R.id.advanceTextView));
        assertEquals("₹ 300.00", text(mala, R.id.advanceMoney));
        assertEquals(ContextCompat.getColor(home, R.color.red), ((TextView) mala.findViewById(R.id.advanceMoney)).getCurrentTextColor());
        View ravi = row(home, "Ravi Kumar");
        // Ravi has no dues, so his amount is made INVISIBLE rather than GONE, which keeps the
        // row's layout the same.
        assertEquals(View.INVISIBLE, ravi.findViewById(R.id.advanceMoney).getVisibility());
        assertEquals("R", text(ravi, R.id.employeeTileImageTextView));
        // Mala's row sits above Ravi's even though she was added after him.
        assertTrue(mala.getTop() < ravi.getTop());

        EmployeeProfileActivity profile = profile(home, "Ravi Kumar");
        assertEquals("Ravi Kumar", text(profile, R.id.empNameProfile2));
    }

    @Test
    public void job15_addMonthlyEmployeeWithPhotoContactInviteAndEpf() {
        MainActivity home = owner();
        click(home, R.id.addEmployeeButton);
        Activity choice = follow(home, AddEmployeeChoiceActivity.class);
        click(choice, R.id.buttonAddManual);
        AddEmployeePersonalActivity personal = follow(choice, AddEmployeePersonalActivity.class);
        // choose and pick answer the photo and contact requests that these buttons start, so the
        // form fills in as if the user had chosen them.
        click(personal, R.id.fabAddEmpProfilePhoto);
        choose(1);
        pick(personal, "photo");
        click(personal, R.id.pickcontact);
        pick(personal, "contact");
        // The contact's number can come back with spaces, so they are removed before it is
        // compared.
        assertEquals("9876500002", text(personal, R.id.editTextPhone).replace(" ", ""));
        type(personal, R.id.editTextFirstname, "Sita");
        type(personal, R.id.editTextLastname, "Rao");
        click(personal, R.id.radioButtonFemale);
        click(personal, R.id.inviteEmployeeCheckBox);
        click(personal, R.id.buttonNextPersonal);
        AddEmployeeWorkActivity work = follow(personal, AddEmployeeWorkActivity.class);
        type(work, R.id.editTextJobTitle, "Cook");
        click(work, R.id.radioMonthly);
        click(work, R.id.radioButtonCash);
        click(work, R.id.buttonNextWork);
        AddEmployeeSalaryActivity salary = follow(work, AddEmployeeSalaryActivity.class);
        // The start date shown is the one the employee carries on.
        assertEquals(text(work, R.id.editTextStartDate), ((com.torrino.pagaar.data.model.Employee) salary.getIntent().getSerializableExtra("Employee")).getStartDate());
        // Turning on EPF switches to the detailed salary form. Earnings are 10000 + 2000 = 12000.
        // Deductions are the employee EPF 1200 plus ESI 90, which is 1290. Net is 12000 - 1290 =
        // 10710. The 1300 employer EPF is shown apart and is not taken off the net.
        click(salary, R.id.epfToggleYes);
        type(salary, R.id.basicEditText, "10000");
        type(salary, R.id.allowanceEditText, "2000");
        click(salary, R.id.epfCheckBox);
        type(salary, R.id.eepfEditText, "1200");
        click(salary, R.id.esiCheckBox);
        type(salary, R.id.eesiEditText, "90");
        click(salary, R.id.erpfCheckBox);
        type(salary, R.id.erpfEditText, "1300");
        assertEquals("₹ 12000.00", text(salary, R.id.totalEarningsValue));
        assertEquals("₹ 1290.00", text(salary, R.id.totalDeductionsValue));
        assertEquals("₹ 10710.00", text(salary, R.id.netSalaryValue));
        assertEquals("₹ 1300.00", text(salary, R.id.totalEmployerContributionValue));
        click(salary, R.id.buttonAddEmployee);
        home = follow(salary, MainActivity.class);
        assertEquals("Sita Rao was added", toast());
        // The add screens close under the home, so Back can't bring the saved form again.
        assertTrue((home.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        JsonObject sita = stored("Sita");
        // The stored salary is the net, 10710, and not the gross; the three ticked boxes give
        // three deduction_list entries.
        assertEquals(10710, sita.get("salary").getAsDouble(), 0.001);
        assertEquals(10000, sita.get("basic_salary").getAsDouble(), 0.001);
        assertEquals(3, sita.get("deduction_list").getAsJsonArray().size());
        // The stored phone carries a 91 country prefix in front of the ten digits picked from the
        // contact.
        assertEquals("919876500002", sita.get("phone").getAsString());
        assertEquals("female", sita.get("gender").getAsString());
        // The profile photo is stored as a link on the local test server.
        assertTrue(sita.get("profile_pic").getAsString().startsWith("http://127.0.0.1"));
        int id = sita.get("employee_id").getAsInt();
        // Because the invite box was ticked, an SMS carrying the new employee's id must appear in
        // the server log; the id may be URL-encoded as %3D or plain, so both forms are accepted.
        waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("SMS to 919876500002") && l.contains("employee_id%3D" + id)
                || l.startsWith("SMS to 919876500002") && l.contains("employee_id=" + id)));

        View row = row(home, "Sita Rao");
        assertEquals("Cook", text(row, R.id.employeeJobTitle));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewProfilePhoto).getVisibility());
        EmployeeProfileActivity profile = profile(home, "Sita Rao");
        assertEquals("10710.00", text(profile, R.id.netSalaryValue));
        assertEquals("₹ 10000.00", text(profile, R.id.regularPayValue));
        assertEquals("₹ 1200.00", text(profile, R.id.eepfValue));
        // The eresiValue row is hidden, since no amount was entered for it.
        assertEquals(View.GONE, profile.findViewById(R.id.eresiValue).getVisibility());
    }

    @Test
    public void job16_addDailyAndWeeklyEmployees() {
        MainActivity home = owner();
        AddDailyEmployeeSalaryActivity daily = dailySalaryScreen(home, "Mala", false);
        type(daily, R.id.salaryEditText, "500");
        // Zero work hours is refused with a toast and nothing is saved; the next try with 9 hours
        // and 250 of dues goes through.
        type(daily, R.id.hoursEditText, "0");
        click(daily, R.id.buttonAddEmployee);
        assertEquals(str(R.string.work_hours_cannot_be_zero), toast());
        type(daily, R.id.hoursEditText, "9");
        type(daily, R.id.duesEditText, "250");
        click(daily, R.id.buttonAddEmployee);
        home = follow(daily, MainActivity.class);
        assertTrue((home.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The true flag makes this helper add a weekly employee, which the stored employee_type
        // confirms below.
        home = addDailyEmployee(home, "Om", "Das", null, true, 3000);

        JsonObject mala = stored("Mala");
        assertEquals("daily", mala.get("employee_type").getAsString());
        assertEquals(500, mala.get("salary").getAsDouble(), 0.001);
        assertEquals(9, mala.get("daily_hours").getAsInt());
        // Dues typed as 250 are stored as an advance of -250, so a negative advance means money
        // owed to the employee.
        assertEquals(-250, mala.get("advance").getAsDouble(), 0.001);
        assertEquals("weekly", stored("Om").get("employee_type").getAsString());
        assertEquals(3000, stored("Om").get("salary").getAsDouble(), 0.001);
        EmployeeProfileActivity profile = profile(home, "Mala Devi");
        assertEquals("9", text(profile, R.id.dailyHoursValue));
    }

    @Test
    public void job17_addEmployeeFromAnAadhaarQrCode() {
        MainActivity home = owner();
        click(home, R.id.addEmployeeButton);
        Activity choice = follow(home, AddEmployeeChoiceActivity.class);
        click(choice, R.id.buttonAddUsingAdhaarQr);
        ScanCodeActivity scan = follow(choice, ScanCodeActivity.class);
        // Text that is not a card's data gives the scan-failed toast and closes the scanner.
        scan.handleResult(new Result("not a card", null, null, BarcodeFormat.QR_CODE));
        assertEquals(str(R.string.aadhaar_card_scan_failed), toast());
        assertTrue(scan.isFinishing());

        click(choice, R.id.buttonAddUsingAdhaarQr);
        scan = follow(choice, ScanCodeActivity.class);
        // Card XML fills the form: the name is split at its first space into first name Ravi and
        // last name Kumar Sharma, and the address joins house, street, vtc, po, dist, subdist,
        // state and pc with single spaces.
        scan.handleResult(new Result("<?xml version=\"1.0\"?><PrintLetterBarcodeData uid=\"123456789012\" name=\"Ravi Kumar Sharma\""
                + " gender=\"M\" house=\"12\" street=\"MG Road\" vtc=\"Pune\" po=\"Camp\" dist=\"Pune\" subdist=\"Haveli\""
                + " state=\"Maharashtra\" pc=\"411001\"/>", null, null, BarcodeFormat.QR_CODE));
        AddEmployeePersonalActivity personal = follow(scan, AddEmployeePersonalActivity.class);
        assertEquals("Ravi", text(personal, R.id.editTextFirstname));
        assertEquals("Kumar Sharma", text(personal, R.id.editTextLastname));
        assertEquals("12 MG Road Pune Camp Pune Haveli Maharashtra 411001", text(personal, R.id.editTextAddress));
        click(personal, R.id.buttonNextPersonal);
        AddEmployeeWorkActivity work = follow(personal, AddEmployeeWorkActivity.class);
        click(work, R.id.radioButtonCash);
        click(work, R.id.buttonNextWork);
        AddEmployeeSalaryActivity salary = follow(work, AddEmployeeSalaryActivity.class);
        type(salary, R.id.simpleSalaryEditText, "9000");
        click(salary, R.id.buttonAddEmployee);
        follow(salary, MainActivity.class);

        // The card's uid is stored as aadhar, and gender M as male.
        JsonObject ravi = stored("Ravi");
        assertEquals("123456789012", ravi.get("aadhar").getAsString());
        assertEquals("male", ravi.get("gender").getAsString());
        assertEquals("Kumar Sharma", ravi.get("lastname").getAsString());
    }

    @Test
    public void job18_profileShowsInformationAndOpensCallWhatsappAndEmail() {
        EmployeeProfileActivity profile = profile(addMonthlyEmployee(owner(), "Ravi", "Kumar", "9876543211", 15000), "Ravi Kumar");
        // The information button swaps the panels: the payments list becomes INVISIBLE and the
        // information scroll view becomes VISIBLE.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rvEmpProfilePayments).getVisibility());
        click(profile, R.id.empInformationButton);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.empProfileInformationScrollView).getVisibility());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.rvEmpProfilePayments).getVisibility());
        assertEquals("15000.00", text(profile, R.id.netSalaryValue));
        // A simple salary hides the regular pay row and shows only the net salary.
        assertEquals(View.GONE, profile.findViewById(R.id.regularPayValue).getVisibility());
        assertEquals("9876543211", text(profile, R.id.profilePhoneText));
        assertEquals("cash", text(profile, R.id.profilePaymentMethodText));

        click(profile, R.id.callButton);
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Calling dials, and does not place the call, using the phone with the 91 prefix; WhatsApp
        // opens a web link carrying the same number.
        assertEquals("tel:919876543211", call.getDataString());
        click(profile, R.id.whatsappIcon);
        assertEquals("https://api.whatsapp.com/send?phone=919876543211", shadowOf(profile).getNextStartedActivity().getDataString());
        // An app for SENDTO mailto must be installed in the shadow package manager first, or there
        // is nothing for the email intent to resolve to.
        installAppFor(Intent.ACTION_SENDTO, "mailto");
        click(profile, R.id.emailIcon);
        Intent mail = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }

    @Test
    public void job19_inviteFromTheProfileNeedsAPhone() {
        MainActivity home = addMonthlyEmployee(owner(), "Ravi", "Kumar", "9876543211", 15000);
        EmployeeProfileActivity profile = profile(home, "Ravi Kumar");
        click(profile, R.id.inviteEmployeebutton);
        // The invite's success toast appears after the server replies, so the test waits for it,
        // and the SMS log must then hold Ravi's id.
        waitFor(() -> str(R.string.employee_invite_sucess).equals(toast()));
        int id = stored("Ravi").get("employee_id").getAsInt();
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("SMS to 919876543211") && l.contains("employee_id%3D" + id)
                || l.startsWith("SMS to 919876543211") && l.contains("employee_id=" + id)));

        profile.onBackPressed();
        home = addMonthlyEmployee(follow(profile, MainActivity.class), "Mala", "Devi", null, 9000);
        profile = profile(home, "Mala Devi");
        click(profile, R.id.inviteEmployeebutton);
        // An employee saved without a phone can't be invited; the button only shows a toast asking
        // for one.
        assertEquals(str(R.string.invite_button_provide_phone), toast());
    }

    @Test
    public void job20_editPersonalWorkAndKyc() {
        EmployeeProfileActivity profile = profile(addMonthlyEmployee(owner(), "Ravi", "Kumar", "9876543211", 15000), "Ravi Kumar");
        EditEmployeeMenuActivity menu = editMenu(profile);
        click(menu, R.id.editPersonalDetailsLayout);
        EditEmployeePersonalDetailsActivity personal = follow(menu, EditEmployeePersonalDetailsActivity.class);
        type(personal, R.id.editTextLastname, "Sharma");
        type(personal, R.id.editTextEmail, "ravi@example.com");
        click(personal, R.id.fabAddEmpProfilePhoto);
        choose(1);
        pick(personal, "photo");
        click(personal, R.id.buttonNextPersonal);
        menu = follow(personal, EditEmployeeMenuActivity.class);
        // Saving personal details returns to the edit menu, whose heading already shows the new
        // last name.
        assertEquals("Ravi Sharma", text(menu, R.id.editEmpNameHeading));

        click(menu, R.id.editWorkDetailsLayout);
        EditEmployeeWorkDetailsActivity work = follow(menu, EditEmployeeWorkDetailsActivity.class);
        click(work, R.id.editTextStartDate);
        // pickDate's month argument reads as one-based here, since 3 is shown as Mar on the
        // profile and stored as 03.
        pickDate(2024, 3, 5);
        click(work, R.id.radioButtonUPI);
        type(work, R.id.editTextUpiId, "ravi@upi");
        click(work, R.id.buttonNextWork);
        menu = follow(work, EditEmployeeMenuActivity.class);

        click(menu, R.id.editKYCDetailsLayout);
        EditEmployeeKYCDetailsActivity kyc = follow(menu, EditEmployeeKYCDetailsActivity.class);
        // Each KYC photo button (Aadhaar, PAN and other) is answered with a picked image.
        for (int photo : new int[]{R.id.aadharPhoto, R.id.panPhoto, R.id.otherPhoto}) {
            click(kyc, photo);
            choose(1);
            pick(kyc, "kyc");
        }
        // An Aadhaar number with spaces is refused, and so is a PAN in lower case; only 12 plain
        // digits and an upper-case PAN are saved.
        type(kyc, R.id.editTextAadhar, "1234 5678 9012");
        click(kyc, R.id.buttonAddEmployee);
        assertEquals(str(R.string.invalid_aadhar_number), toast());
        type(kyc, R.id.editTextAadhar, "123456789012");
        type(kyc, R.id.editTextPAN, "abcde1234f");
        click(kyc, R.id.buttonAddEmployee);
        assertEquals(str(R.string.invalid_pan_number), toast());
        type(kyc, R.id.editTextPAN, "ABCDE1234F");
        click(kyc, R.id.buttonAddEmployee);
        menu = follow(kyc, EditEmployeeMenuActivity.class);
        // Back from the edit menu returns to the profile, which must show every change made
        // through the three edit screens.
        menu.onBackPressed();
        profile = follow(menu, EmployeeProfileActivity.class);

        assertEquals("Ravi Sharma", text(profile, R.id.empNameProfile2));
        assertEquals("ravi@example.com", text(profile, R.id.profileEmailText));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imageViewProfilePhoto2).getVisibility());
        assertEquals("Mar 05, 2024", text(profile, R.id.profileStartDateText));
        assertEquals("upi", text(profile, R.id.profilePaymentMethodText));
        assertShown(profile, R.id.upiIdValue, "ravi@upi");
        assertEquals("123456789012", text(profile, R.id.aadhaarCardValue));
        assertEquals("ABCDE1234F", text(profile, R.id.panNumberValue));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.panPhoto).getVisibility());
        JsonObject ravi = stored("Ravi");
        assertEquals("2024-03-05", ravi.get("start_date").getAsString());
        // The other KYC photo and the profile photo are both stored on the record.
        assertTrue(ravi.has("other_pic") && ravi.has("profile_pic"));
    }

    @Test
    public void job20_editMonthlyAndDailySalary() {
        MainActivity home = addMonthlyEmployee(owner(), "Ravi", "Kumar", null, 15000);
        EditEmployeeMenuActivity menu = editMenu(profile(home, "Ravi Kumar"));
        click(menu, R.id.editSalaryDetailsLayout);
        EditEmployeeSalaryDetailsActivity salary = follow(menu, EditEmployeeSalaryDetailsActivity.class);
        // The simple salary field shows the stored amount as a double, 15000.0.
        assertEquals("15000.0", text(salary, R.id.simpleSalaryEditText));
        click(salary, R.id.epfToggleYes);
        type(salary, R.id.basicEditText, "12000");
        type(salary, R.id.allowanceEditText, "3000");
        click(salary, R.id.epfCheckBox);
        click(salary, R.id.buttonAddEmployee);
        // With the EPF box ticked but no amount typed, saving is refused with the
        // invalid_epf_deduction toast.
        assertEquals(str(R.string.invalid_epf_deduction), toast());
        type(salary, R.id.eepfEditText, "1800");
        // Net pay is 12000 basic + 3000 allowance - 1800 EPF = 13200, and saving with basic pay
        // stores the salary_type as complex.
        assertEquals("₹ 13200.00", text(salary, R.id.netSalaryValue));
        click(salary, R.id.buttonAddEmployee);
        menu = follow(salary, EditEmployeeMenuActivity.class);
        menu.onBackPressed();
        EmployeeProfileActivity profile = follow(menu, EmployeeProfileActivity.class);
        assertEquals("13200.00", text(profile, R.id.netSalaryValue));
        assertEquals("₹ 12000.00", text(profile, R.id.regularPayValue));
        assertEquals("complex", stored("Ravi").get("salary_type").getAsString());

        profile.onBackPressed();
        home = addDailyEmployee(follow(profile, MainActivity.class), "Mala", "Devi", null, false, 500);
        menu = editMenu(profile(home, "Mala Devi"));
        click(menu, R.id.editSalaryDetailsLayout);
        EditDailyEmployeeSalaryDetailsActivity daily = follow(menu, EditDailyEmployeeSalaryDetailsActivity.class);
        // The daily edit screen takes the daily rate and the hours; the profile then shows 650.00
        // and 10.
        type(daily, R.id.salaryEditText, "650");
        type(daily, R.id.hoursEditText, "10");
        click(daily, R.id.buttonAddEmployee);
        menu = follow(daily, EditEmployeeMenuActivity.class);
        menu.onBackPressed();
        profile = follow(menu, EmployeeProfileActivity.class);
        assertEquals("650.00", text(profile, R.id.netSalaryValue));
        assertEquals("10", text(profile, R.id.dailyHoursValue));
        assertEquals(650, stored("Mala").get("salary").getAsDouble(), 0.001);
    }

    @Test
    public void job21_deactivateAndActivateWithTheirDates() {
        EmployeeProfileActivity profile = profile(addMonthlyEmployee(owner(), "Ravi", "Kumar", null, 15000), "Ravi Kumar");
        shadowOf(profile).clickMenuItem(R.id.deactivateEmployeeButton);
        // Picking the deactivation date is what completes the action: the record turns inactive
        // and the deactivated list opens.
        pickDate(2024, 6, 30);
        EmployeeDeactivatedActivity deactivated = follow(profile, EmployeeDeactivatedActivity.class);
        assertEquals("inactive", stored("Ravi").get("status").getAsString());
        View row = row(deactivated, R.id.rvDeactivatedEmployees, R.id.textView, "Ravi Kumar");
        // A deactivated employee's row and profile show the deactivated label in place of the job
        // title.
        assertEquals(str(R.string.deactivated), text(row, R.id.employeeJobTitle));

        row.findViewById(R.id.relativeLayout).performClick();
        profile = follow(deactivated, EmployeeProfileActivity.class);
        assertEquals(str(R.string.deactivated), text(profile, R.id.profileJobTitleText));
        shadowOf(profile).clickMenuItem(R.id.activateEmployeeButton);
        // Activating needs a date as well, and that date becomes the stored start_date when the
        // status returns to active.
        pickDate(2024, 8, 1);
        follow(profile, MainActivity.class);
        JsonObject ravi = stored("Ravi");
        assertEquals("active", ravi.get("status").getAsString());
        assertEquals("2024-08-01", ravi.get("start_date").getAsString());
    }

    @Test
    public void job22_deleteAfterTheConfirmation() {
        EmployeeProfileActivity profile = profile(addMonthlyEmployee(owner(), "Ravi", "Kumar", null, 15000), "Ravi Kumar");
        shadowOf(profile).clickMenuItem(R.id.deleteEmployeeButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(stored("Ravi") != null);
        shadowOf(profile).clickMenuItem(R.id.deleteEmployeeButton);
        yes();
        MainActivity home = follow(profile, MainActivity.class);
        assertNull(stored("Ravi"));
        // Deleting the only employee returns to the home, where the empty-list text appears once
        // the list reloads.
        waitFor(() -> home.findViewById(R.id.noEmployeesText).getVisibility() == View.VISIBLE);
    }

    @Test
    public void job23_payAnAdvanceInCashAndByUpi() {
        EmployeeProfileActivity profile = profile(addMonthlyEmployee(owner(), "Ravi", "Kumar", "9876543211", 15000), "Ravi Kumar");
        payCash(profile, "1000");
        // One cash advance of 1000 shows as ₹ 1000.00 on the profile.
        assertEquals("₹ 1000.00", text(profile, R.id.profileAdvanceText));

        click(profile, R.id.buttonAdvance);
        EmployeeAdvanceActivity pay = follow(profile, EmployeeAdvanceActivity.class);
        type(pay, R.id.advanceInput, "500");
        click(pay, R.id.advanceUpiButton);
        // Paying by UPI first asks for the payee's UPI id in a dialog; the chooser app must be
        // installed so the payment intent can start.
        editIn(latestDialog().getWindow().getDecorView()).setText("ravi@upi");
        installAppFor(Intent.ACTION_CHOOSER, null);
        yes();
        Intent chooser = shadowOf(pay).getNextStartedActivityForResult().intent;
        // The UPI payment intent sits inside the chooser's EXTRA_INTENT, with pa set to the UPI id
        // and am set to the amount as a double, 500.0.
        Uri upi = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("ravi@upi", upi.getQueryParameter("pa"));
        assertEquals("500.0", upi.getQueryParameter("am"));
        // The result's response text reports SUCCESS, which lets the payment be recorded.
        shadowOf(pay).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T1&Status=SUCCESS&ApprovalRefNo=77"));
        giveBack(profile, pay);
        // The advances add up: 1000 cash + 500 UPI = 1500, shown under the advance prefix and
        // stored as 1500.
        assertEquals("₹ 1500.00", text(profile, R.id.profileAdvanceText));
        assertEquals(str(R.string.advance), text(profile, R.id.advancePrefix));
        assertEquals(1500, stored("Ravi").get("advance").getAsDouble(), 0.001);
        // The server's transaction list for Ravi must hold an entry marked upi.
        assertTrue(http("GET", "user_transactions?employee_id=" + stored("Ravi").get("employee_id").getAsInt()).contains("\"upi\""));
    }

    @Test
    public void job24_viewEditAndDeleteAnAdvance() {
        EmployeeProfileActivity profile = profile(addMonthlyEmployee(owner(), "Ravi", "Kumar", null, 15000), "Ravi Kumar");
        payCash(profile, "1000");
        // The row is found by its amount text, and its inner layout takes the click that opens the
        // advance.
        row(profile, R.id.rvEmpProfilePayments, R.id.totalNetAmount, "1000.00").findViewById(R.id.constraintLayout).performClick();
        ViewEmployeeAdvanceActivity view = follow(profile, ViewEmployeeAdvanceActivity.class);
        assertEquals("1000.0", text(view, R.id.advanceInput));
        shadowOf(view).clickMenuItem(R.id.menuEditTransaction);
        EditEmployeeAdvanceActivity edit = follow(view, EditEmployeeAdvanceActivity.class);
        type(edit, R.id.advanceInput, "1500");
        click(edit, R.id.updateAdvanceButton);
        profile = follow(edit, EmployeeProfileActivity.class);
        // Updating the advance closes the edit screen and returns to the profile with the new
        // total, 1500.
        assertTrue(edit.isFinishing());
        assertEquals("₹ 1500.00", text(profile, R.id.profileAdvanceText));
        assertEquals(1500, stored("Ravi").get("advance").getAsDouble(), 0.001);

        row(profile, R.id.rvEmpProfilePayments, R.id.totalNetAmount, "1500.00").findViewById(R.id.constraintLayout).performClick();
        view = follow(profile, ViewEmployeeAdvanceActivity.class);
        // Deleting asks for confirmation; after yes the advance falls to 0, both on screen and in
        // the stored record.
        shadowOf(view).clickMenuItem(R.id.menuDeleteAdvanceTransaction);
        yes();
        giveBack(profile, view);
        assertEquals("₹ 0.00", text(profile, R.id.profileAdvanceText));
        assertEquals(0, stored("Ravi").get("advance").getAsDouble(), 0.001);
    }
}
