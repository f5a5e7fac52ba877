/*
 * Loads the logged-in user from the remote API when created and fills the first name, last name
 * and phone fields; saving sends the edited names back. Both requests run asynchronously through
 * Retrofit's enqueue, so the fields stay as the layout left them until the load answers, and a
 * save tapped earlier sends that content. A successful save stores the returned user in
 * ApplicationState and then opens MainActivity for business owners or EmployeeAppActivity for
 * every other admin type. Failed or non-200 answers only show a toast and leave the screen as it
 * is.
 */
package com.torrino.pagaar.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.data.model.User;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.staff.EmployeeAppActivity;
import com.torrino.pagaar.ui.main.MainActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditUserProfileActivity extends BaseActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen without saving.
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DihareeApi dihareeApiClient = RetrofitClient.getClient().create(DihareeApi.class);
        Call<User> call = dihareeApiClient.getUser(ApplicationState.getLoggedUserId());
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Only status 200 fills the fields; any other code, including other 2xx codes,
                // shows the not-fetched message.
                if (response.code() == 200) {
                    User user = response.body();
                    EditText firstNameEditText = findViewById(R.id.editTextFirstname);
                    EditText lastNameEditText = findViewById(R.id.editTextLastname);
                    EditText phoneNumberEditText = findViewById(R.id.editTextPhoneNumber);

                    firstNameEditText.setText(user.getFirstname());
                    lastNameEditText.setText(user.getLastname());
                    //Extract 10 digit phone number
                    if(user.getPhone() == null || user.getPhone().length() < 10) {
                        phoneNumberEditText.setText("");
                    }
                    else {
                        phoneNumberEditText.setText(user.getPhone().substring(user.getPhone().length() - 10));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_details_not_fetched), Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.user_details_not_fetched), Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler. The adminType extra decides where to go
     * after a successful save and must be present, as it is dereferenced without a null check.
     */
    public void SaveUserClick(View view) {
        Intent userProfileActivityIntent = getIntent();
        Intent intent;
        if (userProfileActivityIntent.getStringExtra("adminType").equals(AdminType.BUSINESS_OWNER.toString())) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, EmployeeAppActivity.class);
        }

        EditText firstNameEditText = findViewById(R.id.editTextFirstname);
        EditText lastNameEditText = findViewById(R.id.editTextLastname);
        EditText phoneNumberEditText = findViewById(R.id.editTextPhoneNumber);

        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String phoneNumber = phoneNumberEditText.getText().toString();

        // Uses the logged-in user's id from ApplicationState, the same id used for the initial
        // load.
        updateUser(intent, ApplicationState.getLoggedUserId(), firstName, lastName, phoneNumber);
    }

    /**
     * Sends the user id and names; the intent is started only on a 200 answer, so on failure the
     * user stays here with the edits intact.
     */
    public void updateUser(final Intent intent, int userId, String firstName, String lastName, String phone) {
        DihareeApi dihareeApiClient = RetrofitClient.getClient().create(DihareeApi.class);
        Call<User> call = dihareeApiClient.updateUser(userId, firstName, lastName);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.code() == 200) {
                    User user = response.body();
                    Toast.makeText(getApplicationContext(), getString(R.string.user_details_updated), Toast.LENGTH_LONG)
                            .show();
                    // The returned user is stored before navigating so the next screen reads the
                    // updated details.
                    ApplicationState.setUserDetails(user);
                    // This screen is not finished, so it remains beneath the started activity.
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_details_not_updated), Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.user_details_not_updated), Toast.LENGTH_LONG)
                        .show();
            }
        });
    }
}
