/*
 * Drives the owner's payroll screens end to end. Tests add employees, open the monthly or daily
 * payroll from the Pay history page, pay and save, then check both the screens and the records the
 * server returns through DihareeApi. Most steps follow one pattern: click or type, idle the main
 * looper, wait for a screen started for a result to finish, and hand its result back with returnTo
 * so the caller reloads. Expected amounts come from joinedToday(), because a monthly employee
 * added today is paid only from today to month end. money() and amount() format numbers the way
 * the screens are expected to show them.
 */
package com.torrino.pagaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.model.Payperiod;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.employee.AddEmployeeSalaryActivity;
import com.torrino.pagaar.ui.employee.EditEmployeeMenuActivity;
import com.torrino.pagaar.ui.employee.EditEmployeeWorkDetailsActivity;
import com.torrino.pagaar.ui.employee.EmployeeAttendanceActivity;
import com.torrino.pagaar.ui.main.MainActivity;
import com.torrino.pagaar.ui.payperiod.PayperiodDailyEmployeeTransactionActivity;
import com.torrino.pagaar.ui.payperiod.PayperiodEmployeeTransactionActivity;
import com.torrino.pagaar.ui.payperiod.PayperiodHistoryActivity;
import com.torrino.pagaar.ui.payroll.CreatePayrollActivity;
import com.torrino.pagaar.ui.payroll.CreatePayrollDailyActivity;
import com.torrino.pagaar.ui.payroll.CreatePayrollDailyEmployeeActivity;
import com.torrino.pagaar.ui.payroll.CreatePayrollEmployeeActivity;
import com.torrino.pagaar.ui.payroll.EditPayrollDailyEmployeeActivity;
import com.torrino.pagaar.ui.transaction.TransactionEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Jobs 31-37 and 41: pay history, monthly and daily payroll, pay periods, payslips. */
public class PayrollJobsTest extends AppTest {
    /** Share of this month an employee who joined today is paid for: days before joining count as absent. */
    static double joinedToday() {
        // Today counts as a paid day. In a 30-day month on day 21 the share is (30 - 21 + 1) / 30
        // = 10/30, so a 30000 salary pays 10000.
        LocalDate today = LocalDate.now();
        return (double) (today.lengthOfMonth() - today.getDayOfMonth() + 1) / today.lengthOfMonth();
    }

    // ---- helpers ----

    /** The list's laid-out rows, once at least `atLeast` are there. */
    static List<View> rows(View root, int listId, int atLeast) {
        // The out list is cleared and refilled on each try, so rows from an earlier layout don't
        // linger. It returns once the count reaches atLeast, and may hold more.
        RecyclerView list = root.findViewById(listId);
        List<View> out = new ArrayList<>();
        waitFor(() -> {
            layout(list);
            out.clear();
            for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
            return out.size() >= atLeast;
        });
        return out;
    }

    static List<View> rows(Activity activity, int listId, int atLeast) {
        return rows(activity.getWindow().getDecorView(), listId, atLeast);
    }

    /**
     * Fixed 1080x4000 exact specs. The tall height lets a RecyclerView lay out more rows than a
     * phone-sized screen would.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Locale.ENGLISH keeps a dot as the decimal separator whatever the default locale, so
     * 12345.678 becomes 12345.68.
     */
    static String money(double v) {
        return String.format(Locale.ENGLISH, "%.2f", v);
    }

    /**
     * The currency symbol, one space, then two decimals, as in the symbol followed by " 30000.00".
     */
    static String amount(double v) {
        return Constants.getCurrencySymbol() + " " + money(v);
    }

    /**
     * Creates a new API proxy from RetrofitClient.getClient() on each call, so tests read data
     * over the same client setup the app uses.
     */
    static DihareeApi api() {
        return RetrofitClient.getClient().create(DihareeApi.class);
    }

