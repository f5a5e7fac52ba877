package com.torrino.pagaar.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.ui.business_signup.AddBusinessActivity;

/**
 * Business owner home screen. Four pager pages (Employees, Attendance, Pay history, Settings) are
 * kept in step with a bottom navigation bar.
 */
public class MainActivity extends BaseActivity {
    private ViewPager viewPager;
    private MenuItem prevMenuItem;

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An owner without a business has to add one first. BusinessSignupActivity opens this
        // screen again once the business exists.
        if (ApplicationState.getBusinessId().isEmpty()) {
            startActivity(new Intent(this, AddBusinessActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // The order of the AddFragment calls fixes the page indexes 0 to 3, which both listeners
        // below rely on.
        final SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        sectionsPagerAdapter.AddFragment(new EmployeeFragment(), "Employees");
        sectionsPagerAdapter.AddFragment(new AttendanceFragment(), "Attendance");
        sectionsPagerAdapter.AddFragment(new PayperiodFragment(), "Pay history");
        sectionsPagerAdapter.AddFragment(new SettingsFragment(), "Settings");
        viewPager = findViewById(R.id.view_pager_main);
        viewPager.setAdapter(sectionsPagerAdapter);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_main);

        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            // Maps menu items to pages: employees 0, attendance 1, pay history 2, settings 3.
            switch (item.getItemId()) {
                case R.id.employees:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.attendance:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.pay_history:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.settings:
                    viewPager.setCurrentItem(3);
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
                // Unchecks the item checked on the previous page change. On the first change that
                // is the first item.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                }
                // Menu item order matches page order, so the page position indexes the menu.
                bottomNavigationView.getMenu().getItem(position).setChecked(true);
                prevMenuItem = bottomNavigationView.getMenu().getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Set by the add-employee screens when the employee was created.
        String empFirstname = getIntent().getStringExtra("EmpFirstname");
        if (empFirstname != null) {
            String empName = empFirstname + " " + getIntent().getStringExtra("EmpLastname");
            Toast.makeText(this, getString(R.string.employee_added_message, empName.trim()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The attendance list and the payroll buttons start their screens through this activity, so
     * their results arrive here and are handed to the page that asked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if ((requestCode == Constants.AttendanceCalendarActivityCode && fragment instanceof AttendanceFragment)
                    || (requestCode == Constants.PayperiodActivityCode && fragment instanceof PayperiodFragment)) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
