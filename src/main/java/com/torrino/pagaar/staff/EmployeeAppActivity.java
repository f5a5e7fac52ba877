/*
 * Main screen of the employee side: three fragments in a ViewPager, kept in step with a bottom
 * navigation bar in both directions. Picking a menu item moves the pager to the matching index. A
 * page change checks the menu item at that index and remembers it in prevMenuItem, so the next
 * change can uncheck it. The index order of the adapter pages, the switch cases and the menu items
 * must stay the same.
 */
package com.torrino.pagaar.staff;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.staff.main.EmployeeAppAttendanceFragment;
import com.torrino.pagaar.staff.main.EmployeeAppTransactions;
import com.torrino.pagaar.ui.main.SectionsPagerAdapter;
import com.torrino.pagaar.ui.main.SettingsFragment;

public class EmployeeAppActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * The menu item checked by the last page change; null until the first page change.
     */
    private MenuItem prevMenuItem;

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // user does not go back to earlier screens.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_app);
        final SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        // The order of AddFragment calls fixes the page indices: Transactions 0, Attendance 1,
        // Settings 2, which the navigation code below relies on.
        sectionsPagerAdapter.AddFragment(new EmployeeAppTransactions(), "Transactions");
        sectionsPagerAdapter.AddFragment(new EmployeeAppAttendanceFragment(), "Attendance");
        sectionsPagerAdapter.AddFragment(new SettingsFragment(), "Settings");
        viewPager = findViewById(R.id.view_pager_employee);
        viewPager.setAdapter(sectionsPagerAdapter);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_employee);

        // Returning true for every item, including unknown ids, lets the bar show the tapped item
        // as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.transactions:
                    // Each index must match the AddFragment order above; reordering one without
                    // the other shows the wrong page.
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.attendance:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.settings:
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
            return true;
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the first page change there is nothing to uncheck, so the item at index 1 is
                // checked before the item for the new position.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    bottomNavigationView.getMenu().getItem(1).setChecked(true);
                }
                // Uses the page index as the menu index, which assumes the menu lists its items in
                // the same order as the pages.
                bottomNavigationView.getMenu().getItem(position).setChecked(true);
                // Stored so the next page change can uncheck this item.
                prevMenuItem = bottomNavigationView.getMenu().getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
