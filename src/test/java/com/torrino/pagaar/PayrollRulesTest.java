/*
 * Checks payroll arithmetic and date rules by driving the app's screens under Robolectric and
 * reading what they show. Test rows are parsed from backend-style JSON into a Transaction and
 * opened on the monthly pay screen or the payslip for an April 2024 period. The daily pay screen
 * gets its own parsed response. The pay-date test and the work-day test first sign up an owner,
 * and the work-day test posts attendance through EmployeeTestBase.http before opening the
 * calendar. Text reading, number formatting, picker handling and settling come from
 * PayrollJobsTest helpers.
 */
package com.torrino.pagaar;

import static com.torrino.pagaar.PayrollJobsTest.amount;
import static com.torrino.pagaar.PayrollJobsTest.dialog;
import static com.torrino.pagaar.PayrollJobsTest.money;
import static com.torrino.pagaar.PayrollJobsTest.pick;
import static com.torrino.pagaar.PayrollJobsTest.settle;
import static com.torrino.pagaar.PayrollJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.torrino.ApplicationState;
import com.torrino.pagaar.data.model.PayrollTransactionResponse;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.ui.employee.EmployeeAttendanceActivity;
import com.torrino.pagaar.ui.main.MainActivity;
import com.torrino.pagaar.ui.payperiod.PayperiodEmployeeTransactionActivity;
import com.torrino.pagaar.ui.payroll.CreatePayrollActivity;
import com.torrino.pagaar.ui.payroll.CreatePayrollDailyEmployeeActivity;
import com.torrino.pagaar.ui.payroll.CreatePayrollEmployeeActivity;
import com.torrino.pagaar.ui.payroll.PayrollTransactionDailyResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;

/** The rules the payroll jobs rest on: proration, the balance after a payment, the pay-date range. */
public class PayrollRulesTest extends AppTest {

    /** A payroll row as the backend sends it, as CreatePayrollActivity turns it into a transaction. */
    private static Transaction row(String json) {
        // The caller's fields follow the fixed ones, so a key given twice, as allowance_list and
        // deduction_list are in the complex row, must take the caller's value for the complex
        // figures below to come out.
        return new Transaction(new Gson().fromJson("{\"receiver_id\":\"9\",\"receiver_firstname\":\"Ravi\",\"receiver_lastname\":\"Kumar\","
                + "\"payment_method\":\"cash\",\"status\":\"pending\",\"allowance_list\":[],\"deduction_list\":[]," + json + "}",
                PayrollTransactionResponse.class));
    }

    /**
     * The period extras are fixed, so the figures each test expects depend only on the row's own
     * fields.
     */
    private static <T extends Activity> T open(Class<T> screen, Transaction t) {
        return launch(screen, new Intent().putExtra("transaction", t).putExtra("payperiodFromDate", "2024-04-01")
                .putExtra("payperiodToDate", "2024-04-30").putExtra("payperiodPayDate", "2024-04-30"));
    }

    @Test
    public void prorationOfSimpleAndComplexSalaries() {
        // Simple: 10 days before joining, 2 absences in the other 20: 1 - 12/30 of the salary, plus all the overtime.
        Transaction simple = row("\"basic_salary\":30000,\"salary_type\":\"simple\",\"total_days\":20,\"delta_days\":10,"
                + "\"absent_days\":2,\"overtime_salary\":250,\"employee_cost\":18250");
        // Simple case traced: 30000 × (1 − 12/30) = 18000, plus the 250 overtime, gives 18250, the
        // same as the row's employee_cost.
        CreatePayrollEmployeeActivity pay = open(CreatePayrollEmployeeActivity.class, simple);
        assertEquals("18250.00", text(pay, R.id.totalSalaryValue));
        // The screen and the Transaction's own getTotalSalary must agree, so both are checked.
        assertEquals("18250.00", money(simple.getTotalSalary()));

        // Complex: 3 absences in 30 days scale basic, allowance and every contribution by 0.9; the employer's are not deducted.
        Transaction complex = row("\"basic_salary\":20000,\"salary_type\":\"complex\",\"total_days\":30,\"delta_days\":0,"
                + "\"absent_days\":3,\"overtime_salary\":100,\"allowance_list\":[{\"allowance_type\":\"all_allowance\",\"value\":5000}],"
                + "\"deduction_list\":[{\"deduction_type\":\"eepf\",\"value\":1800},{\"deduction_type\":\"eeesi\",\"value\":300},"
                + "{\"deduction_type\":\"erpf\",\"value\":1800},{\"deduction_type\":\"eresi\",\"value\":650}]");
        // Complex case: 3 of 30 days absent keeps 27/30 = 0.9, so basic 20000 becomes 18000, the
        // allowance 5000 becomes 4500, eepf 1800 becomes 1620 and eeesi 300 becomes 270.
        pay = open(CreatePayrollEmployeeActivity.class, complex);
        assertEquals("18000.00", text(pay, R.id.regularPayValue));
        assertEquals("4500.00", text(pay, R.id.allAllowanceValue));
        assertEquals("1620.00", text(pay, R.id.eepfValue));
        assertEquals("270.00", text(pay, R.id.eesiValue));
        // Earnings are 18000 + 4500 = 22500 without the overtime, and deductions are 1620 + 270 =
        // 1890; some fields are compared through amount and others as plain two-decimal strings,
        // following how each view is formatted.
        assertEquals(amount(22500), text(pay, R.id.totalEarningsValue));
        assertEquals(amount(1890), text(pay, R.id.totalDeductionsValue));
        // Employer part: erpf and eresi scaled by 0.9 give 1620 + 585 = 2205, shown apart and not
        // subtracted from pay.
        assertEquals("2205.00", text(pay, R.id.totalEmployerContributionValue));
        // Net: 22500 − 1890 + 100 overtime = 20710.
        assertEquals("20710.00", text(pay, R.id.totalSalaryValue));
        assertEquals("20710.00", money(complex.getTotalSalary()));

        // The payslip screen, fed the same transaction, must show the same prorated figures as the
        // pay screen.
        PayperiodEmployeeTransactionActivity slip = open(PayperiodEmployeeTransactionActivity.class, complex);
        assertEquals(amount(18000), text(slip, R.id.regularPayValue));
        assertEquals(amount(270), text(slip, R.id.eesiValue));
        assertEquals(amount(20710), text(slip, R.id.totalSalaryValue));
    }

