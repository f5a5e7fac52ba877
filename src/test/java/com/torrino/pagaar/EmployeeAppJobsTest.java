/*
 * Drives the employee's own app end to end for an employee the owner has just added. The helper
 * ravi signs up the owner, adds Ravi Kumar, runs the test's own owner-side setup, logs the owner
 * out and logs Ravi in by OTP. Each test then reads what the employee sees of the owner's actions.
 * Those actions are a blank start, a cash advance with a saved monthly payroll, and an absent
 * mark. RecyclerViews and GridViews get a fixed-size layOut pass before their children are counted
 * or clicked.
 */
package com.torrino.pagaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torrino.pagaar.staff.EmployeeAppActivity;
import com.torrino.pagaar.staff.main.EmployeeAppAttendanceFragment;
import com.torrino.pagaar.staff.main.EmployeeAppTransactions;
import com.torrino.pagaar.ui.employee.EmployeeAdvanceActivity;
import com.torrino.pagaar.ui.employee.EmployeeProfileActivity;
import com.torrino.pagaar.ui.employee.ViewEmployeeAdvanceActivity;
import com.torrino.pagaar.ui.login.LoginActivity;
import com.torrino.pagaar.ui.login.LoginOtpVerificationActivity;
import com.torrino.pagaar.ui.main.AttendanceFragment;
import com.torrino.pagaar.ui.main.MainActivity;
import com.torrino.pagaar.ui.payperiod.PayperiodDailyEmployeeTransactionActivity;
import com.torrino.pagaar.ui.payperiod.PayperiodEmployeeTransactionActivity;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** Jobs 38-40: the employee's own app, for an employee the owner added. */
public class EmployeeAppJobsTest extends AppTest {

    /** Owner Asha adds Ravi Kumar; `extra` runs on her home; she logs out and Ravi logs in as employee. */
    private EmployeeAppActivity ravi(java.util.function.Consumer<MainActivity> extra) {
        // Ravi's phone, 9876543211, is used both when the owner adds him and when he logs in,
        // which links the employee session to the record the owner made.
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        home = addMonthlyEmployee(home, "Ravi", "Kumar", "9876543211", 15000);
        // extra runs while the owner is still logged in, so anything it records, such as an
        // advance or an attendance mark, already exists when Ravi's session first loads.
        extra.accept(home);
        AccountJobsTest.logOut(home);
        LoginActivity login = (LoginActivity) startInEnglish();
        type(login, R.id.username, "9876543211");
        // Choosing the employee login instead of the owner one is what makes the OTP screen lead
        // to EmployeeAppActivity rather than the owner's MainActivity.
        click(login, R.id.login_as_employee);
        LoginOtpVerificationActivity otp = follow(login, LoginOtpVerificationActivity.class);
        type(otp, R.id.login_otp, otpFor("9876543211"));
        click(otp, R.id.submit_login_otp);
        return follow(otp, EmployeeAppActivity.class);
    }

