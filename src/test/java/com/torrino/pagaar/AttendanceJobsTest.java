/*
 * Drives the owner's Attendance page end to end under Robolectric: each test signs up an owner,
 * adds employees through the app's own screens, switches the home's bottom navigation to
 * attendance, then taps rows, toolbar items, dialogs and the date strip. Results are checked three
 * ways: the rows and pie chart the fragment draws, the marks the backend stores (read by plain
 * HTTP GETs against Constants.hostUrl), and toasts or the backend's SMS log. open must run before
 * row, chart or stripDay, because they read the home and page fields it sets. settle waits on the
 * Retrofit client's OkHttp dispatcher, so assertions run only after every request in flight has
 * been answered.
 */
package com.torrino.pagaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.employee.EmployeeAttendanceActivity;
import com.torrino.pagaar.ui.employee.EmployeeDeactivatedActivity;
import com.torrino.pagaar.ui.employee.EmployeeProfileActivity;
import com.torrino.pagaar.ui.main.AttendanceFragment;
import com.torrino.pagaar.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Jobs 25-30: the owner's Attendance page. */
public class AttendanceJobsTest extends AppTest {
    /** The day the page showed when it opened (yyyy-MM-dd), which the marks are made for. */
    private String today;
    /**
     * The home whose fragment manager fragment() searches; set by open, or directly by a test that
     * opens the page without it.
     */
    private MainActivity home;
    /**
     * The fragment's root view, captured once; a home relaunched later needs open again to refresh
     * it.
     */
    private View page;

    /** An owner with monthly Ravi Kumar (and Sita Rao) and, if asked, daily Mala Devi, on the Attendance page. */
    private void openWith(boolean sita, boolean mala) {
        // addMonthlyEmployee returns the home it lands on, so each later add chains from the
        // previous return value.
        MainActivity main = addMonthlyEmployee(signUpOwner("9876543210", "Asha", "Rao", "Rao Traders"), "Ravi", "Kumar", "9876543211", 15000);
        if (sita) main = addMonthlyEmployee(main, "Sita", "Rao", "9876543212", 12000);
        if (mala) main = addDailyEmployee(main, "Mala", "Devi", "9876543213", false, 500);
        open(main);
    }

