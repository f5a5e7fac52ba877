/*
 * Entry screen for adding a business. It inflates a layout that holds one button, and each tap
 * starts the business sign-up activity with an explicit intent. This screen does not finish
 * itself, so it stays on the back stack beneath the sign-up screen.
 */
package com.torrino.pagaar.ui.business_signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;

public class AddBusinessActivity extends BaseActivity {

    private BusinessSignUpViewModel signUpViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_business_button);
        Button addBusiness = findViewById(R.id.add_business_button);
        addBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddBusinessActivity.this, BusinessSignupActivity.class);
                startActivity(intent);
            }
        });


    }


}
