/*
 * Edits an employee's KYC details: Aadhaar and PAN numbers and up to three photos. onCreate loads
 * the Employee from the intent, keeps a Gson-made copy as originalEmployee, fills the fields,
 * shows each photo's view label only when a stored path exists, and wires the click handlers.
 * Tapping a photo opens selectImage, and the camera or gallery choice becomes a request code
 * (10/11 Aadhaar, 20/21 PAN, 30/31 other) that encodes both target and source. That one code is
 * carried through the permission request, onRequestPermissionsResult and onActivityResult, where
 * assignImageVariable stores the picked path and sets the matching updated flag. saveEmployee
 * validates the numbers, writes everything into employee, sends updateKYC with the flags, and
 * opens EditEmployeeMenuActivity with the server's employee on 200 or with the original copy
 * otherwise.
 */
package com.torrino.pagaar.ui.employee;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.google.gson.Gson;
import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;

import java.io.ByteArrayOutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditEmployeeKYCDetailsActivity extends BaseActivity {

    EditText empAadharEditText;
    EditText empPANEditText;
    /**
     * The ImageViews are tap targets for choosing a photo, and the matching TextViews open a
     * preview and supply the view ids that getRequestCode maps to request codes.
     */
    ImageView aadharPhoto, panPhoto, otherPhoto;
    TextView aadharPhotoView, panPhotoView, otherPhotoView;
    /**
     * Paths picked in this session; each stays null until a photo is chosen for it, and is passed
     * to setKYCDetails as is.
     */
    String empAadharPhotoPath, empPANPhotoPath, empOtherPhotoPath;
    Button empSaveChanges;
    /**
     * Supplies the updateKYC call used in saveEmployee.
     */
    EditEmployee editEmployee = new EditEmployee();
    /**
     * Both defaults are used only when the intent has no Employee extra; otherwise onCreate
     * replaces them.
     */
    Employee employee = new Employee(ApplicationState.getBusinessId());
    Employee originalEmployee = new Employee(ApplicationState.getBusinessId());
    /**
     * Each flag stays an empty string until assignImageVariable sets it to "true", and all three
     * are passed to updateKYC with the employee.
     */
    String isAadharPhotoUpdated = "", isPANPhotoUpdated = "", isOtherPhotoUpdated = "";
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employee_kyc);

        // Hide the action bar
        getSupportActionBar().hide();

        // Check if user has cliked on Cancel
        Button cancelAddEmployeeButton = findViewById(R.id.cancelAddEmployeeButton);
        // Cancel does the same thing as the back button.
        cancelAddEmployeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        empAadharEditText = findViewById(R.id.editTextAadhar);
        empPANEditText = findViewById(R.id.editTextPAN);

        aadharPhoto = findViewById(R.id.aadharPhoto);
        aadharPhotoView = findViewById(R.id.aadharPhotoView);

        panPhoto = findViewById(R.id.panPhoto);
        panPhotoView = findViewById(R.id.panPhotoView);

        otherPhoto = findViewById(R.id.otherPhoto);
        otherPhotoView = findViewById(R.id.otherPhotoView);

        Intent intent = getIntent();
        if (intent.getSerializableExtra("Employee") != null) {
            // originalEmployee is what gets forwarded when the update fails. employee is the one
            // setKYCDetails modifies.
            // A copy: the extra read again is the very object that employee edits.
            originalEmployee = new Gson().fromJson(new Gson().toJson(intent.getSerializableExtra("Employee")), Employee.class);
            employee = (Employee) intent.getSerializableExtra("Employee");
            empAadharEditText.setText(employee.getAadharNumber());
            empPANEditText.setText(employee.getPANNumber());
        }

        // One popup instance is shared by all three preview listeners.
        final ImagePopup popup = new ImagePopup(this);

        // The label is hidden when no stored path exists, and onActivityResult makes it visible
        // once a new photo is picked.
        if (employee.getAadharPhotoPath() == null || employee.getAadharPhotoPath().isEmpty()) {
            aadharPhotoView.setVisibility(View.GONE);
        } else {
            aadharPhotoView.setVisibility(View.VISIBLE);
        }

        aadharPhotoView.setOnClickListener(v -> {
            // A photo picked in this session takes priority over the stored path, so the preview
            // shows the pending change.
            if (empAadharPhotoPath != null && !empAadharPhotoPath.isEmpty()) {
                popup.initiatePopupWithGlide(empAadharPhotoPath);
                popup.viewPopup();
            } else if (employee.getAadharPhotoPath() != null && !employee.getAadharPhotoPath().isEmpty()){
                popup.initiatePopupWithGlide(employee.getAadharPhotoPath());
                popup.viewPopup();
            }
        });

        if (employee.getPANPhotoPath() == null || employee.getPANPhotoPath().isEmpty()) {
            panPhotoView.setVisibility(View.GONE);
        } else {
            panPhotoView.setVisibility(View.VISIBLE);
        }

        panPhotoView.setOnClickListener(v -> {
            if (empPANPhotoPath != null && !empPANPhotoPath.isEmpty()) {
                popup.initiatePopupWithGlide(empPANPhotoPath);
                popup.viewPopup();
            } else if(employee.getPANPhotoPath() != null && !employee.getPANPhotoPath().isEmpty()) {
                popup.initiatePopupWithGlide(employee.getPANPhotoPath());
                popup.viewPopup();
            }
        });

        if (employee.getOtherPhotoPath() == null || employee.getOtherPhotoPath().isEmpty()) {
            otherPhotoView.setVisibility(View.GONE);
        } else {
            otherPhotoView.setVisibility(View.VISIBLE);
        }

        otherPhotoView.setOnClickListener(v -> {
            if (empOtherPhotoPath != null && !empOtherPhotoPath.isEmpty()) {
                popup.initiatePopupWithGlide(empOtherPhotoPath);
                popup.viewPopup();
            } else if(employee.getOtherPhotoPath() != null && !employee.getOtherPhotoPath().isEmpty()) {
                popup.initiatePopupWithGlide(employee.getOtherPhotoPath());
                popup.viewPopup();
            }
        });

        empSaveChanges = findViewById(R.id.buttonAddEmployee);
        // The add-employee layout is reused, so only the button label changes.
        empSaveChanges.setText(getString(R.string.save));

        empSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEmployee();
            }
        });

        aadharPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's id is passed rather than the image's id, because getRequestCode
                // switches on the label ids.
                selectImage(EditEmployeeKYCDetailsActivity.this, aadharPhotoView.getId());
            }
        });

        panPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage(EditEmployeeKYCDetailsActivity.this, panPhotoView.getId());
            }
        });

        otherPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage(EditEmployeeKYCDetailsActivity.this, otherPhotoView.getId());
            }
        });
    }

    /**
     * Validates first and returns before any state changes, so an invalid entry leaves employee
     * untouched and the screen open.
     */
    private void saveEmployee() {

        // Redirect to edit menu page after update is complete
        Intent intent = new Intent(EditEmployeeKYCDetailsActivity.this, EditEmployeeMenuActivity.class);

        // Validate the aadhaar number
        String empAadharNumber = empAadharEditText.getText().toString();
        // An empty field is allowed; otherwise the value must be exactly 12 digits, so "1234 5678
        // 9012" with spaces is rejected.
        if (!empAadharNumber.isEmpty() && !empAadharNumber.matches("\\d{12}")) {
            Toast.makeText(EditEmployeeKYCDetailsActivity.this,
                    getString(R.string.invalid_aadhar_number),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Validate the PAN Number
        String empPANNumber = empPANEditText.getText().toString();
        // Requires five uppercase letters, four digits and one uppercase letter; lowercase input
        // is rejected because nothing converts it.
        if (!empPANNumber.isEmpty() && !empPANNumber.matches("[A-Z]{5}[0-9]{4}[A-Z]{1}")) {
            Toast.makeText(EditEmployeeKYCDetailsActivity.this,
                    getString(R.string.invalid_pan_number),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Photo paths not picked in this session are passed as null.
        employee.setKYCDetails(empAadharNumber, empPANNumber, empAadharPhotoPath, empPANPhotoPath, empOtherPhotoPath);

        Call<Employee> call = editEmployee.updateKYC(employee,
                isAadharPhotoUpdated, isPANPhotoUpdated, isOtherPhotoUpdated);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving));
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can dismiss the dialog but outside taps cannot; dismissing it does not cancel the
        // call, so the callback still runs.
        progressDialog.setCancelable(true);
        progressDialog.show();

        call.enqueue(new Callback<Employee>() {
            @Override
            public void onResponse(Call<Employee> call, Response<Employee> response) {

                progressDialog.dismiss();

                // Any code other than 200 counts as a failure and forwards the unmodified copy
                // instead of the edited employee.
                if (response.code() == 200) {

                    intent.putExtra("Employee", response.body());
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.employee_details_updated),
                            Toast.LENGTH_LONG).show();
                    // This activity is not finished, so the menu screen opens on top of it.
                    startActivity(intent);

                } else {

                    intent.putExtra("Employee", originalEmployee);
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.employee_details_failed_update),
                            Toast.LENGTH_LONG).show();
                    startActivity(intent);

                }
            }

            @Override
            public void onFailure(Call<Employee> call, Throwable t) {

                progressDialog.dismiss();

                intent.putExtra("Employee", originalEmployee);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.employee_details_failed_update),
                        Toast.LENGTH_LONG).show();
                startActivity(intent);
            }
        });
    }

    /**
     * Return the request code for the Activity call
     */
    private int getRequestCode(int viewId, String source) {
        // Every switch branch overwrites this value; the tens digit picks the target and the ones
        // digit the source (0 camera, 1 gallery), so PAN from the gallery gives 21.
        int requestCode = 31;
        switch (viewId) {
            case R.id.aadharPhotoView:
                requestCode = (source.equals("camera")) ? 10 : 11;
                break;
            case R.id.panPhotoView:
                requestCode = (source.equals("camera")) ? 20 : 21;
                break;
            default:
                requestCode = (source.equals("camera")) ? 30 : 31;
                break;
        }
        return requestCode;
    }

    /**
     * Return the appropriate image text component based on the request code
     */
    private TextView getTextComponent(int requestCode) {
        // Codes 30 and 31, and any code not listed, map to the other-photo label.
        TextView imgTextView = otherPhotoView;
        switch (requestCode) {
            case 10:
            case 11:
                imgTextView = aadharPhotoView;
                break;
            case 20:
            case 21:
                imgTextView = panPhotoView;
                break;
            default:
                break;
        }
        return imgTextView;
    }

    /**
     * Assign the imagePath to the appropriate variable based on the requestCode
     */
    private void assignImageVariable(int requestCode, String photoPath) {
        // Every code not listed, including 30 and 31, is stored as the other photo.
        switch (requestCode) {
            case 10:
            case 11:
                empAadharPhotoPath = photoPath;
                isAadharPhotoUpdated = "true";
                break;
            case 20:
            case 21:
                empPANPhotoPath = photoPath;
                isPANPhotoUpdated = "true";
                break;
            default:
                empOtherPhotoPath = photoPath;
                isOtherPhotoUpdated = "true";
                break;
        }
    }

    /** Return the image source (camera or gallery) based on the request code*/
    private String getSource(int requestCode) {
        // Only 10, 20 and 30 mean camera; every other code is treated as gallery.
        String source = "gallery";
        switch(requestCode) {
            case 10:
            case 20:
            case 30:
                source = "camera";
                break;
            default:
                source = "gallery";
                break;
        }
        return source;
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage saves the bitmap into the device's image store and returns a content URI
        // string, which gives a camera thumbnail a queryable location.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns the DATA column of the first row, or an empty string when the resolver or the cursor
     * is null.
     */
    public String getRealPathFromURI(Uri uri) {
        if (getContentResolver() != null) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String photoPath = cursor.getString(idx);
                cursor.close();
                return photoPath;
            }
        }
        return "";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The source is recovered from the request code so the right intent can be started; if
        // permission is denied nothing happens and the user must tap again.
        String source = getSource(requestCode);
        switch (source) {
            case "camera":
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, requestCode);
                }
                break;
            case "gallery":
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent_gallery = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent_gallery, requestCode);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Check if the permission have been granted or not
     */
    private boolean checkPermission(int requestCode, String permission) {
        // Below API 23 permissions are granted at install time, so the method returns true at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

                // The request is asynchronous; the flow continues in onRequestPermissionsResult
                // with this same request code.
                requestPermissions(new String[] {permission}, requestCode);
                return false; // permission is not granted yet
            }
        }
        return true; // permission have been granted OR the SDK is less than 23
    }

    /**
     * Show a dialog to take a photo or choose one from the gallery for the given TextView
     */
    private void selectImage(Context context, int textViewId) {

        final CharSequence[] options = { getString(R.string.take_photo),
                getString(R.string.choose_from_gallery), getString(R.string.cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.choose_picture));

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The chosen option is matched by its displayed text, so the three labels must
                // stay distinct.
                if (options[item].equals(getString(R.string.take_photo))) {

                    // Request User Permission for using Camera before proceeding
                    int requestCode = getRequestCode(textViewId, "camera");
                    final String permission = android.Manifest.permission.CAMERA;

                    // If not granted successful, return without further processing
                    if (!checkPermission(requestCode, permission))
                        return;

                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // getRequestCode is called again with the same arguments, so it gives the same
                    // code as above.
                    startActivityForResult(intent, getRequestCode(textViewId, "camera"));

                } else if (options[item].equals(getString(R.string.choose_from_gallery))) {

                    // Request User Permission for reading storage before proceeding
                    int requestCode = getRequestCode(textViewId, "gallery");
                    final String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;

                    // If not granted successful, return without further processing
                    if (!checkPermission(requestCode, permission))
                        return;

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, getRequestCode(textViewId, "gallery"));

                } else if (options[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the stored paths and flags keep their previous values.
        if (resultCode != RESULT_CANCELED) {
            TextView imgTextView = getTextComponent(requestCode);

            Bitmap bitmap;
            String source = getSource(requestCode);
            switch (source) {
                case "camera":
                    if (resultCode == RESULT_OK && data != null) {
                        // The camera returns only a small bitmap in the "data" extra, which is
                        // saved to the image store so that a file path can be obtained.
                        bitmap = (Bitmap) data.getExtras().get("data");

                        Uri tempUri = getImageUri(getApplicationContext(), bitmap);
                        // CALL THIS METHOD TO GET THE ACTUAL PATH
                        String imgPath = getRealPathFromURI(tempUri);
                        // Sets the path and the updated flag for the target encoded in the request
                        // code.
                        assignImageVariable(requestCode, imgPath);

                        imgTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                case "gallery":
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            Uri selectedImage = data.getData();
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            if (selectedImage != null) {

                                // Only the DATA column is requested, and the first row's value is
                                // used as the file path.
                                Cursor cursor = this.getContentResolver().query(selectedImage,
                                        filePathColumn, null, null, null);

                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    String imgPath = cursor.getString(columnIndex);

                                    assignImageVariable(requestCode, imgPath);
                                    imgTextView.setVisibility(View.VISIBLE);

                                    cursor.close();
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default behaviour, which the cancel button also triggers.
        super.onBackPressed();
    }
}
