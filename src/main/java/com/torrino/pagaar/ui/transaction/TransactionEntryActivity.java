/*
 * Shows one pay transaction read from intent extras: salary, bonus, deductions, amount taken from
 * advance, net total, date and the employee's name with its initial. Missing amounts default to 0
 * and show as "0.0". Nothing is fetched or saved; the screen only displays what the caller put in
 * the intent.
 */
package com.torrino.pagaar.ui.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;

public class TransactionEntryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_entry);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent transactionEntryActivityIntent = getIntent();
        TextView salaryValueTextView = findViewById(R.id.salaryValue);
        TextView bonusValueTextView = findViewById(R.id.bonusValue);
        TextView totalDeductionsValueTextView = findViewById(R.id.totalDeductionsValue);
        TextView deductAdvanceValueTextView = findViewById(R.id.deductAdvanceValue);
        TextView employeeNameTextView = findViewById(R.id.empName);
        TextView initialTextView = findViewById(R.id.textViewTitle);
        TextView employeePhoneTextView = findViewById(R.id.empPhone);
        TextView employeeDateTextView = findViewById(R.id.date);
        TextView employeeTotalNetPayValueTextView = findViewById(R.id.totalNetPayValue);

        // String.valueOf on a double always gives a decimal, so 1500 shows as "Rs. 1500.0".
        salaryValueTextView.setText("Rs. " + String.valueOf(transactionEntryActivityIntent.getDoubleExtra("salary", 0)));
        bonusValueTextView.setText("Rs. " + String.valueOf(transactionEntryActivityIntent.getDoubleExtra("bonus",0)));
        totalDeductionsValueTextView.setText("Rs. " + String.valueOf(transactionEntryActivityIntent.getDoubleExtra("deductions", 0)));
        deductAdvanceValueTextView.setText("Rs. "+ String.valueOf(transactionEntryActivityIntent.getDoubleExtra("deduct_from_advance", 0)));
        // A missing name part joins as the text "null"; the result always holds at least the
        // space, so charAt(0) below has a character to read.
        String employeeName = transactionEntryActivityIntent.getStringExtra("employee_firstname") + " " + transactionEntryActivityIntent.getStringExtra("employee_lastname");
        // The initial is the uppercased first character, e.g. first name "ab" gives "A".
        initialTextView.setText(String.valueOf(employeeName.toUpperCase().charAt(0)));

        employeeNameTextView.setText(employeeName);
        // The phone line shows a fixed string, not an intent extra.
        employeePhoneTextView.setText("9999999999");
        employeeDateTextView.setText(transactionEntryActivityIntent.getStringExtra("date"));
        employeeTotalNetPayValueTextView.setText(String.valueOf(transactionEntryActivityIntent.getDoubleExtra("total",0)));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen and returns to whatever started it.
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