    /**
     * Builds the expected balance line: the advance label when label is "advance", the
     * pending-dues label otherwise, then the currency and the value to two decimals in an English
     * locale so the decimal separator does not vary.
     */
    private static String khata(Activity screen, String label, double value) {
        return String.format(Locale.ENGLISH, "%s after this payment: %s %.2f", screen.getString(label.equals("advance")
                ? R.string.advance : R.string.pending_dues), ApplicationState.getCurrency(), value);
    }

    @Test
    public void balanceAfterAPayment() {
        // Monthly: dues of 500 before; the payment clears the salary first, then the dues, then makes an advance.
        CreatePayrollEmployeeActivity pay = open(CreatePayrollEmployeeActivity.class,
                row("\"basic_salary\":10000,\"salary_type\":\"simple\",\"total_days\":30,\"previous_balance\":-500,\"employee_cost\":10000"));
        // A previous_balance of −500 is shown as dues of 500 before anything is typed.
        assertEquals(khata(pay, "dues", 500), text(pay, R.id.khataText));
        type(pay, R.id.paymentInputEditText, "10500");
        // 10500 − 10000 salary − 500 dues leaves 0 dues.
        assertEquals(khata(pay, "dues", 0), text(pay, R.id.khataText));
        type(pay, R.id.paymentInputEditText, "10800");
        // 10800 pays 300 beyond salary and dues, which is shown as an advance.
        assertEquals(khata(pay, "advance", 300), text(pay, R.id.khataText));
        type(pay, R.id.bonusInputEditText, "300");
        // After a bonus of 300 is entered, the expected line is dues of 500 again, the same as
        // before any payment.
        assertEquals(khata(pay, "dues", 500), text(pay, R.id.khataText));

        // Daily: an advance of 200 before, 2 days at 500 and 100 overtime due.
        PayrollTransactionDailyResponse due = new Gson().fromJson("{\"employee_name\":\"Mala Devi\",\"payment_method\":\"cash\","
                + "\"employee_id\":\"9\",\"from_date\":\"2024-04-01\",\"basic_salary\":500,\"present_days\":2,"
                + "\"overtime_salary\":100,\"previous_balance\":200}", PayrollTransactionDailyResponse.class);
        CreatePayrollDailyEmployeeActivity daily = launch(CreatePayrollDailyEmployeeActivity.class,
                new Intent().putExtra("payrollTransactionDailyResponse", due));
        // The amount field starts at what is owed: 2 × 500 + 100 overtime = 1100.
        assertEquals("1100.00", text(daily, R.id.amountInput));
        // Paying exactly 1100 leaves the earlier advance of 200 untouched.
        assertEquals(khata(daily, "advance", 200), text(daily, R.id.khataText));
        type(daily, R.id.amountInput, "800");
        // 800 is 300 short of 1100; the advance of 200 covers part of it, leaving dues of 100.
        assertEquals(khata(daily, "dues", 100), text(daily, R.id.khataText));
    }

    /** The pay date picker's allowed range. */
    private static LocalDate[] range(CreatePayrollActivity create) {
        // Clicking the pay date opens a DatePickerDialog, and the latest dialog shown is read as
        // that picker.
        click(create, R.id.payDate);
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        return new LocalDate[]{day(picker.getMinDate()), day(picker.getMaxDate())};
    }