    /**
     * The cast fails if the latest dialog is not an androidx AlertDialog. The result is null if no
     * dialog has been shown.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the positive button of the dialog that shows. */
    static void yes() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Hands the result of `screen` (started for a result by `caller`) back to `caller`. */
    static void returnTo(Activity caller, Activity screen) {
        // Waits for the screen to finish, then delivers its result code and data to the caller,
        // keyed by the screen's own intent. Unlike pick() or yes(), it does not idle the looper
        // afterwards.
        waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static void clickText(Activity activity, String label) {
        // Matches the button's exact visible text, so the label has to be the string the current
        // locale shows. A missing button fails with the label as the message.
        View found = find(activity.getWindow().getDecorView(), v -> v instanceof Button && label.equals(((Button) v).getText().toString()));
        assertNotNull(label, found);
        found.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first, visiting the view before its children in order. The first match wins,
     * and null is returned if nothing matches.
     */
    static View find(View v, java.util.function.Predicate<View> which) {
        if (which.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), which);
            if (f != null) return f;
        }
        return null;
    }

    /** Waits until every request made so far has been answered and its answer handled. */
    static void settle() {
        // Reaches the OkHttp dispatcher behind the Retrofit client, assuming its call factory is
        // an OkHttpClient. runningCallsCount counts calls still in flight, and an idle main looper
        // means their callbacks have run.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(android.os.Looper.getMainLooper()).isIdle());
    }

    /** Turns the wheel to this value, as a swipe would, telling its listener. */
    static void pick(NumberPicker wheel, int value) {
        // NumberPicker.setValue does not notify the OnValueChangedListener. The private
        // setValueInternal with notify true does, as a swipe would.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, wheel, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    static String employeeBalance(String firstname) throws Exception {
        // Fetches the employee list synchronously, matches on first name, and returns the advance
        // formatted by money(). An unknown name fails with that name as the message.
        for (Employee e : api().getEmployeeList(ApplicationState.getBusinessId()).execute().body())
            if (firstname.equals(e.getFirstname())) return money(e.getAdvance());
        throw new AssertionError(firstname);
    }

    static List<Payperiod> periods() throws Exception {
        return api().getBusinessPayperiodsList(ApplicationState.getBusinessId()).execute().body();
    }

    static List<Transaction> periodTransactions(String payperiodId) throws Exception {
        return api().getPayperiodTransactionList(ApplicationState.getBusinessId(), payperiodId).execute().body();
    }

    /** An owner with one monthly employee (30000, cash), on the Pay history page. */
    private MainActivity ownerWithRavi() {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        home = addMonthlyEmployee(home, "Ravi", "Kumar", "9876543211", 30000);
        // Opens the Pay history page on the same home activity, which is then returned.
        click(home, R.id.pay_history);
        return home;
    }

    /** Create payroll from the page: the screen once its rows are in. */
    static CreatePayrollActivity openMonthly(MainActivity home, int rows) {
        click(home, R.id.create_payroll);
        CreatePayrollActivity create = follow(home, CreatePayrollActivity.class);
        // Waits for `rows` laid-out children. Callers pass one more than the number of employees
        // (2 for one employee), since row 0 holds no employee.
        rows(create, R.id.rvPayrollDues, rows);
        return create;
    }

    /** Saves the payroll as shown and returns to the page. */
    static void save(MainActivity home, CreatePayrollActivity create) {
        // Save asks for confirmation, and yes() accepts it. The finished screen's result then goes
        // back to home so its page reloads.
        click(create, R.id.saveButton);
        yes();
        returnTo(home, create);
    }

    /** Pay salary (daily) from the page: the screen once its rows are in. */
    private static CreatePayrollDailyActivity openDaily(MainActivity home, int rows) {
        // Switches the page to its daily tab first. There the same create_payroll button opens the
        // daily payroll screen.
        click(home, R.id.btnDailyPp);
        click(home, R.id.create_payroll);
        CreatePayrollDailyActivity daily = follow(home, CreatePayrollDailyActivity.class);
        rows(daily, R.id.rvPayrollDaily, rows);
        return daily;
    }

    /** Pays the daily row at this (sectioned) position in cash, with this bonus, the amount as shown. */
    private static void payDaily(CreatePayrollDailyActivity daily, int position, String bonus) {
        // Waits for position + 1 rows so the wanted row exists. Positions count section headers,
        // so row 0 is a header and row 1 the first employee under it.
        rows(daily, R.id.rvPayrollDaily, position + 1).get(position).performClick();
        CreatePayrollDailyEmployeeActivity pay = follow(daily, CreatePayrollDailyEmployeeActivity.class);
        type(pay, R.id.bonusValue, bonus);
        click(pay, R.id.doneButton);
        // Confirms the payment; returnTo then hands the pay screen's result back to the daily
        // list.
        yes();
        returnTo(daily, pay);
    }

