/*
 * Loads the current business, whose ID is read from ApplicationState, from the remote API and
 * fills the four edit fields with its name, address, email and type. When the user saves, the
 * edited values are read back from those same fields and sent as an update. On a 200 reply the
 * cached business name is replaced and MainActivity is opened. Both network calls run
 * asynchronously, and every failure is reported only by a toast.
 */
package com.torrino.pagaar.ui.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Business;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.main.MainActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditBusinessActivity extends BaseActivity {

  /**
   * Pairs with the Up arrow enabled in onCreate, so the arrow closes this screen instead of
   * opening a new one.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Respond to the action bar's Up/Home button
      case android.R.id.home:
        // Finishing returns to whatever screen is below on the back stack, and the unsaved edits
        // are discarded.
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_business);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // A new API proxy is created here and again in updateBusiness, so the two calls share nothing
    // but the client.
    DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
    String businessId = ApplicationState.getBusinessId();

    // The fetch is queued, so onCreate returns first and the fields stay empty until the reply
    // arrives.
    Call<Business> call = dihareeApi.getBusiness(businessId);
    call.enqueue(
        new Callback<Business>() {
          @Override
          public void onResponse(
              Call<Business> call, Response<Business> response) {
            // Only an exact 200 fills the fields, so any other status, including another 2xx,
            // takes the toast path.
            if (response.code() == 200) {
              Business business = response.body();
              // Views are looked up inside the callback because it runs after setContentView has
              // inflated the layout.
              EditText editTextBusinessName = findViewById(R.id.editTextBusinessName);
              editTextBusinessName.setText(business.getName());

              EditText editTextBusinessAddress = findViewById(R.id.editTextBusinessAddress);
              editTextBusinessAddress.setText(business.getAddress());

              EditText editTextBusinessEmail = findViewById(R.id.editTextBusinessEmail);
              editTextBusinessEmail.setText(business.getEmail());

              EditText editTextBusinessType = findViewById(R.id.editTextBusinessType);
              editTextBusinessType.setText(business.getType());

            } else {
              Toast.makeText(
                      getApplicationContext(),
                      EditBusinessActivity.this.getString(R.string.business_not_fetched),
                      Toast.LENGTH_LONG)
                  .show();
            }
          }

          @Override
          public void onFailure(Call<Business> call, Throwable t) {
            Toast.makeText(
                    getApplicationContext(),
                    EditBusinessActivity.this.getString(R.string.business_not_fetched),
                    Toast.LENGTH_LONG)
                .show();
          }
        });
  }

  /**
   * Takes a View so it can serve as a click handler. It snapshots the four fields and the stored
   * ID as strings before the asynchronous update starts, so later edits do not change what is
   * sent.
   */
  public void SaveBusinessClick(View view) {
    // The intent is built here but started only from updateBusiness's success branch.
    Intent new_intent = new Intent(this, MainActivity.class);
    final EditText editTextBusinessName = findViewById(R.id.editTextBusinessName);
    final EditText editTextBusinessType = findViewById(R.id.editTextBusinessType);
    final EditText editTextBusinessAddress = findViewById(R.id.editTextBusinessAddress);
    final EditText editTextEmail = findViewById(R.id.editTextBusinessEmail);
    final String businessId = ApplicationState.getBusinessId();
    final String businessName = editTextBusinessName.getText().toString();
    final String businessType = editTextBusinessType.getText().toString();
    final String businessAddress = editTextBusinessAddress.getText().toString();
    final String businessEmail = editTextEmail.getText().toString();

    // Arguments here are ordered address then type, while updateBusiness passes type then address
    // to the API's updateBusiness. Keep each call in step with its own signature.
    updateBusiness(
        new_intent, businessId, businessName, businessAddress, businessType, businessEmail);
  }

  /**
   * Sends the update and reacts to the reply. new_intent is started only on a 200, so on any other
   * reply or on a failure the user stays here with their edits intact.
   */
  public void updateBusiness(
      Intent new_intent,
      String businessId,
      String businessName,
      String businessAddress,
      String businessType,
      String businessEmail) {
    DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);

    Call<Business> call =
        dihareeApi.updateBusiness(businessId, businessName, businessType, businessAddress, businessEmail);
    call.enqueue(
        new Callback<Business>() {
          @Override
          public void onResponse(
              Call<Business> call, Response<Business> response) {
            if (response.code() == 200) {
              Business business = response.body();

              Toast.makeText(
                      getApplicationContext(),
                      EditBusinessActivity.this.getString(R.string.business_details_updated),
                      Toast.LENGTH_LONG)
                  .show();
              // The cached name comes from the typed value rather than from the reply body, so it
              // matches exactly what was sent.
              ApplicationState.setBusinessName(businessName);
              startActivity(new_intent);
            } else {
              Toast.makeText(
                      getApplicationContext(),
                      EditBusinessActivity.this.getString(R.string.business_details_not_updated),
                      Toast.LENGTH_LONG)
                  .show();
            }
          }

          @Override
          public void onFailure(Call<Business> call, Throwable t) {

            // Reached on network or conversion errors, and it shows the same message as a non-200
            // reply.
            Toast.makeText(
                    getApplicationContext(),
                    EditBusinessActivity.this.getString(R.string.business_details_not_updated),
                    Toast.LENGTH_LONG)
                .show();
          }
        });
  }
}
