/*
 * Drives the employee screens under Robolectric and checks both on-screen text and the stored
 * employee records. Each test starts from owner(), clicks and types through screens, and moves on
 * with follow(); saveShows pairs a click with the toast it must raise. Stored employees are read
 * back by first name through stored() as JSON, so saved fields such as salary, pay_method, advance
 * and deduction_list are compared with what was typed. One test posts delete_employee to make
 * later edits fail, and another feeds transactions straight into the profile's list adapter.
 */
package com.torrino.pagaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import com.torrino.pagaar.ui.employee.AddDailyEmployeeSalaryActivity;
import com.torrino.pagaar.ui.employee.AddEmployeeChoiceActivity;
import com.torrino.pagaar.ui.employee.AddEmployeePersonalActivity;
import com.torrino.pagaar.ui.employee.AddEmployeeSalaryActivity;
import com.torrino.pagaar.ui.employee.AddEmployeeWorkActivity;
import com.torrino.pagaar.ui.employee.EditDailyEmployeeSalaryDetailsActivity;
import com.torrino.pagaar.ui.employee.EditEmployeeKYCDetailsActivity;
import com.torrino.pagaar.ui.employee.EditEmployeeMenuActivity;
import com.torrino.pagaar.ui.employee.EditEmployeePersonalDetailsActivity;
import com.torrino.pagaar.ui.employee.EditEmployeeSalaryDetailsActivity;
import com.torrino.pagaar.ui.employee.EditEmployeeWorkDetailsActivity;
import com.torrino.pagaar.ui.employee.EmployeeAdvanceActivity;
import com.torrino.pagaar.ui.employee.EmployeeProfileActivity;
import com.torrino.pagaar.ui.employee.EmployeeTransactionAdapter;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.ui.main.MainActivity;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** The rules the employee jobs rest on: salary totals, the add screens' checks, the balance sign, failed edits. */
public class EmployeeRulesTest extends EmployeeTestBase {

    /**
     * Clicks the button, then holds the test until the toast reads the given string resource; the
     * validation tests use it to pin which check is reported for each attempt.
     */
    private static void saveShows(Activity screen, int button, int message) {
        click(screen, button);
        // Compares against the resolved resource text, so rewording a message does not break the
        // test.
        waitFor(() -> str(message).equals(toast()));
    }

    @Test
    public void monthlySalaryTotalsCountTickedDeductionsAndEachFieldIsChecked() {
        MainActivity home = owner();
        // Choosing radioMonthly on the work screen is what makes the next screen the monthly
        // salary form.
        AddEmployeeSalaryActivity s = follow(addEmployeeWork(home, "Ravi", "Kumar", null, R.id.radioMonthly), AddEmployeeSalaryActivity.class);
        int save = R.id.buttonAddEmployee;
        // With every field empty, the first complaint is the salary one.
        saveShows(s, save, R.string.please_enter_valid_salary);
        click(s, R.id.epfToggleYes);
        type(s, R.id.basicEditText, "20k");
        // "20k" is not a number and raises a different message from the empty-field one above.
        saveShows(s, save, R.string.invalid_basic_salary);
        type(s, R.id.basicEditText, "20000");
        // A blank allowance still blocks saving, yet total earnings already show the basic pay
        // alone.
        saveShows(s, save, R.string.invalid_allowance);
        // Totals update as fields are typed, without saving: 20000 basic plus an empty allowance
        // gives 20000.00.
        assertEquals("₹ 20000.00", text(s, R.id.totalEarningsValue));
        type(s, R.id.allowanceEditText, "5000");
        // Each ticked deduction with an empty field stops the save with its own message, checked
        // in the order EPF, employee ESI, employer PF, employer ESI.
        click(s, R.id.epfCheckBox);
        saveShows(s, save, R.string.invalid_epf_deduction);
        type(s, R.id.eepfEditText, "1800");
        click(s, R.id.esiCheckBox);
        saveShows(s, save, R.string.invalid_esi_deduction);
        type(s, R.id.eesiEditText, "200");
        click(s, R.id.erpfCheckBox);
        saveShows(s, save, R.string.invalid_erpf_deduction);
        type(s, R.id.erpfEditText, "1800");
        click(s, R.id.eresiCheckBox);
        saveShows(s, save, R.string.invalid_ersi_deduction);
        type(s, R.id.eresiEditText, "650");
        // Net subtracts only the employee shares: 20000 + 5000 − 1800 − 200 = 23000; the employer
        // amounts 1800 and 650 are not subtracted.
        assertEquals("₹ 23000.00", text(s, R.id.netSalaryValue));
        // An unticked deduction is neither counted nor stored.
        click(s, R.id.epfCheckBox);
        // Without the 1800 EPF: 25000 − 200 = 24800.
        assertEquals("₹ 24800.00", text(s, R.id.netSalaryValue));
        // None of the refused saves above stored anything.
        assertNull(stored("Ravi"));

        click(s, save);
        follow(s, MainActivity.class);
        // The stored salary is the net figure, not basic plus allowance.
        assertEquals(24800, stored("Ravi").get("salary").getAsDouble(), 0.001);
        StringBuilder deductions = new StringBuilder();
        // Joins type and value of each stored deduction so the whole list, order included, is
        // checked in one comparison.
        for (JsonElement d : stored("Ravi").get("deduction_list").getAsJsonArray())
            deductions.append(d.getAsJsonObject().get("deduction_type").getAsString()).append(d.getAsJsonObject().get("value").getAsDouble()).append(' ');
        // The unticked EPF is absent while both employer rows are kept, although they do not lower
        // the net.
        assertEquals("eeesi200.0 erpf1800.0 eresi650.0 ", deductions.toString());
    }

