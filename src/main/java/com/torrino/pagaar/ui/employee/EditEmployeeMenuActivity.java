/*
 * Shows a hub screen for one employee passed in through the "Employee" intent extra, with the
 * name, a photo or a coloured initial, and four tappable sections. Each section starts an edit
 * screen and hands it that same Employee under the same extra key. The salary section picks its
 * edit screen from the employee's type. Back and the action-bar up arrow both return to
 * EmployeeProfileActivity with the employee attached, not to whichever screen opened this one.
 */
package com.torrino.pagaar.ui.employee;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.ui.common.IconColor;
import com.torrino.pagaar.ui.common.Util;

public class EditEmployeeMenuActivity extends BaseActivity {

    /**
     * The Employee read from the launching intent, kept so each click listener and onBackPressed
     * can forward it.
     */
    private Employee employee;
    private IconColor iconColor = new IconColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_employee_main);

        // Assumes the caller put an Employee under the "Employee" key; the name and photo path
        // below are read from it straight away.
        employee = (Employee) getIntent().getSerializableExtra("Employee");
        String employeeName = employee.getFullName();
        String profilePhotoPath = employee.getProfilePhotoPath();

        // Change Action Bar Title
        getSupportActionBar().setTitle(getResources().getString(R.string.employee_details));

        // Back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView editEmpNameHeading = (TextView) findViewById(R.id.editEmpNameHeading);
        editEmpNameHeading.setText(employeeName);

        TextView photoProfileTextView = (TextView) findViewById(R.id.photoProfile);
        ImageView imageViewProfilePhoto = (ImageView) findViewById(R.id.imageViewProfilePhoto);
        ImagePopup imagePopup = new ImagePopup(this);
        // A photo path takes priority; the initial badge is shown only when there is no path and a
        // name exists.
        if(profilePhotoPath != null) {
            Glide.with(imageViewProfilePhoto.getContext())
                    .load(profilePhotoPath)
                    .apply(new RequestOptions().override(100, 100))
                    .apply(new RequestOptions().circleCrop())
                    .into(imageViewProfilePhoto);
            // INVISIBLE, not GONE, keeps both views holding their layout space while only one is
            // seen.
            photoProfileTextView.setVisibility(View.INVISIBLE);
            imageViewProfilePhoto.setVisibility(View.VISIBLE);
            // Tapping the thumbnail opens the full image in a popup, loaded through Glide from the
            // same path.
            imageViewProfilePhoto.setOnClickListener(v -> {
                // call initiatePopup method and pass the path of the image
                imagePopup.initiatePopupWithGlide(profilePhotoPath);
                imagePopup.viewPopup();
            });
        }else if(employeeName != null) {
            // The badge letter is the first character of the upper-cased name, so "ravi kumar"
            // shows "R".
            char firstChar = employeeName.toUpperCase().charAt(0);
            // getColor returns a drawable or colour resource id chosen from the name, which is why
            // it goes to setBackgroundResource rather than a colour setter.
            int color = iconColor.getColor(employeeName);
            photoProfileTextView.setText(String.valueOf(firstChar));
            photoProfileTextView.setBackgroundResource(color);
            photoProfileTextView.setVisibility(View.VISIBLE);
            imageViewProfilePhoto.setVisibility(View.INVISIBLE);
        }

        ConstraintLayout editPersonalDetailsLayout = (ConstraintLayout) findViewById(R.id.editPersonalDetailsLayout);
        ConstraintLayout editWorkDetailsLayout = (ConstraintLayout) findViewById(R.id.editWorkDetailsLayout);
        ConstraintLayout editKYCDetailsLayout = (ConstraintLayout) findViewById(R.id.editKYCDetailsLayout);
        ConstraintLayout editSalaryDetailsLayout = (ConstraintLayout) findViewById(R.id.editSalaryDetailsLayout);

        // When Util.isOtherCountry() is true the KYC row is removed from the layout; its click
        // listener below is still attached but cannot be tapped.
        if(Util.isOtherCountry()) {
            editKYCDetailsLayout.setVisibility(View.GONE);
        }

        editPersonalDetailsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(EditEmployeeMenuActivity.this, EditEmployeePersonalDetailsActivity.class);
                intent.putExtra("Employee", employee);
                startActivity(intent);
            }
        });

        editWorkDetailsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(EditEmployeeMenuActivity.this, EditEmployeeWorkDetailsActivity.class);
                intent.putExtra("Employee", employee);
                startActivity(intent);
            }
        });

        editKYCDetailsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(EditEmployeeMenuActivity.this, EditEmployeeKYCDetailsActivity.class);
                intent.putExtra("Employee", employee);
                startActivity(intent);
            }
        });

        editSalaryDetailsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                // Only the exact string "monthly" opens the monthly salary editor; any other type,
                // such as "daily", goes to the daily editor.
                if(employee.getType().equals("monthly")){
                    intent = new Intent(EditEmployeeMenuActivity.this, EditEmployeeSalaryDetailsActivity.class);
                }else{
                    intent = new Intent(EditEmployeeMenuActivity.this, EditDailyEmployeeSalaryDetailsActivity.class);
                }
                intent.putExtra("Employee", employee);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow is routed through onBackPressed so both exits take the same path back to
        // the profile.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does not call super: rather than simply finishing, it starts the profile screen carrying the
     * current employee.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, EmployeeProfileActivity.class);
        // With CLEAR_TOP, if an EmployeeProfileActivity is already in the task, the activities
        // above it, this one included, are finished and it receives the new intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Employee", employee);
        startActivity(intent);
    }
}
