/*
 * Supplies the helpers the employee tests share on top of AppTest. owner() signs up an owner and
 * registers Picked as the provider for both the picker authority and the contacts authority, so
 * gallery and contact picks both answer from one fixed row. pick() then feeds a result back to the
 * screen that launched a picker. row(), profile(), yes(), pickDate() and giveBack() drive lists,
 * dialogs and screens started for a result, and pick(), yes(), pickDate() and giveBack() end by
 * idling the main looper so posted work runs before the test reads views. stored() and http() read
 * back what the server at Constants.hostUrl holds.
 */
package com.torrino.pagaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.ui.employee.AddDailyEmployeeSalaryActivity;
import com.torrino.pagaar.ui.employee.EmployeeProfileActivity;
import com.torrino.pagaar.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Shared set-up of the employee job tests (EmployeeJobsTest, EmployeeRulesTest): the owner's screens and what the stand-in stored. */
abstract class EmployeeTestBase extends AppTest {

    protected MainActivity owner() {
        // Sign-up comes first and its home screen is returned. The providers and permissions below
        // are then added on top of that signed-in state.
        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        // One provider class serves two authorities: the test authority in pick()'s result URI,
        // and the contacts authority. A photo pick and a contact pick therefore read the same row.
        Robolectric.setupContentProvider(Picked.class, "pagaar.test");
        Robolectric.setupContentProvider(Picked.class, "com.android.contacts");
        // With these granted, any check the screens make for storage, contacts or camera
        // permission succeeds without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
        return home;
    }