    @Test
    public void addScreensRefuseWhatTheyCannotSave() {
        MainActivity home = owner();
        click(home, R.id.addEmployeeButton);
        Activity choice = follow(home, AddEmployeeChoiceActivity.class);
        click(choice, R.id.buttonAddManual);
        AddEmployeePersonalActivity personal = follow(choice, AddEmployeePersonalActivity.class);
        int next = R.id.buttonNextPersonal;
        // A five-digit phone is refused before the missing first name is reported, so a given
        // phone is checked first.
        type(personal, R.id.editTextPhone, "12345");
        saveShows(personal, next, R.string.please_enter_valid_phone);
        // An empty phone passes, which lets the first-name check surface.
        type(personal, R.id.editTextPhone, "");
        saveShows(personal, next, R.string.firstname_is_required);
        type(personal, R.id.editTextFirstname, "Mala");
        // Ticking invite without a phone is refused; unticking it is what lets Next through with
        // only a first name.
        click(personal, R.id.inviteEmployeeCheckBox);
        saveShows(personal, next, R.string.invite_button_provide_phone);
        click(personal, R.id.inviteEmployeeCheckBox);
        click(personal, next);
        AddEmployeeWorkActivity work = follow(personal, AddEmployeeWorkActivity.class);
        // The work step needs a payment method before going on.
        saveShows(work, R.id.buttonNextWork, R.string.please_select_payment_method);
        click(work, R.id.radioDaily);
        // radioButtonCheck is the choice later stored as "cheque".
        click(work, R.id.radioButtonCheck);
        click(work, R.id.buttonNextWork);
        AddDailyEmployeeSalaryActivity daily = follow(work, AddDailyEmployeeSalaryActivity.class);
        int save = R.id.buttonAddEmployee;
        saveShows(daily, save, R.string.please_enter_valid_salary);
        type(daily, R.id.salaryEditText, "500");
        // "8.5" hours is refused while "8" passes.
        type(daily, R.id.hoursEditText, "8.5");
        saveShows(daily, save, R.string.please_enter_valid_hours);
        type(daily, R.id.hoursEditText, "8");
        // Dues must be numeric; "0" is accepted.
        type(daily, R.id.duesEditText, "none");
        saveShows(daily, save, R.string.please_enter_valid_dues);
        // No employee named Mala exists until every field passes.
        assertNull(stored("Mala"));
        type(daily, R.id.duesEditText, "0");
        click(daily, save);
        follow(daily, MainActivity.class);
        assertEquals("cheque", stored("Mala").get("pay_method").getAsString());
    }