    private static LocalDate day(long millis) {
        // The picker limits are epoch milliseconds, so they are turned into dates in the system
        // time zone, the same zone LocalDate.now uses below.
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Sets the pay-period picker to the month of the given date. The year goes through the shared
     * pick helper and the month is a 0-based NumberPicker value, so April is 3. The dialog is then
     * confirmed and the screen is left to settle.
     */
    private static void chooseMonth(CreatePayrollActivity create, LocalDate month) {
        click(create, R.id.payperiodSpinner);
        pick(dialog().findViewById(R.id.year_picker), month.getYear());
        ((NumberPicker) dialog().findViewById(R.id.month_picker)).setValue(month.getMonthValue() - 1);
        dialog().findViewById(R.id.btn_ok).performClick();
        settle();
    }

    /**
     * Walks from the owner's home screen to a fresh create-payroll screen, then checks the
     * pay-date range for the current month, the previous one and the one before.
     */
    @Test
    public void payDateRange() {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        click(home, R.id.pay_history);
        click(home, R.id.create_payroll);
        CreatePayrollActivity create = follow(home, CreatePayrollActivity.class);
        settle();
        // today and first are taken once, so every expectation is computed from the same day.
        LocalDate today = LocalDate.now(), first = today.withDayOfMonth(1);

        // The first payroll, this month: any day of the month.
        LocalDate[] range = range(create);
        assertEquals(first, range[0]);
        // The upper bound is the last day of this month, not today.
        assertEquals(today.withDayOfMonth(today.lengthOfMonth()), range[1]);

        // Last month: from its first day up to today.
        chooseMonth(create, first.minusMonths(1));
        range = range(create);
        assertEquals(first.minusMonths(1), range[0]);
        // For last month the range runs from its first day into this month, ending today.
        assertEquals(today, range[1]);

        // Two months back: that month only, paid on its last day.
        LocalDate earlier = first.minusMonths(2);
        chooseMonth(create, earlier);
        range = range(create);
        assertEquals(earlier, range[0]);
        // Two months back, the range closes at that month's last day, and the pay-date field
        // already shows that day.
        assertEquals(earlier.withDayOfMonth(earlier.lengthOfMonth()), range[1]);
        // These are the month abbreviations as the pay-date field renders them, indexed by the
        // 1-based month minus one.
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
        assertEquals(months[earlier.getMonthValue() - 1] + " " + earlier.lengthOfMonth() + ", " + earlier.getYear(),
                text(create, R.id.payDate));
    }

    /** The daily calendar's work days: the period's days less the absences inside it, across a year's end too. */
    @Test
    public void dailyWorkDaysCountTheAbsencesOfThePeriodOnly() {
        // The new owner's business then lists this employee first, and the attendance requests
        // below need that employee's id.
        addDailyEmployee(signUpOwner("9876543210", "Asha", "Rao", "Rao Traders"), "Mala", "Devi", null, false, 500);
        String id = com.google.gson.JsonParser.parseString(EmployeeTestBase.http("GET", "employees/" + ApplicationState.getBusinessId()))
                .getAsJsonArray().get(0).getAsJsonObject().get("employee_id").getAsString();
        String[][] marks = {{"2023-12-20", "ABSENT"}, {"2023-12-28", "ABSENT"}, {"2024-01-01", "PTO"}, {"2024-01-03", "HALFDAY"}, {"2024-01-10", "ABSENT"}};
        // Each mark is one attendance request; 20 December and 10 January fall outside both
        // periods, and 1 January falls outside the first.
        for (String[] mark : marks) EmployeeTestBase.http("POST", "set_attendance?employee_id=" + id + "&date=" + mark[0] + "&attendance=" + mark[1]);
        // 2 to 5 January: 4 days, a half day inside; 25 December to 5 January: 12 days, 2 absences' worth inside.
        String[][] periods = {{"2024-01-02", "2024-01-05", "3.5"}, {"2023-12-25", "2024-01-05", "10.0"}};
        for (String[] period : periods) {
            // Each period opens the calendar as the daily payroll does, with the employee and the
            // period's bounds as extras.
            EmployeeAttendanceActivity calendar = launch(EmployeeAttendanceActivity.class, new Intent()
                    .putExtra("triggeredFrom", "PAYROLL_DAILY").putExtra("receiver_id", id).putExtra("receiver_name", "Mala")
                    .putExtra("attendance_date_from_payroll", period[0]).putExtra("attendance_date_to_payroll", period[1]));
            settle();
            // Going back is what hands the work-day count to the caller.
            calendar.onBackPressed();
            // The count comes back as the float extra resultDaily, with -1 read only if the extra
            // is missing; String.valueOf renders it as the "3.5" or "10.0" compared.
            assertEquals(period[2], String.valueOf(shadowOf(calendar).getResultIntent().getFloatExtra("resultDaily", -1)));
        }
    }
}