    /** The Attendance page of this home, once its list has arrived. */
    private void open(MainActivity main) {
        // Set before the waits below, because fragment() reads it.
        home = main;
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation_main)).setSelectedItemId(R.id.attendance);
        // Selecting the tab adds the fragment asynchronously, so this waits until both the
        // fragment and its view exist.
        waitFor(() -> fragment() != null && fragment().getView() != null);
        page = fragment().getView();
        // The date is read from the fragment's private attendanceDate field rather than the test's
        // clock, so stored() queries exactly the day the page marks.
        today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(
                ReflectionHelpers.<java.util.Calendar>getField(fragment(), "attendanceDate").getTime());
        // The list comes over the network; an empty list means it has not loaded yet, so this
        // would time out for an owner with no employees.
        waitFor(() -> !rows().isEmpty());
    }

    private AttendanceFragment fragment() {
        // Returns the first AttendanceFragment attached, or null while none is, which the waits in
        // open rely on.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof AttendanceFragment) return (AttendanceFragment) f;
        return null;
    }

    /** A list's rows as laid out now. */
    private static List<View> rowViews(RecyclerView list) {
        // RecyclerView creates row children only when laid out, so this forces a 1080 by 4000
        // pixel layout; only rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The names in a list, in order. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Each row's R.id.textView holds the full name, for example first and last name joined by
        // a space.
        for (View row : rowViews(list)) names.add(text(row, R.id.textView));
        return names;
    }

    private List<String> rows() {
        // Reflects the current tab and search query, since both filter the adapter.
        return names(page.findViewById(R.id.rvEmployee));
    }

    private View row(String name) {
        // Matches the whole displayed name; the error lists the names that are present to ease
        // debugging.
        for (View row : rowViews(page.findViewById(R.id.rvEmployee))) if (name.equals(text(row, R.id.textView))) return row;
        throw new AssertionError(name + " not in " + rows());
    }

    /** Taps a button of a row and waits for the stand-in's answer. */
    private void tap(String name, int button) {
        row(name).findViewById(button).performClick();
        // A row button sends a request, so the tap is not finished until its answer has been
        // handled.
        settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The chart's slices as "label value" in order, values through the chart's formatter. */
    private String chart() {
        // The data the chart was last given, even while the chart view is hidden.
        PieData data = ((PieChart) page.findViewById(R.id.pieChart)).getData();
        StringBuilder s = new StringBuilder();
        for (PieEntry e : data.getDataSet().getEntries())
            s.append(s.length() == 0 ? "" : ", ").append(e.getLabel()).append(' ').append(data.getValueFormatter().getFormattedValue(e.getValue()));
        return s.toString();
    }

    /** Idles until the app's requests in flight have been answered. */
    private static void settle() {
        // The cast holds only while the Retrofit client is built on OkHttp; its dispatcher counts
        // running asynchronous calls.
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher();
        // A response handler run while idling may start another request, so the loop repeats until
        // the count is still zero after idling.
        do {
            waitFor(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0);
    }

    private static JsonElement get(String path) {
        // Bypasses the app and reads the backend's JSON directly, for example "employees/"
        // followed by the business id.
        try (InputStream in = new URL(Constants.hostUrl + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static int idOf(String first) {
        // The first employee of the business whose first name matches wins; getBusinessId must
        // already be set by the signup.
        for (JsonElement e : get("employees/" + ApplicationState.getBusinessId()).getAsJsonArray())
            if (first.equals(e.getAsJsonObject().get("firstname").getAsString())) return e.getAsJsonObject().get("employee_id").getAsInt();
        throw new AssertionError("no employee " + first);
    }

    /** What the stand-in stores for this employee on this day: the mark, and "hours x cost" of any overtime. */
    private String stored(String first, String day) {
        // The answer holds an "absences" map from day to mark and an "overtimes" map from day to
        // an object with hours and hourly_cost.
        JsonObject o = get("get_absences/" + idOf(first)).getAsJsonObject();
        JsonElement mark = o.getAsJsonObject("absences").get(day);
        JsonObject ot = o.getAsJsonObject("overtimes").getAsJsonObject(day);
        // A day with no absence entry counts as present; an overtime of 1.5 hours at 80 gives
        // "PRESENT 1.5 x 80.0".
        return (mark == null ? "PRESENT" : mark.getAsString())
                + (ot == null ? "" : " " + ot.get("hours").getAsDouble() + " x " + ot.get("hourly_cost").getAsDouble());
    }

    /**
     * Dialog views are not in the activity's hierarchy, so they are looked up on the dialog
     * itself.
     */
    private static void type(AlertDialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** The overtime dialog's total line for these figures. */
    private static String total(String hours, String cost, String total) {
        // For example total("3.0", "50.00", "150.00") gives "3.0 hours × S 50.00 = S 150.00", with
        // S the app's currency symbol.
        String c = Constants.getCurrencySymbol();
        return hours + " hours × " + c + " " + cost + " = " + c + " " + total;
    }

    private static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /**
     * performIdentifierAction runs the toolbar's menu handler directly; the single idle lets a
     * confirmation dialog or chooser show.
     */
    private void menu(int item) {
        ((MaterialToolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        waitFor(() -> true);
    }

    /** Taps the strip's day this many days from the selected one. */
    private void stripDay(int offset) {
        // The calendar view's first child is the row of day cells.
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.attendanceCalendarView)).getChildAt(0);
        int selected = -1;
        // The selected day is the cell drawn in white; if several are white the last one wins, and
        // if none is, the index stays -1.
        for (int i = 0; i < strip.getChildCount(); i++)
            if (((TextView) strip.getChildAt(i)).getCurrentTextColor() == Color.WHITE) selected = i;
        // With the selected cell at index 5, an offset of -1 taps index 4, the day before.
        strip.getChildAt(selected + offset).performClick();
        settle();
    }

    private static AlertDialog dialog() {
        // The most recently shown AlertDialog; asserting non-null makes a missing dialog fail here
        // rather than with a null pointer.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static void press(int which) {
        // which is one of the DialogInterface button constants; the settle covers any request the
        // button starts.
        dialog().getButton(which).performClick();
        settle();
    }

    @Test
    public void attendancePageShowsTheDayWithChartTabsSearchAndDateStrip() {
        // Two monthly employees and one daily one.
        openWith(true, true);
        // Two monthly employees outnumber the one daily: the monthly tab comes first.
        assertEquals(List.of("Ravi Kumar", "Sita Rao"), rows());
        // Nobody has been marked yet, and unmarked employees count as present.
        assertEquals("Present 2", chart());
        tap("Ravi Kumar", R.id.mark_absent);
        assertEquals("Absent 1, Present 1", chart());

        // The tab switch filters both the list and the chart to daily employees.
        page.findViewById(R.id.btnDaily).performClick();
        assertEquals(List.of("Mala Devi"), rows());
        assertEquals("Present 1", chart());
        page.findViewById(R.id.btnMonthly).performClick();
        ((SearchView) page.findViewById(R.id.searchViewAttendance)).setQuery("SIT", false);
        assertEquals(List.of("Sita Rao"), rows());
        ((SearchView) page.findViewById(R.id.searchViewAttendance)).setQuery("", false);

        // The day before: nobody was marked then.
        stripDay(-1);
        assertEquals("Present 2", chart());
        // The button back to the page's day shows only while another day is selected; tapping it
        // brings back that day's absence.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fabCurrentDateRight).getVisibility());
        page.findViewById(R.id.fabCurrentDateRight).performClick();
        settle();
        assertEquals("Absent 1, Present 1", chart());
        assertEquals(View.GONE, page.findViewById(R.id.fabCurrentDateRight).getVisibility());

        // The chart stays hidden on the next visit; Sita, deactivated meanwhile, is left out.
        page.findViewById(R.id.btnShowChart).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.pieChart).getVisibility());
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation_main)).setSelectedItemId(R.id.employees);
        RecyclerView employees = home.findViewById(R.id.rvEmployees);
        waitFor(() -> names(employees).contains("Sita Rao"));
        rowViews(employees).get(names(employees).indexOf("Sita Rao")).findViewById(R.id.relativeLayout).performClick();
        EmployeeProfileActivity profile = follow(home, EmployeeProfileActivity.class);
        shadowOf(profile).clickMenuItem(R.id.deactivateEmployeeButton);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(profile, EmployeeDeactivatedActivity.class);
        // With the owner signed in, the launcher path lands on the home, and open captures the new
        // page.
        open((MainActivity) startInEnglish());
        assertEquals(List.of("Ravi Kumar"), rows());
        // The chart data is still loaded while hidden, and still holds the absence marked earlier
        // today.
        assertEquals("Absent 1", chart());
        assertEquals(View.GONE, page.findViewById(R.id.pieChart).getVisibility());
        page.findViewById(R.id.btnShowChart).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.pieChart).getVisibility());
    }

    @Test
    public void markOneEmployeePresentAbsentHalfDayOrPaidLeave() {
        openWith(true, false);
        tap("Ravi Kumar", R.id.mark_absent);
        tap("Sita Rao", R.id.mark_halfday);
        // Checks that each row's button saved its own mark, not only that the chart changed.
        assertEquals("ABSENT", stored("Ravi", today));
        assertEquals("HALFDAY", stored("Sita", today));
        assertEquals("Absent 1, Half day 1", chart());
        tap("Ravi Kumar", R.id.btn_pto);
        tap("Sita Rao", R.id.mark_present);
        // Marking again replaces the previous mark for the same day.
        assertEquals("PTO", stored("Ravi", today));
        assertEquals("PRESENT", stored("Sita", today));
        assertEquals("Present 1, Paid leave 1", chart());
    }

    @Test
    public void markAllAbsentOrPresentAfterConfirming() {
        openWith(true, true);
        menu(R.id.menuMarkAllAbsent);
        // The confirmation names only the tab's employee type, and the daily employee below stays
        // present.
        assertEquals("All monthly employees will be marked absent for this day.", dialogText(android.R.id.message));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Absent 2", chart());
        assertEquals("ABSENT", stored("Ravi", today));
        assertEquals("ABSENT", stored("Sita", today));
        assertEquals("PRESENT", stored("Mala", today));

        page.findViewById(R.id.btnDaily).performClick();
        menu(R.id.menuMarkAllAbsent);
        // The negative button cancels without sending anything.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("PRESENT", stored("Mala", today));
        menu(R.id.menuMarkAllAbsent);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Absent 1", chart());
        assertEquals("ABSENT", stored("Mala", today));

        page.findViewById(R.id.btnMonthly).performClick();
        menu(R.id.menuMarkAllPresent);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Present 2", chart());
        assertEquals("PRESENT", stored("Sita", today));

        // Without the backend each failure says what failed.
        server.stop();
        menu(R.id.menuMarkAllAbsent);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Could not mark everyone absent".equals(ShadowToast.getTextOfLatestToast()));
        menu(R.id.menuMarkAllPresent);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Could not mark attendance for everyone".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Present 2", chart());
    }

    @Test
    public void employeeCalendarShowsTheirMarksAndMarksADayForThePage() {
        openWith(false, false);
        tap("Ravi Kumar", R.id.mark_absent);
        row("Ravi Kumar").findViewById(R.id.calendarButton).performClick();
        // The calendar is started for a result; Robolectric records the request without launching
        // it, so the test launches it by hand.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals((int) Constants.AttendanceCalendarActivityCode, request.requestCode);
        EmployeeAttendanceActivity calendar = launch(EmployeeAttendanceActivity.class, request.intent);
        waitFor(() -> calendar.findViewById(R.id.mark_absent) != null);
        // The title uses the employee's first name only.
        assertEquals("Ravi - Attendance history", calendar.getTitle().toString());
        // Today's absence, marked on the page, is the day shown.
        assertEquals(Color.WHITE, ((TextView) calendar.findViewById(R.id.mark_absent)).getCurrentTextColor());

        click(calendar, R.id.mark_halfday);
        settle();
        click(calendar, R.id.mark_overtime);
        // A lone point first, then a number that replaces it; the live total follows the final
        // text.
        type(dialog(), R.id.overtimeHoursEditText, ".");
        type(dialog(), R.id.overtimeHoursEditText, "3");
        type(dialog(), R.id.overtimeHourlyCostEditText, "50");
        assertEquals(total("3.0", "50.00", "150.00"), dialogText(R.id.tvTotalOvertime));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("HALFDAY 3.0 x 50.0", stored("Ravi", today));
        assertEquals(Color.WHITE, ((TextView) calendar.findViewById(R.id.mark_halfday)).getCurrentTextColor());

        calendar.onBackPressed();
        // The calendar's result is handed back to the home by hand, which makes the page reload
        // the day.
        shadowOf(home).receiveResult(request.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        settle();
        assertEquals("Half day 1", chart());
        assertEquals("Overtime: 3.0 hours", text(row("Ravi Kumar"), R.id.paid_leave_and_overtime));
    }

    @Test
    public void attendancePdfForTheDayWeekAndMonthIsSavedAndOpened() throws IOException {
        openWith(false, false);
        tap("Ravi Kumar", R.id.mark_absent);
        LocalDate now = LocalDate.parse(today);
        // The three choices cover the day, the week from its Monday, and the month from its first
        // day.
        LocalDate[] from = {now, now.with(DayOfWeek.MONDAY), now.withDayOfMonth(1)};
        // The file name carries only the day the page shows, so every choice writes the same file;
        // it is deleted first so each check reads a fresh report.
        File file = new File(home.getExternalFilesDir(null), "AttendanceReport_" + today + ".pdf");
        for (int choice = 0; choice < 3; choice++) {
            file.delete();
            menu(R.id.downloadAttendancePDF);
            choose(choice);
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
            Intent view = next[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            // The URI goes through the app's FileProvider authority, which is why AppTest clears
            // FileProvider's static cache after each test.
            assertEquals("content://com.torrino.pagaar.provider/external_files/" + file.getName(), view.getData().toString());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Text extraction runs table cells together without separators, hence the run-together
            // strings asserted below.
            String pdf = new PdfTextExtractor(new PdfReader(file.getPath())).getTextFromPage(1);
            boolean oneDay = from[choice].equals(now);
            assertTrue(pdf, pdf.contains("Attendance " + (oneDay ? today : from[choice] + " to " + today)));
            // A day's row: type and mark; a range's: days worked, absences, half days, leave, overtime.
            assertTrue(pdf, pdf.contains(oneDay ? "Ravi KumarmonthlyABSENT" : "Ravi Kumar010000"));
        }
    }

    @Test
    public void notifyEveryoneOfTheDaysAttendanceAfterConfirming() {
        openWith(false, false);
        tap("Ravi Kumar", R.id.mark_absent);
        page.findViewById(R.id.notifyAttendance).performClick();
        // Month names are upper case, so the first three letters are upper case; the day keeps any
        // leading zero, then a comma and the year follow.
        String day = LocalDate.parse(today).getMonth().toString().substring(0, 3) + " " + today.substring(8) + "," + today.substring(0, 4);
        assertEquals("Send every employee an SMS with their attendance for " + day + "?", dialogText(android.R.id.message));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "All employees have been notified".equals(ShadowToast.getTextOfLatestToast()));
        String log = String.join("\n", server.log());
        // The SMS log names the employee's phone, the business and the stored mark.
        assertTrue(log, log.contains("9876543211: Rao Traders: your attendance on " + today + " is ABSENT"));
    }

    @Test
    public void overtimeIsSavedForTheRowTappedNeedsBothFiguresAndIsRemoved() {
        openWith(true, false);
        // Ravi's row is drawn before Sita's.
        tap("Ravi Kumar", R.id.btn_overtime);
        type(dialog(), R.id.overtimeHoursEditText, "1.5");
        press(DialogInterface.BUTTON_POSITIVE);
        // Save with only hours refuses and stores nothing.
        assertEquals("Please enter valid inputs", ShadowToast.getTextOfLatestToast());
        assertEquals("PRESENT", stored("Ravi", today));
        // A lone point is no number yet: the total reads it as 0, and Save refuses it.
        ShadowToast.reset();
        tap("Ravi Kumar", R.id.btn_overtime);
        type(dialog(), R.id.overtimeHoursEditText, ".");
        assertEquals(total("0.0", "0.00", "0.00"), dialogText(R.id.tvTotalOvertime));
        type(dialog(), R.id.overtimeHoursEditText, "1.5");
        type(dialog(), R.id.overtimeHourlyCostEditText, ".");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter valid inputs", ShadowToast.getTextOfLatestToast());
        assertEquals("PRESENT", stored("Ravi", today));

        tap("Ravi Kumar", R.id.btn_overtime);
        type(dialog(), R.id.overtimeHoursEditText, "1.5");
        type(dialog(), R.id.overtimeHourlyCostEditText, "80");
        assertEquals(total("1.5", "80.00", "120.00"), dialogText(R.id.tvTotalOvertime));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("PRESENT 1.5 x 80.0", stored("Ravi", today));
        assertEquals("PRESENT", stored("Sita", today));
        assertEquals("Overtime: 1.5 hours", text(row("Ravi Kumar"), R.id.paid_leave_and_overtime));

        // Remove clears it.
        tap("Ravi Kumar", R.id.btn_overtime);
        // The neutral button removes the saved overtime.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("PRESENT", stored("Ravi", today));
        assertEquals(View.GONE, row("Ravi Kumar").findViewById(R.id.paid_leave_and_overtime).getVisibility());
    }

    @Test
    public void overtimeMeetingAbsenceAsksFirstAndDaysBeforeJoiningAreRefused() {
        openWith(false, false);
        tap("Ravi Kumar", R.id.mark_absent);
        tap("Ravi Kumar", R.id.btn_overtime);
        // Overtime on an absent day asks first; accepting turns the mark into present, as the
        // stored value shows.
        assertEquals("Employee is absent today", dialogText(androidx.appcompat.R.id.alertTitle));
        press(DialogInterface.BUTTON_POSITIVE);
        type(dialog(), R.id.overtimeHoursEditText, "2");
        type(dialog(), R.id.overtimeHourlyCostEditText, "60");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("PRESENT 2.0 x 60.0", stored("Ravi", today));

        tap("Ravi Kumar", R.id.btn_pto);
        // Paid leave on a day with overtime asks too; declining keeps both.
        assertEquals("Employee has overtime", dialogText(androidx.appcompat.R.id.alertTitle));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("PRESENT 2.0 x 60.0", stored("Ravi", today));
        tap("Ravi Kumar", R.id.btn_pto);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("PTO", stored("Ravi", today));
        assertEquals("Paid leave 1", chart());

        // Ravi joined today: the day before is refused.
        stripDay(-1);
        String yesterday = LocalDate.parse(today).minusDays(1).toString();
        // Joda formats the day with the app's own display pattern, the same one used in the toast.
        String shown = org.joda.time.LocalDate.parse(yesterday).toString(Constants.dateDisplayCalendarFormat);
        tap("Ravi Kumar", R.id.mark_absent);
        assertEquals("Ravi joined after " + shown, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap("Ravi Kumar", R.id.btn_overtime);
        assertEquals("Ravi joined after " + shown, ShadowToast.getTextOfLatestToast());
        assertEquals("PRESENT", stored("Ravi", yesterday));
        assertEquals("Present 1", chart());
    }

    /** A day with employees after one with none shows its list; a day asked for as the page is left breaks nothing. */
    @Test
    public void aDayWithEmployeesAfterAnEmptyDayAndAPageLeftMeanwhile() {
        // The page is opened by hand because open waits for a non-empty list, and this owner has
        // no employees yet.
        home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation_main)).setSelectedItemId(R.id.attendance);
        waitFor(() -> fragment() != null && fragment().getView() != null);
        page = fragment().getView();
        settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyEmployeeText).getVisibility());
        // The employee is added while the page is open; the strip tap below makes the page reload.
        addMonthlyEmployee(home, "Ravi", "Kumar", "9876543211", 15000);
        stripDay(-1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rvEmployee).getVisibility());
        assertEquals(List.of("Ravi Kumar"), rows());

        // With the backend down, a day is requested and the fragment removed at once; the failed
        // answer arriving afterwards must neither crash nor show a toast.
        server.stop();
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.attendanceCalendarView)).getChildAt(0);
        strip.getChildAt(0).performClick();
        home.getSupportFragmentManager().beginTransaction().remove(fragment()).commitNow();
        settle();
        assertTrue(!"Could not load attendance".equals(ShadowToast.getTextOfLatestToast()));
    }
}