    @Test
    public void duesAreNegativeAndPayingThemTurnsTheBalanceIntoAnAdvance() {
        MainActivity home = owner();
        AddDailyEmployeeSalaryActivity daily = dailySalaryScreen(home, "Mala", false);
        type(daily, R.id.salaryEditText, "500");
        // Dues of 300 entered at creation become an amount the employee owes.
        type(daily, R.id.duesEditText, "300");
        click(daily, R.id.buttonAddEmployee);
        EmployeeProfileActivity profile = profile(follow(daily, MainActivity.class), "Mala Devi");
        TextView balance = profile.findViewById(R.id.profileAdvanceText);
        // The amount is shown without a sign; the prefix, red colour and pay_dues button are what
        // mark it as dues.
        assertEquals("₹ 300.00", balance.getText().toString());
        assertEquals(str(R.string.previous_dues), text(profile, R.id.advancePrefix));
        assertEquals(ContextCompat.getColor(profile, R.color.red), balance.getCurrentTextColor());
        assertEquals(str(R.string.pay_dues), text(profile, R.id.buttonAdvance));

        // Two cash payments from the profile: 300 clears the dues and 200 more becomes an advance,
        // −300 + 300 + 200 = 200.
        for (String amount : new String[]{"300", "200"}) {
            click(profile, R.id.buttonAdvance);
            EmployeeAdvanceActivity pay = follow(profile, EmployeeAdvanceActivity.class);
            type(pay, R.id.advanceInput, amount);
            click(pay, R.id.advanceCashButton);
            giveBack(profile, pay);
        }
        // A positive balance switches to the advance prefix, money colour and pay_advance button.
        assertEquals("₹ 200.00", balance.getText().toString());
        assertEquals(str(R.string.advance), text(profile, R.id.advancePrefix));
        assertEquals(ContextCompat.getColor(profile, R.color.moneyColor), balance.getCurrentTextColor());
        assertEquals(str(R.string.pay_advance), text(profile, R.id.buttonAdvance));
        // The stored advance is the signed balance, here 200.
        assertEquals(200, stored("Mala").get("advance").getAsDouble(), 0.001);
    }

    @Test
    public void aFailedEditHandsTheMenuTheEmployeeAsItWas() {
        MainActivity home = addMonthlyEmployee(owner(), "Ravi", "Kumar", null, 15000);
        home = addDailyEmployee(home, "Mala", "Devi", null, false, 500);
        EmployeeProfileActivity profile = profile(home, "Ravi Kumar");
        shadowOf(profile).clickMenuItem(R.id.editEmployeeButton);
        EditEmployeeMenuActivity menu = follow(profile, EditEmployeeMenuActivity.class);
        // Deleting the employee after the menu has opened leaves the menu holding it while the
        // server does not, so the saves that follow cannot succeed, as the unchanged values at the
        // end show.
        http("POST", "delete_employee/" + stored("Ravi").get("employee_id").getAsInt());

        click(menu, R.id.editSalaryDetailsLayout);
        EditEmployeeSalaryDetailsActivity salary = follow(menu, EditEmployeeSalaryDetailsActivity.class);
        type(salary, R.id.simpleSalaryEditText, "20000");
        // The failed salary save raises the failed-update toast and still returns to the menu.
        saveShows(salary, R.id.buttonAddEmployee, R.string.employee_details_failed_update);
        menu = follow(salary, EditEmployeeMenuActivity.class);
        // The heading still names the employee, so the menu got the record back unchanged.
        assertEquals("Ravi Kumar", text(menu, R.id.editEmpNameHeading));
        click(menu, R.id.editWorkDetailsLayout);
        EditEmployeeWorkDetailsActivity work = follow(menu, EditEmployeeWorkDetailsActivity.class);
        type(work, R.id.editTextJobTitle, "Guard");
        click(work, R.id.buttonNextWork);
        menu = follow(work, EditEmployeeMenuActivity.class);
        click(menu, R.id.editPersonalDetailsLayout);
        EditEmployeePersonalDetailsActivity personal = follow(menu, EditEmployeePersonalDetailsActivity.class);
        // The new last name must not reach the heading, checked just below.
        type(personal, R.id.editTextLastname, "Sharma");
        click(personal, R.id.buttonNextPersonal);
        menu = follow(personal, EditEmployeeMenuActivity.class);
        assertEquals("Ravi Kumar", text(menu, R.id.editEmpNameHeading));
        click(menu, R.id.editKYCDetailsLayout);
        EditEmployeeKYCDetailsActivity kyc = follow(menu, EditEmployeeKYCDetailsActivity.class);
        type(kyc, R.id.editTextAadhar, "123456789012");
        click(kyc, R.id.buttonAddEmployee);
        menu = follow(kyc, EditEmployeeMenuActivity.class);
        // Back from the menu leads to the profile, which must show the values from before any
        // edit.
        menu.onBackPressed();
        profile = follow(menu, EmployeeProfileActivity.class);
        // 15000.00 is the creation salary, not the 20000 typed; "--" shows that job title and
        // Aadhaar number were never saved.
        assertEquals("15000.00", text(profile, R.id.netSalaryValue));
        assertEquals("--", text(profile, R.id.profileJobTitleText));
        assertEquals("--", text(profile, R.id.aadhaarCardValue));

        // The same check runs for the daily employee, whose salary edit has its own screen.
        profile.onBackPressed();
        profile = profile(follow(profile, MainActivity.class), "Mala Devi");
        shadowOf(profile).clickMenuItem(R.id.editEmployeeButton);
        menu = follow(profile, EditEmployeeMenuActivity.class);
        http("POST", "delete_employee/" + stored("Mala").get("employee_id").getAsInt());
        click(menu, R.id.editSalaryDetailsLayout);
        EditDailyEmployeeSalaryDetailsActivity daily = follow(menu, EditDailyEmployeeSalaryDetailsActivity.class);
        type(daily, R.id.salaryEditText, "650");
        saveShows(daily, R.id.buttonAddEmployee, R.string.employee_details_failed_update);
        menu = follow(daily, EditEmployeeMenuActivity.class);
        menu.onBackPressed();
        // The daily wage stays at 500.00, not the 650 typed.
        assertEquals("500.00", text(follow(menu, EmployeeProfileActivity.class), R.id.netSalaryValue));
    }