    /** A picked photo or contact, as the gallery and contacts apps' providers answer. */
    public static class Picked extends ContentProvider {
        /**
         * Static, so every Picked instance shares it. It holds the path of the file pick() last
         * wrote, and stays null until pick() runs, in which case the _data column reads null.
         */
        static String photo;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and sort order, so every query gets the same
         * single row. Its columns cover a media query (_data) and a contacts query (display_name,
         * has_phone_number, _id, data1), which lets one row serve either picker.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "display_name", "has_phone_number", "_id", "data1"});
            c.addRow(new Object[]{photo, "Sita", "1", "7", "+91 98765-00002"});
            return c;
        }
        /**
         * Only query is used. getType, insert, delete and update return null or 0 and change
         * nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Answers the picker that `screen` opened (gallery or contacts) with one picked item. */
    protected static void pick(Activity screen, String what) {
        try {
            // Creates a real file so a screen that opens the _data path finds one. The prefix is
            // `what`, and createTempFile rejects prefixes shorter than three characters.
            File f = File.createTempFile(what, ".png");
            // Writes a few bytes so the file is not empty.
            Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
            Picked.photo = f.getPath();
        } catch (java.io.IOException e) {
            // An I/O failure fails the test as an assertion instead of a checked exception.
            throw new AssertionError(e);
        }
        // Takes the most recent intent the screen started that has not yet been consumed, which
        // should be the picker's.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        // The data URI uses the pagaar.test authority registered in owner(), so the screen's query
        // lands on Picked. `what` becomes the last path segment, which Picked ignores.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pagaar.test/" + what)));
        idle();
    }

    /**
     * Runs everything queued on the main looper, so callbacks posted by clicks and results
     * complete before the caller checks views.
     */
    protected static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Throws ClassCastException if the found view is not a TextView, and NullPointerException if
     * `id` is not under `parent`.
     */
    protected static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }

    /**
     * Searches from the window's decor view, so views anywhere in the screen's layout are found.
     */
    protected static String text(Activity screen, int id) { return text(screen.getWindow().getDecorView(), id); }

    protected static String toast() { return ShadowToast.getTextOfLatestToast(); }

    protected static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    /** The list's row whose TextView `textId` reads `value` (the first row when value is null). */
    protected static View row(Activity screen, int listId, int textId, String value) {
        // The RecyclerView only gets child rows once it is laid out, so each try measures and lays
        // it out at a fixed 1080x1920. Only rows that fit in that height are searched.
        RecyclerView list = screen.findViewById(listId);
        // A one-element array lets the lambda store the match, since a local variable cannot be
        // reassigned inside it.
        View[] found = new View[1];
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Stops at the first match in child order. When value is null, that is the first
            // laid-out child.
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                View child = list.getChildAt(i);
                if (value == null || value.equals(text(child, textId))) found[0] = child;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The Employees page row of this employee. */
    protected static View row(Activity home, String name) { return row(home, R.id.rvEmployees, R.id.textView, name); }

    protected static EmployeeProfileActivity profile(Activity list, String name) {
        // Clicks the row's relativeLayout child rather than the row itself, so the listener set on
        // that view runs. follow then returns the profile screen the list started.
        row(list, name).findViewById(R.id.relativeLayout).performClick();
        return follow(list, EmployeeProfileActivity.class);
    }

    protected static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `month` is 1-based here and is converted to DatePicker's 0-based month. For example,
        // pickDate with month 3 sets index 2, which the picker reads as the third month.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Hands the result of a screen started for a result back to the screen that started it. */
    protected static void giveBack(Activity parent, Activity child) {
        // Waits for the child to finish, then delivers its result code and data to the parent,
        // keyed by the child's own intent.
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    protected static EditText editIn(View view) {
        // Searches depth-first. It returns the view itself if it is an EditText, otherwise the
        // first EditText among its descendants in child order, or null if there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            EditText e = editIn(((ViewGroup) view).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Lets `action` resolve to an app, as an installed app's intent filter would. */
    protected static void installAppFor(String action, String scheme) {
        // A made-up component. The filter below makes implicit intents for `action` resolve to it.
        ComponentName app = new ComponentName("other.app", "other.app.Main");
        IntentFilter filter = new IntentFilter(action);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so only filters that carry it
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // When scheme is null, the filter declares no data scheme and matches only intents without
        // a data URI.
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** The daily-salary screen of a new daily (or weekly) employee, after the personal and work steps. */
    protected static AddDailyEmployeeSalaryActivity dailySalaryScreen(MainActivity home, String first, boolean weekly) {
        // The weekly flag only chooses the pay-type radio. The last name is always Devi and the
        // phone is null.
        return follow(addEmployeeWork(home, first, "Devi", null, weekly ? R.id.radioWeekly : R.id.radioDaily), AddDailyEmployeeSalaryActivity.class);
    }

    /** The stand-in's stored employee with this first name (its own answer to the employee list), or null. */
    protected JsonObject stored(String first) {
        // Fetches the business's employee list as a JSON array and returns the first entry whose
        // firstname matches exactly. An entry without firstname throws NullPointerException.
        for (JsonElement e : JsonParser.parseString(http("GET", "employees/" + ApplicationState.getBusinessId())).getAsJsonArray())
            if (first.equals(e.getAsJsonObject().get("firstname").getAsString())) return e.getAsJsonObject();
        return null;
    }

    protected static String http(String method, String path) {
        try {
            // An error status makes getInputStream throw an IOException, which becomes an
            // AssertionError below.
            HttpURLConnection c = (HttpURLConnection) new URL(Constants.hostUrl + path).openConnection();
            c.setRequestMethod(method);
            // A POST is sent with an empty body. setDoOutput must come before getOutputStream, or
            // the stream cannot be opened.
            if (method.equals("POST")) { c.setDoOutput(true); try (OutputStream o = c.getOutputStream()) { o.write(new byte[0]); } }
            try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static void assertShown(Activity screen, int id, String value) {
        // Checks visibility first, so a hidden view fails even when its text matches.
        assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        assertEquals(value, text(screen, id));
    }

    protected static Dialog latestDialog() {
        // Fails unless a dialog was created and is still showing. A dismissed dialog remains the
        // latest one, which is why isShowing is checked as well.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }
}