    // ---- jobs ----

    /** Job 31: the page shows the how-to card until a payroll exists, and reloads when a screen it started returns. */
    @Test
    public void payHistoryPageListsPeriodsAndReloadsOnReturn() throws Exception {
        MainActivity home = ownerWithRavi();
        // Before any payroll exists, the how-to card shows and the period list is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.howToUsePayrollLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rvPayperiod).getVisibility());

        save(home, openMonthly(home, 2));
        View row = rows(home, R.id.rvPayperiod, 1).get(0);
        LocalDate today = LocalDate.now();
        // The period is the calendar month, from its first day to its last. The first day is also
        // passed as the month argument.
        String month = today.withDayOfMonth(1).toString();
        assertEquals(Payperiod.getFormattedPayperiod(month, today.withDayOfMonth(today.lengthOfMonth()).toString(), month).first,
                text(row, R.id.payperiodDate));
        // The net amount is prorated: only the days from today to month end count.
        assertEquals(money(30000 * joinedToday()), text(row, R.id.totalNetAmount));
        assertEquals(View.GONE, home.findViewById(R.id.howToUsePayrollLayout).getVisibility());

        click(home, R.id.btnDailyPp);
        // The daily tab relabels the button to pay_salary and shows the how-to card again, because
        // no daily payment exists yet.
        assertEquals(home.getString(R.string.pay_salary), text(home, R.id.create_payroll));
        assertEquals(View.VISIBLE, home.findViewById(R.id.howToUsePayrollLayout).getVisibility());
        click(home, R.id.btnMonthlyPp);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rvPayperiod).getVisibility());
    }

    /** Job 32: rows by payment method with totals, removing one, the pay date, saving without notice; a paid month offers its payroll. */
    @Test
    public void createMonthlyPayroll() throws Exception {
        MainActivity home = ownerWithRavi();
        // Adds a second monthly employee through the add screens, so the payroll lists three rows.
        AddEmployeeSalaryActivity pay = follow(addEmployeeWork(home, "Sita", "Devi", "9876543212", R.id.radioMonthly), AddEmployeeSalaryActivity.class);
        type(pay, R.id.simpleSalaryEditText, "20000");
        click(pay, R.id.buttonAddEmployee);
        home = follow(pay, MainActivity.class);
        click(home, R.id.pay_history);

        CreatePayrollActivity create = openMonthly(home, 3);
        // The total is both salaries prorated: 50000 * joinedToday().
        assertEquals(amount(50000 * joinedToday()), text(create, R.id.totalNetPayValue));
        // This menu item turns on remove mode. The second click below turns it off again.
        shadowOf(create).clickMenuItem(R.id.addRemovePayroll);
        List<View> rows = rows(create, R.id.rvPayrollDues, 3);
        // Sita's row may be at index 1 or 2, so her name picks which one. Index 0 is not an
        // employee row.
        View sita = rows.get(text(rows.get(1), R.id.name).equals("Sita Devi") ? 1 : 2);
        sita.findViewById(R.id.removeIcon).performClick();
        // Removing her drops the total to Ravi's share, 30000 * joinedToday().
        assertEquals(amount(30000 * joinedToday()), text(create, R.id.totalNetPayValue));
        shadowOf(create).clickMenuItem(R.id.addRemovePayroll);

        click(create, R.id.payDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate end = LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth());
        // Sets the pay date to the month's last day. DatePicker months are 0-based, hence the
        // minus one.
        picker.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(create, R.id.saveButton);
        // The notifyPayroll control in the confirm dialog is clicked before confirming. The
        // server-log check below then expects no "paid you" message.
        dialog().findViewById(R.id.notifyPayroll).performClick();
        yes();
        returnTo(home, create);

        // With only one payroll saved, the first period the server returns is this one.
        Payperiod period = periods().get(0);
        assertEquals(end.toString(), period.getPay_date());
        assertEquals(money(30000 * joinedToday()), money(period.getTotal_net_amount()));
        // The removed employee is still saved, with status cancel, while Ravi's transaction is
        // paid.
        for (Transaction t : periodTransactions(period.getId()))
            assertEquals(t.getReceiverFirstname().equals("Sita") ? "cancel" : "paid", t.getStatus());
        assertFalse(server.log().toString().contains("paid you"));

        // Next time the payroll opens on the next month; picking the paid month offers to view it.
        rows(home, R.id.rvPayperiod, 1);
        // Three rows again, since both employees are listed for the next month.
        create = openMonthly(home, 3);
        click(create, R.id.payperiodSpinner);
        // The year wheel is turned through pick() so its listener fires. The month wheel is set
        // with setValue, using a 0-based month.
        NumberPicker year = dialog().findViewById(R.id.year_picker), month = dialog().findViewById(R.id.month_picker);
        pick(year, end.getYear());
        month.setValue(end.getMonthValue() - 1);
        dialog().findViewById(R.id.btn_ok).performClick();
        // Waits for the lookup for the picked month to come back and be handled.
        settle();
        // For a month that already has a payroll, the already-created layout shows and the save
        // button is hidden.
        assertEquals(View.VISIBLE, create.findViewById(R.id.layout_payroll_already_created).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.saveButton).getVisibility());
        click(create, R.id.view_payroll);
        PayperiodHistoryActivity history = follow(create, PayperiodHistoryActivity.class);
        assertEquals(period.getId(), history.getIntent().getStringExtra("payperiodId"));
        // Its total, summed from the loaded rows, leaves Sita's cancelled one out.
        rows(history, R.id.rvPayperiodHistory, 3);
        assertEquals(Util.getPrintableDoubleWithCurrency(30000 * joinedToday()), text(history, R.id.totalNetAmount));
    }

    /** Job 33: a complex salary, for a month from its first day, less an absence marked from the calendar, a bonus and a part payment. */
    @Test
    public void oneEmployeesMonthlyPay() throws Exception {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        AddEmployeeSalaryActivity salary = follow(addEmployeeWork(home, "Ravi", "Kumar", "9876543211", R.id.radioMonthly), AddEmployeeSalaryActivity.class);
        // EPF on with basic 20000, allowance 5000, employee EPF 1800 and ESI 300. That gives 25000
        // - 1800 - 300 = 22900, the net expected below.
        click(salary, R.id.epfToggleYes);
        type(salary, R.id.basicEditText, "20000");
        type(salary, R.id.allowanceEditText, "5000");
        click(salary, R.id.epfCheckBox);
        type(salary, R.id.eepfEditText, "1800");
        click(salary, R.id.esiCheckBox);
        type(salary, R.id.eesiEditText, "300");
        click(salary, R.id.buttonAddEmployee);
        home = follow(salary, MainActivity.class);
        // He joined on the month's first day, as set on his work details.
        LocalDate today = LocalDate.now();
        EditEmployeeMenuActivity menu = EmployeeJobsTest.editMenu(AccountJobsTest.profile(home, "Ravi Kumar"));
        click(menu, R.id.editWorkDetailsLayout);
        EditEmployeeWorkDetailsActivity work = follow(menu, EditEmployeeWorkDetailsActivity.class);
        click(work, R.id.editTextStartDate);
        // pickDate takes a 1-based month, so today's month value is passed unchanged.
        EmployeeTestBase.pickDate(today.getYear(), today.getMonthValue(), 1);
        click(work, R.id.buttonNextWork);
        follow(work, EditEmployeeMenuActivity.class);
        click(home, R.id.pay_history);
        CreatePayrollActivity create = openMonthly(home, 2);
        // He joined on the month's first day, so there is no proration and the full 22900 is due.
        assertEquals(amount(22900), text(create, R.id.totalNetPayValue));

        rows(create, R.id.rvPayrollDues, 2).get(1).performClick();
        CreatePayrollEmployeeActivity employee = follow(create, CreatePayrollEmployeeActivity.class);
        // Regular pay shows 20000, not the 25000 of basic plus allowance.
        assertEquals(money(20000), text(employee, R.id.regularPayValue));
        assertEquals(money(22900), text(employee, R.id.totalSalaryValue));

        // Today marked absent on the calendar: one more day of the month is not paid.
        click(employee, R.id.absentCalendarButton);
        EmployeeAttendanceActivity calendar = follow(employee, EmployeeAttendanceActivity.class);
        tapDay(calendar, today);
        click(calendar, R.id.mark_absent);
        // settle waits for the mark-absent request to finish. Back then finishes the calendar, and
        // returnTo hands its result to the employee screen.
        settle();
        calendar.onBackPressed();
        returnTo(employee, calendar);
        // One absent day out of the month. In a 30-day month ratio = 29/30, so 22900 becomes
        // 22136.67 and EPF 1800 becomes 1740.00.
        double ratio = 1 - 1.0 / today.lengthOfMonth();
        waitFor(() -> text(employee, R.id.absentDays).equals("1.0"));
        assertEquals(money(1800 * ratio), text(employee, R.id.eepfValue));
        assertEquals(money(22900 * ratio), text(employee, R.id.totalSalaryValue));

        type(employee, R.id.bonusInputEditText, "500");
        // The bonus is added on top of the prorated total to fill the payment field.
        assertEquals(money(22900 * ratio + 500), text(employee, R.id.paymentInputEditText));
        // The payment is 1000 below the 22900 * ratio + 500 due, so 1000 remains pending, as
        // khataText shows.
        type(employee, R.id.paymentInputEditText, money(22900 * ratio - 500));
        assertEquals(String.format(Locale.ENGLISH, "%s after this payment: %s 1000.00", employee.getString(R.string.pending_dues),
                ApplicationState.getCurrency()), text(employee, R.id.khataText));
        clickText(employee, "Done");
        returnTo(create, employee);
        // The payroll total follows the edited payment rather than the computed salary.
        assertEquals(amount(22900 * ratio - 500), text(create, R.id.totalNetPayValue));
        save(home, create);

        Transaction paid = periodTransactions(periods().get(0).getId()).get(0);
        assertEquals(money(22900 * ratio - 500), money(paid.getTotalNetPay()));
        assertEquals(money(500), money(paid.getBonus()));
        assertEquals(1f, paid.getAbsentDays(), 0);
        // The unpaid 1000 shows as a negative advance on the employee.
        assertEquals(money(-1000), employeeBalance("Ravi"));
    }

    /** Taps a day of the attendance calendar's month page. */
    static void tapDay(Activity calendarScreen, LocalDate day) {
        View root = calendarScreen.findViewById(R.id.calendar_view);
        // Lays the calendar out so its grids have child cells to click.
        layout(root);
        GridView[] grid = new GridView[1];
        int[] at = {-1};
        // Finds the first GridView whose adapter holds a Date matching the day's year, 0-based
        // month and day of month, and records that grid and position.
        find(root, v -> {
            if (!(v instanceof GridView)) return false;
            GridView g = (GridView) v;
            for (int i = 0; i < g.getAdapter().getCount(); i++) {
                Date d = (Date) g.getItemAtPosition(i);
                // Calendar splits the Date using the default time zone, the same zone
                // LocalDate.now() used to pick the day.
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTime(d);
                if (c.get(java.util.Calendar.YEAR) == day.getYear() && c.get(java.util.Calendar.MONTH) == day.getMonthValue() - 1
                        && c.get(java.util.Calendar.DAY_OF_MONTH) == day.getDayOfMonth()) {
                    grid[0] = g;
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(grid[0]);
        // Treats the child index as equal to the adapter position, which holds while the grid
        // shows its cells from position 0. The position also serves as the item id.
        grid[0].performItemClick(grid[0].getChildAt(at[0]), at[0], at[0]);
    }

    /** Job 34: daily and weekly employees due, one paid by UPI with a bonus, the other in cash; the page lists both payments. */
    @Test
    public void dailyAndWeeklyPayroll() throws Exception {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        // Gopal is paid 700 and appears under Weekly, and Mala is paid 500 under Daily, so the
        // boolean chooses the weekly schedule.
        home = addDailyEmployee(home, "Gopal", "Das", "9876543213", true, 700);
        home = addDailyEmployee(home, "Mala", "Devi", "9876543212", false, 500);
        click(home, R.id.pay_history);
        CreatePayrollDailyActivity daily = openDaily(home, 4);
        List<View> rows = rows(daily, R.id.rvPayrollDaily, 4);
        // Rows are sectioned: the Daily header, Mala, the Weekly header, then Gopal.
        assertEquals("Daily", text(rows.get(0), R.id.section_text));
        assertEquals("Mala Devi", text(rows.get(1), R.id.name));
        assertEquals("Weekly", text(rows.get(2), R.id.section_text));
        assertEquals(amount(700), text(rows.get(3), R.id.amount));

        rows.get(1).performClick();
        CreatePayrollDailyEmployeeActivity pay = follow(daily, CreatePayrollDailyEmployeeActivity.class);
        // One work day is due at 500.
        waitFor(() -> text(pay, R.id.workDays).equals("1.00"));
        assertEquals(money(500), text(pay, R.id.totalSalary));
        type(pay, R.id.bonusValue, "100");
        assertEquals(money(600), text(pay, R.id.amountInput));
        click(pay, R.id.paymentMethod);
        // Selects the payment method the rest of the test treats as UPI.
        choose(2);
        // The system's chooser is there to offer the UPI apps.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers the chooser component so the chooser intent the screen starts can resolve.
        shadowOf(pay.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(pay.getPackageManager()).addIntentFilterForActivity(chooser, choose);
        click(pay, R.id.doneButton);
        // The first yes confirms the payment. The next dialog asks for a UPI id, typed into its
        // only EditText, and is then confirmed too.
        yes();
        ((EditText) find(dialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText("mala@upi");
        yes();
        Intent upi = shadowOf(pay).getNextStartedActivity();
        Intent asked = upi.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("upi://pay?pa=mala%40upi", asked.getData().toString().split("&")[0]);
        // A successful UPI response string is delivered as the chooser's result.
        shadowOf(pay).receiveResult(upi, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=7&Status=SUCCESS&txnRef=42"));
        returnTo(daily, pay);

        // Mala is paid, so only the Weekly header and Gopal remain.
        rows = rows(daily, R.id.rvPayrollDaily, 2);
        assertEquals(2, rows.size());
        assertEquals("Weekly", text(rows.get(0), R.id.section_text));
        // Position 1 is now Gopal, paid in cash with an empty bonus.
        payDaily(daily, 1, "");
        waitFor(() -> daily.findViewById(R.id.tvNoDailyEmployees).getVisibility() == View.VISIBLE);

        daily.onBackPressed();
        returnTo(home, daily);
        // The page lists Gopal's 700 first, then Mala's 600 (500 plus the 100 bonus).
        rows = rows(home, R.id.rvPayperiod, 2);
        assertEquals(money(700), text(rows.get(0), R.id.totalNetAmount));
        assertEquals(money(600), text(rows.get(1), R.id.totalNetAmount));
        List<Transaction> paid = api().getBusinessDailyTransactionList(ApplicationState.getBusinessId()).execute().body();
        // Index 1 of the daily transaction list is Mala's UPI payment.
        assertEquals("upi", paid.get(1).getTransactionType());
        assertEquals(money(100), money(paid.get(1).getBonus()));
        // Both were paid exactly what was due, so neither balance moves.
        assertEquals(money(0), employeeBalance("Mala"));
        assertEquals(money(0), employeeBalance("Gopal"));
    }

    /** Job 35: a pay period's transactions, its PDF and Excel saved and opened, and deleting the payroll, which undoes its payment. */
    @Test
    public void payPeriodHistory() throws Exception {
        MainActivity home = ownerWithRavi();
        CreatePayrollActivity create = openMonthly(home, 2);
        rows(create, R.id.rvPayrollDues, 2).get(1).performClick();
        CreatePayrollEmployeeActivity employee = follow(create, CreatePayrollEmployeeActivity.class);
        // Paying 1000 more than is due leaves a 1000 advance on Ravi.
        type(employee, R.id.paymentInputEditText, money(30000 * joinedToday() + 1000));
        clickText(employee, "Done");
        returnTo(create, employee);
        save(home, create);
        assertEquals(money(1000), employeeBalance("Ravi"));
        rows(home, R.id.rvPayperiod, 1).get(0).performClick();
        PayperiodHistoryActivity history = follow(home, PayperiodHistoryActivity.class);
        List<View> rows = rows(history, R.id.rvPayperiodHistory, 2);
        // History rows are grouped by payment method: a CASH header, then Ravi's row.
        assertEquals("CASH", text(rows.get(0), R.id.sectionHeader));
        assertEquals(amount(30000 * joinedToday() + 1000), text(rows.get(1), R.id.amount));

        Payperiod period = periods().get(0);
        // The file names come from the period's from and to dates.
        String name = "Payroll_" + period.getFrom_date() + "_" + period.getTo_date();
        click(history, R.id.downloadPayperiodPdfButton);
        assertOpened(history, new File(history.getExternalFilesDir(null), name + ".pdf"), "application/pdf", "%PDF");
        click(history, R.id.downloadPayperiodExcelButton);
        assertOpened(history, new File(history.getExternalFilesDir(null), name + ".xlsx"),
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "PK");

        // Deleting the payroll removes the period and reverses its payment. The advance returns to
        // 0 and the page shows the how-to card again.
        click(history, R.id.deletePayperiodButton);
        yes();
        returnTo(home, history);
        assertTrue(periods().isEmpty());
        assertEquals(money(0), employeeBalance("Ravi"));
        waitFor(() -> home.findViewById(R.id.howToUsePayrollLayout).getVisibility() == View.VISIBLE);
    }

    /** The file was saved with the magic bytes and opened through a chooser with this type. */
    static void assertOpened(Activity from, File file, String type, String magic) throws Exception {
        Intent[] next = new Intent[1];
        // Waits until the screen starts an activity. That intent is a chooser whose EXTRA_INTENT
        // is the view intent.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        Intent view = next[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        // Only the URI's ending is compared, so the file name must match; the rest of the URI is
        // not checked.
        assertTrue(view.getData().toString().endsWith(file.getName()));
        // ISO-8859-1 maps each byte to one char, so the leading bytes compare as text: %PDF for
        // the PDF, PK for the xlsx zip.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith(magic));
    }

    /** Job 36: a monthly payslip, its payment edited (the period's total follows), its PDF; read-only in preview. */
    @Test
    public void monthlyPayslip() throws Exception {
        MainActivity home = ownerWithRavi();
        save(home, openMonthly(home, 2));
        rows(home, R.id.rvPayperiod, 1).get(0).performClick();
        // Built with its own controller rather than follow, so it can be paused and resumed later
        // to make the period reload.
        ActivityController<PayperiodHistoryActivity> historyScreen = Robolectric.buildActivity(PayperiodHistoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        PayperiodHistoryActivity history = historyScreen.get();
        rows(history, R.id.rvPayperiodHistory, 2).get(1).performClick();
        PayperiodEmployeeTransactionActivity slip = follow(history, PayperiodEmployeeTransactionActivity.class);
        double net = 30000 * joinedToday();
        assertEquals(amount(net), text(slip, R.id.regularPayValue));
        assertEquals(amount(net), text(slip, R.id.paymentValue));
        // With nothing owed, balanceAfterLabel reads advance.
        assertEquals(slip.getString(R.string.advance), text(slip, R.id.balanceAfterLabel));

        click(slip, R.id.editPaymentButton);
        CreatePayrollEmployeeActivity edit = follow(slip, CreatePayrollEmployeeActivity.class);
        // Editing from the slip hides the pending-dues text.
        assertEquals(View.GONE, edit.findViewById(R.id.khataText).getVisibility());
        type(edit, R.id.paymentInputEditText, money(net - 1000));
        clickText(edit, "Done");
        returnTo(slip, edit);
        assertEquals(amount(net - 1000), text(slip, R.id.paymentValue));
        // Paying 1000 less switches the label to dues with 1000 owed, and the server balance
        // becomes -1000.
        assertEquals(slip.getString(R.string.dues_label), text(slip, R.id.balanceAfterLabel));
        assertEquals(amount(1000), text(slip, R.id.balanceAfterValue));
        // The lambda cannot throw a checked exception, so the API call's exception is wrapped in a
        // RuntimeException.
        waitFor(() -> { try { return employeeBalance("Ravi").equals(money(-1000)); } catch (Exception e) { throw new RuntimeException(e); } });
        // Back on the period, its rows reload and the total with them.
        historyScreen.pause().resume();
        waitFor(() -> text(history, R.id.totalNetAmount).equals(Util.getPrintableDoubleWithCurrency(net - 1000)));

        click(slip, R.id.downloadPayslipButton);
        // The payslip file is named after the transaction id in the slip's intent extra.
        String id = ((Transaction) slip.getIntent().getSerializableExtra("transaction")).getTransactionId();
        assertOpened(slip, new File(slip.getExternalFilesDir(null), "Payslip_" + id + ".pdf"), "application/pdf", "%PDF");

        // Uses the same extras plus isPreview true; the preview is expected to hide both edit and
        // download.
        PayperiodEmployeeTransactionActivity preview = launch(PayperiodEmployeeTransactionActivity.class,
                new Intent(slip.getIntent()).putExtra("isPreview", true));
        assertEquals(View.GONE, preview.findViewById(R.id.editPaymentButton).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.downloadPayslipButton).getVisibility());
    }

    /** Job 37: a daily payment with a bonus from the page, and its payment raised from the edit screen. */
    @Test
    public void dailyTransactionAndItsEdit() throws Exception {
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        home = addDailyEmployee(home, "Mala", "Devi", "9876543212", false, 500);
        click(home, R.id.pay_history);
        CreatePayrollDailyActivity daily = openDaily(home, 2);
        payDaily(daily, 1, "100");
        daily.onBackPressed();
        returnTo(home, daily);

        rows(home, R.id.rvPayperiod, 1).get(0).performClick();
        PayperiodDailyEmployeeTransactionActivity slip = follow(home, PayperiodDailyEmployeeTransactionActivity.class);
        // One day at 500 plus a 100 bonus: 600 paid and a balance of 0.
        waitFor(() -> text(slip, R.id.workDaysValue).equals("1.00"));
        assertEquals(amount(500), text(slip, R.id.totalSalaryValue));
        assertEquals(amount(100), text(slip, R.id.bonusValue));
        assertEquals(amount(600), text(slip, R.id.paymentValue));
        assertEquals(amount(0), text(slip, R.id.balanceAfterValue));

        click(slip, R.id.editPaymentButton);
        EditPayrollDailyEmployeeActivity edit = follow(slip, EditPayrollDailyEmployeeActivity.class);
        // The edit screen has no done button; leaving with back saves the change.
        assertEquals(View.GONE, edit.findViewById(R.id.doneButton).getVisibility());
        waitFor(() -> text(edit, R.id.totalSalary).equals(money(500)));
        type(edit, R.id.amountInput, "800");
        edit.onBackPressed();
        returnTo(slip, edit);
        // 800 paid against 600 due leaves a 200 advance, on the slip and on the server.
        assertEquals(amount(800), text(slip, R.id.paymentValue));
        assertEquals(slip.getString(R.string.advance), text(slip, R.id.balanceAfterLabel));
        assertEquals(amount(200), text(slip, R.id.balanceAfterValue));
        waitFor(() -> { try { return employeeBalance("Mala").equals(money(200)); } catch (Exception e) { throw new RuntimeException(e); } });

        // Left with no number in the field: nothing is sent, and the payment stays.
        click(slip, R.id.editPaymentButton);
        EditPayrollDailyEmployeeActivity empty = follow(slip, EditPayrollDailyEmployeeActivity.class);
        waitFor(() -> text(empty, R.id.totalSalary).equals(money(500)));
        type(empty, R.id.amountInput, "");
        empty.onBackPressed();
        // Leaving an empty amount shows the invalid_amount toast.
        assertEquals(empty.getString(R.string.invalid_amount), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        returnTo(slip, empty);
        assertEquals(amount(800), text(slip, R.id.paymentValue));
    }

    /** Job 41: the screen nothing starts is registered and shows the transaction its extras carry. */
    @Test
    public void transactionEntryShowsItsExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionEntryActivity.class)
                .putExtra("salary", 1500.0).putExtra("bonus", 200.0).putExtra("deductions", 50.0)
                .putExtra("employee_firstname", "ravi").putExtra("employee_lastname", "Kumar")
                .putExtra("date", "2024-03-31").putExtra("total", 1650.0);
        // resolveActivity succeeds only if the manifest declares the screen, even though nothing
        // starts it.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        TransactionEntryActivity entry = launch(TransactionEntryActivity.class, intent);
        // Amounts show as Rs. followed by Double.toString, so 1500.0 keeps one decimal.
        assertEquals("Rs. 1500.0", text(entry, R.id.salaryValue));
        assertEquals("Rs. 200.0", text(entry, R.id.bonusValue));
        assertEquals("Rs. 0.0", text(entry, R.id.deductAdvanceValue));
        // The title is the first name's first letter in upper case, so ravi gives R.
        assertEquals("R", text(entry, R.id.textViewTitle));
        assertEquals("ravi Kumar", text(entry, R.id.empName));
        assertEquals("1650.0", text(entry, R.id.totalNetPayValue));
    }
}