    /**
     * Returns the first attached fragment of the given class from the activity's fragment manager,
     * and fails the test with an AssertionError naming the class when none is attached.
     */
    private static <T extends Fragment> T page(EmployeeAppActivity staff, Class<T> type) {
        for (Fragment f : staff.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Measures and lays the view out at an exact 1080 by 1920 pixels, so list and grid views build
     * their child rows in a test without a real window; otherwise getChildCount can stay at zero.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void employeeHomeKeepsPagesAndNavigationInStep() {
        EmployeeAppActivity staff = ravi(home -> { });
        ViewPager pager = staff.findViewById(R.id.view_pager_employee);
        BottomNavigationView nav = staff.findViewById(R.id.bottom_navigation_employee);
        // The pager holds three pages, in this order: transactions at 0, attendance at 1 and
        // settings at 2.
        assertEquals(3, pager.getAdapter().getCount());
        View transactions = page(staff, EmployeeAppTransactions.class).getView();
        // A new employee with no payments yet should end up showing the empty-list message once
        // the page's data has loaded.
        waitFor(() -> transactions.findViewById(R.id.no_transactions).getVisibility() == View.VISIBLE);

        // Selecting a navigation item moves the pager, and setting the pager's page checks the
        // matching item, so the two stay in step both ways.
        nav.setSelectedItemId(R.id.attendance);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertTrue(nav.getMenu().findItem(R.id.settings).isChecked());
        View settings = AccountJobsTest.settings(staff);
        // The employee's settings page hides both the user card and the business card.
        assertEquals(View.GONE, settings.findViewById(R.id.userCardView).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.businessCardView).getVisibility());
        pager.setCurrentItem(0);
        assertTrue(nav.getMenu().findItem(R.id.transactions).isChecked());

        // Back from the employee home must not finish the activity.
        staff.onBackPressed();
        assertFalse(staff.isFinishing());
    }

    @Test
    public void employeeSeesTheAdvanceTheOwnerPaid() {
        // Owner side: a 2000 cash advance from Ravi's profile, then a monthly payroll saved from
        // the pay history page, gives Ravi one advance row and one salary row.
        EmployeeAppActivity staff = ravi(home -> {
            EmployeeProfileActivity profile = AccountJobsTest.profile(home, "Ravi Kumar");
            click(profile, R.id.buttonAdvance);
            EmployeeAdvanceActivity advance = follow(profile, EmployeeAdvanceActivity.class);
            type(advance, R.id.advanceInput, "2000");
            click(advance, R.id.advanceCashButton);
            waitFor(advance::isFinishing);
            click(home, R.id.pay_history);
            PayrollJobsTest.save(home, PayrollJobsTest.openMonthly(home, 2));
        });
        View page = page(staff, EmployeeAppTransactions.class).getView();
        TextView balance = page.findViewById(R.id.employee_advnace);
        // The balance text fills in only after the data arrives, so the test polls until it is
        // non-empty.
        waitFor(() -> balance.getText().length() > 0);
        assertEquals("₹ 2000.00", balance.getText().toString());
        assertEquals(staff.getString(R.string.you_owe_employer), AccountJobsTest.text(page, R.id.tv_advance_prefix));
        // A balance the employee owes is drawn in red, with the you_owe_employer prefix beside it.
        assertEquals(ContextCompat.getColor(staff, R.color.red), balance.getCurrentTextColor());

        RecyclerView list = page.findViewById(R.id.rvEmployeeTransactions);
        // Layout is redone on every poll, since the rows arrive after the adapter is filled; the
        // two rows are the salary at index 0 and the advance at index 1.
        waitFor(() -> { layOut(list); return list.getChildCount() == 2; });
        View row = list.getChildAt(1);
        assertEquals(staff.getString(R.string.advance_dues), AccountJobsTest.text(row, R.id.payperiodDate));
        assertEquals("2000.00", AccountJobsTest.text(row, R.id.totalNetAmount));
        row.findViewById(R.id.constraintLayout).performClick();
        ViewEmployeeAdvanceActivity seen = follow(staff, ViewEmployeeAdvanceActivity.class);
        // The advance screen prints the amount as a double, so it reads "2000.0" rather than
        // "2000.00", and its field is disabled for the employee.
        assertEquals("2000.0", AccountJobsTest.text(seen.getWindow().getDecorView(), R.id.advanceInput));
        assertFalse(seen.findViewById(R.id.advanceInput).isEnabled());

        // The salary's payslip: no editing and no balances for the employee, but its PDF.
        list.getChildAt(0).findViewById(R.id.constraintLayout).performClick();
        PayperiodEmployeeTransactionActivity slip = follow(staff, PayperiodEmployeeTransactionActivity.class);
        // The daily payslip screen is started with the monthly slip's intent, so the loop below
        // can check that both slip screens hide editing and balances in the same way.
        Activity dailySlip = launch(PayperiodDailyEmployeeTransactionActivity.class, slip.getIntent());
        for (Activity screen : new Activity[]{slip, dailySlip}) {
            assertEquals(View.GONE, screen.findViewById(R.id.editPaymentButton).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.previousBalanceRow).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.balanceAfterRow).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.downloadPayslipButton).getVisibility());
        }

        ((MaterialToolbar) page.findViewById(R.id.rl_toolbar)).getMenu().performIdentifierAction(R.id.employee_app_profile, 0);
        // The employee's own profile opens from the toolbar menu with the invite and advance
        // buttons hidden.
        EmployeeProfileActivity own = follow(staff, EmployeeProfileActivity.class);
        assertEquals(View.GONE, own.findViewById(R.id.inviteEmployeebutton).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.buttonAdvance).getVisibility());
    }

    /** Taps this day in the calendar's grid of its month (the one grid holding the month's 15th). */
    private static void tapDay(View calendar, Calendar day) {
        // Gathers every GridView under the calendar, since it can hold more than one month's grid
        // at once.
        java.util.List<GridView> grids = new java.util.ArrayList<>();
        grids(calendar, grids);
        for (GridView grid : grids) {
            int at = -1;
            boolean month = false;
            // Leading or trailing days of other months can sit in a grid, so only cells in the
            // target year and month count; a grid is the month's own when one of those cells is
            // the 15th.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Calendar c = Calendar.getInstance();
                c.setTime((Date) grid.getAdapter().getItem(i));
                if (c.get(Calendar.YEAR) != day.get(Calendar.YEAR) || c.get(Calendar.MONTH) != day.get(Calendar.MONTH)) continue;
                if (c.get(Calendar.DAY_OF_MONTH) == 15) month = true;
                if (c.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) at = i;
            }
            if (!month) continue;
            layOut(grid);
            // The adapter position is turned into a child index by subtracting the first visible
            // position, because a GridView only keeps children for the cells on screen.
            grid.performItemClick(grid.getChildAt(at - grid.getFirstVisiblePosition()), at, at);
            return;
        }
        throw new AssertionError("day not shown");
    }

    /**
     * Depth-first walk that adds the view itself when it is a GridView, then recurses into each
     * child of any ViewGroup.
     */
    private static void grids(View v, java.util.List<GridView> out) {
        if (v instanceof GridView) out.add((GridView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) grids(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void employeeSeesTheOwnersAttendanceMarks() {
        EmployeeAppActivity staff = ravi(home -> {
            ((BottomNavigationView) home.findViewById(R.id.bottom_navigation_main)).setSelectedItemId(R.id.attendance);
            // A one-element array lets the polling lambda store the row it finds, since a lambda
            // can't assign a local variable.
            View[] row = new View[1];
            waitFor(() -> {
                for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                    if (!(f instanceof AttendanceFragment) || f.getView() == null) continue;
                    RecyclerView list = f.getView().findViewById(R.id.rvEmployee);
                    // The owner's attendance list is laid out on each poll so that Ravi's row
                    // exists as a child before its name is read.
                    layOut(list);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        if ("Ravi Kumar".equals(AccountJobsTest.text(list.getChildAt(i), R.id.textView))) row[0] = list.getChildAt(i);
                    }
                }
                return row[0] != null;
            });
            TextView absent = row[0].findViewById(R.id.mark_absent);
            absent.performClick();
            // The absent button's text turning white is taken as the sign that the mark was saved.
            waitFor(() -> absent.getCurrentTextColor() == ContextCompat.getColor(home, R.color.white));
        });
        ((BottomNavigationView) staff.findViewById(R.id.bottom_navigation_employee)).setSelectedItemId(R.id.attendance);
        View page = page(staff, EmployeeAppAttendanceFragment.class).getView();
        TextView status = page.findViewById(R.id.tv_attendance_status);
        waitFor(() -> status.getText().length() > 0);
        assertEquals(staff.getString(R.string.absent), status.getText().toString());
        // Today's status shows absent, in the attendance_absent color, as the owner marked it.
        assertEquals(ContextCompat.getColor(staff, R.color.attendance_absent), status.getCurrentTextColor());

        View calendar = page.findViewById(R.id.calendar_view);
        layOut(page);
        Calendar other = Calendar.getInstance();
        // Stays inside the current month: yesterday unless today is the 1st, in which case
        // tomorrow; on the 20th this picks the 19th, and on the 1st it picks the 2nd.
        other.add(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        tapDay(calendar, other);
        // A day without an owner mark reads present, and tapping today again brings back absent,
        // showing the status follows the tapped day.
        assertEquals(staff.getString(R.string.present), status.getText().toString());
        tapDay(calendar, Calendar.getInstance());
        assertEquals(staff.getString(R.string.absent), status.getText().toString());
    }
}