    /** A transaction row reused for an advance after an unpaid salary drops the unpaid look. */
    @Test
    public void aReusedTransactionRowShowsAnAdvanceAsPaid() {
        EmployeeProfileActivity profile = profile(addMonthlyEmployee(owner(), "Ravi", "Kumar", null, 15000), "Ravi Kumar");
        PayrollJobsTest.settle();
        // The adapter is taken from the profile's payments list so rows can be set directly.
        EmployeeTransactionAdapter adapter = (EmployeeTransactionAdapter) ((RecyclerView) profile.findViewById(R.id.rvEmpProfilePayments)).getAdapter();
        Gson gson = new Gson();
        // One pending simple-salary row; its pay date cell shows the unpaid string.
        adapter.setEmployeeTransactionList(new java.util.ArrayList<>(java.util.List.of(gson.fromJson("{\"transaction_date\":\"2024-04-30\","
                + "\"status\":\"pending\",\"salary_type\":\"simple\",\"basic_salary\":15000,\"total_days\":30,\"payperiod_from_date\":\"2024-04-01\","
                + "\"payperiod_to_date\":\"2024-04-30\",\"payperiod_pay_date\":\"2024-04-30\"}", Transaction.class))));
        assertEquals(str(R.string.unpaid), text(row(profile, R.id.rvEmpProfilePayments, R.id.payDate, null), R.id.payDate));
        // Replacing the list with one paid payment rebinds the same row position, so unpaid
        // styling left from the first bind would show here.
        adapter.setEmployeeTransactionList(new java.util.ArrayList<>(java.util.List.of(gson.fromJson(
                "{\"transaction_date\":\"2024-05-02\",\"status\":\"paid\",\"payment\":1000}", Transaction.class))));
        View row = row(profile, R.id.rvEmpProfilePayments, R.id.payDate, null);
        // The pay date is back in the default text colour, and its label is visible again.
        assertEquals(ContextCompat.getColor(profile, R.color.defaulTextColor), ((TextView) row.findViewById(R.id.payDate)).getCurrentTextColor());
        assertEquals(View.VISIBLE, row.findViewById(R.id.payDateLabel).getVisibility());
    }
}
