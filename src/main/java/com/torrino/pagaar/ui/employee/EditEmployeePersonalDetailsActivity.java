/*
 * Edits an employee's name, gender, phone, address and profile photo, then sends the changes to
 * the server and returns to EditEmployeeMenuActivity. onCreate fills the form from the "Employee"
 * extra and keeps a separate copy of the unedited record. The photo is chosen through selectImage,
 * which checks a permission and starts the camera (result code 0) or the gallery (1). Contact
 * picking (2) fills the phone field. A denied permission is requested first, and
 * onRequestPermissionsResult starts the same picker once it is granted. saveEmployee checks the
 * form, writes it into the employee and posts it. The menu then gets the server's copy on success,
 * or the untouched copy on any failure.
 */
package com.torrino.pagaar.ui.employee;

import android.Manifest;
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
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.google.gson.Gson;
import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;

import java.io.ByteArrayOutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditEmployeePersonalDetailsActivity extends BaseActivity {

    FloatingActionButton addEmpProfilePhotoButton;
    ImageView empProfilePhoto;
    /**
     * File path of a newly chosen photo; it stays null unless a camera or gallery result sets it,
     * and it is passed to setPersonalDetails on save.
     */
    String empProfilePhotoPath;
    EditText empFirstnameEditText;
    EditText empLastnameEditText;
    RadioGroup empGenderRadioGroup;
    RadioButton empGenderRadioButton;
    EditText empPhoneEditText;
    EditText empEmailEditText;
    EditText empAddressEditText;
    CountryCodePicker ccp;
    Button empSaveChanges;

    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int MY_GALLERY_REQUEST_CODE = 101;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;

    private ProgressDialog nDialog;
    /**
     * Object whose updatePersonal builds the Retrofit call that saves the personal details.
     */
    EditEmployee editEmployee = new EditEmployee();
    /**
     * Replaced in onCreate by the intent's Employee when one is supplied; the form's values are
     * written into it in place on save.
     */
    Employee employee = new Employee(ApplicationState.getBusinessId());
    /**
     * Holds the pre-edit values so a failed save can hand the menu the record as it was, since
     * employee itself has already been changed.
     */
    Employee originalEmployee = new Employee(ApplicationState.getBusinessId());
    /**
     * Set to "true" only after a camera or gallery pick succeeds and sent with the update, so the
     * server side can tell whether the photo changed.
     */
    String isPhotoUpdated = "";

    /**
     * Adapts the shared add-employee layout for editing: gender and address are shown, while the
     * email field and the invite section are hidden.
     */
    private void setVisibilities() {
        empGenderRadioGroup.setVisibility(View.VISIBLE);
        TextView genderPrefix = (TextView) findViewById(R.id.genderPrefix);
        genderPrefix.setVisibility(View.VISIBLE);

        TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.editTextAddressLayout);
        textInputLayout.setVisibility(View.VISIBLE);

        TextInputLayout emailTextInputLayout = (TextInputLayout) findViewById(R.id.editTextEmailLayout);
        // The email field is hidden but still filled from the employee in onCreate, so
        // saveEmployee sends the existing email back unchanged.
        emailTextInputLayout.setVisibility(View.GONE);

        ConstraintLayout inviteEmployeeLayout = (ConstraintLayout) findViewById(R.id.inviteEmployee);
        inviteEmployeeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employee_personal);
        // The action bar is hidden, so the cancel button is the on-screen way back.
        getSupportActionBar().hide();

        // Cancel Button
        Button cancelAddEmployeeButton = (Button) findViewById(R.id.cancelAddEmployeeButton);
        cancelAddEmployeeButton.setOnClickListener(v -> onBackPressed());

        empProfilePhoto = (ImageView) findViewById(R.id.empProfilePhoto);
        empFirstnameEditText = (EditText) findViewById(R.id.editTextFirstname);
        empLastnameEditText = (EditText) findViewById(R.id.editTextLastname);
        empGenderRadioGroup = (RadioGroup) findViewById(R.id.radioGender);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        empPhoneEditText = (EditText) findViewById(R.id.editTextPhone);
        // lets the picker validate the entered number via isValidFullNumber()
        ccp.registerCarrierNumberEditText(empPhoneEditText);

        empEmailEditText = (EditText) findViewById(R.id.editTextEmail);
        findViewById(R.id.editTextAddressLayout).setVisibility(View.VISIBLE);
        empAddressEditText = (EditText) findViewById(R.id.editTextAddress);

        setVisibilities();

        Intent intent = getIntent();
        // Without an extra the form starts empty and employee stays a new Employee for the current
        // business.
        if (intent.getSerializableExtra("Employee") != null) {
            // A copy: the extra read again is the very object that employee edits.
            originalEmployee = new Gson().fromJson(new Gson().toJson(intent.getSerializableExtra("Employee")), Employee.class);
            employee = (Employee) intent.getSerializableExtra("Employee");
            empFirstnameEditText.setText(employee.getFirstname());
            empLastnameEditText.setText(employee.getLastname());
            // setFullNumber gives the whole stored number to the picker, which splits it into
            // country code and local part.
            ccp.setFullNumber(employee.getPhone());
            empEmailEditText.setText(employee.getEmail());
            empAddressEditText.setText(employee.getAddress());

            findViewById(R.id.radioGender).setVisibility(View.VISIBLE);
            findViewById(R.id.genderPrefix).setVisibility(View.VISIBLE);
            // A missing gender, or any value other than "male" or "female", leaves both radio
            // buttons unchecked.
            if(employee.getGender() != null) {
                switch (employee.getGender()) {
                    case "male":
                        empGenderRadioGroup.check(R.id.radioButtonMale);
                        break;
                    case "female":
                        empGenderRadioGroup.check(R.id.radioButtonFemale);
                        break;
                }
            }
        }

        addEmpProfilePhotoButton = (FloatingActionButton) findViewById(R.id.fabAddEmpProfilePhoto);
        addEmpProfilePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage(EditEmployeePersonalDetailsActivity.this);
            }
        });
        empProfilePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectImage(EditEmployeePersonalDetailsActivity.this);
            }
        });

        // The current server photo is shown only for a non-null, non-empty path; otherwise the
        // layout's default image stays.
        if(employee.getProfilePhotoPath() != null && !employee.getProfilePhotoPath().equals("")) {
            Glide.with(empProfilePhoto.getContext())
                    .load(employee.getProfilePhotoPath())
                    .apply(new RequestOptions().override(100, 100))
                    .apply(new RequestOptions().circleCrop())
                    .into(empProfilePhoto);
        }

        empSaveChanges = (Button) findViewById(R.id.buttonNextPersonal);
        empSaveChanges.setText(getString(R.string.save));
        empSaveChanges.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveEmployee();
            }
        });

        ImageView pickContact = findViewById(R.id.pickcontact);
        pickContact.setOnClickListener(v -> {
            // Without READ_CONTACTS it only asks; the picker is started later from
            // onRequestPermissionsResult if the user grants it.
            if (ContextCompat.checkSelfPermission(EditEmployeePersonalDetailsActivity.this, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(EditEmployeePersonalDetailsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Result code 2 is handled in onActivityResult, which copies the contact's number
                // into the phone field.
                startActivityForResult(contactPickerIntent, 2);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission request codes (0, 100, 101) are separate from the activity result codes (0,
        // 1, 2). Each granted permission starts the action that was waiting on it; a denial does
        // nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, 2);
                }
                break;
            case MY_CAMERA_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(iCamera, 0);
                }
                break;
            case MY_GALLERY_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent iGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(iGallery, 1);
                }
                break;
            default:
        }
    }
    /**
     * Validates the form, stores it into employee and posts it. The phone is checked before the
     * first name, so an invalid phone is reported first. Either failed check shows a toast and
     * returns before anything is sent.
     */
    private void saveEmployee() {
        String phone  = "";

        // An empty phone field is allowed and saves an empty string; a non-empty one must pass the
        // picker's full-number validation.
        if (!empPhoneEditText.getText().toString().isEmpty()) {
            if (ccp.isValidFullNumber()) {
                phone = ccp.getFullNumber();
            }else{
                Toast.makeText(getApplicationContext(), getString(R.string.please_enter_valid_phone), Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Built before the request so both callbacks can fill it and start the menu screen.
        Intent intent = new Intent(this, EditEmployeeMenuActivity.class);
        String firstname = empFirstnameEditText.getText().toString();

        if (firstname.equals("")) {
            String message = getString(R.string.firstname_is_required);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }

        String lastname = empLastnameEditText.getText().toString();
        String gender = null;

        // No checked button gives -1, and gender stays null; only the two known ids map to a
        // value.
        int radio_id = empGenderRadioGroup.getCheckedRadioButtonId();
        if(radio_id != -1) {
            switch (radio_id) {
                case R.id.radioButtonMale:
                    gender = "male";
                    break;
                case R.id.radioButtonFemale:
                    gender = "female";
                    break;
            }
        }

        String email = empEmailEditText.getText().toString();
        String address = empAddressEditText.getText().toString();

        // Mutates the shared employee object, which is why originalEmployee is kept for the
        // failure path.
        employee.setPersonalDetails(empProfilePhotoPath, firstname, lastname, gender, phone, email, address);

        Call<Employee> call = editEmployee.updatePersonal(employee, isPhotoUpdated);
        nDialog = new ProgressDialog(this);
        nDialog.setMessage(getString(R.string.saving));
        nDialog.setIndeterminate(false);
        nDialog.setCanceledOnTouchOutside(false);
        // The dialog can be closed with back but not by an outside tap; the callbacks dismiss it
        // whatever happens.
        nDialog.setCancelable(true);
        nDialog.show();
        // The call runs asynchronously; Retrofit delivers onResponse and onFailure on the Android
        // main thread, so the UI can be touched in them.
        call.enqueue(new Callback<Employee>() {
            @Override
            public void onResponse(Call<Employee> call, Response<Employee> response) {
                nDialog.dismiss();
                // Only status 200 counts as saved and its body becomes the menu's employee; any
                // other code, 201 or 400 alike, is treated as a failure.
                if (response.code() == 200) {
                    intent.putExtra("Employee", response.body());
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.employee_details_updated), Toast.LENGTH_LONG).show();
                    startActivity(intent);
                } else {
                    // The menu gets the pre-edit copy, so it does not show values the server
                    // rejected.
                    intent.putExtra("Employee", originalEmployee);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.employee_details_failed_update), Toast.LENGTH_LONG).show();
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<Employee> call, Throwable t) {
                nDialog.dismiss();
                intent.putExtra("Employee", originalEmployee);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.employee_details_failed_update), Toast.LENGTH_LONG).show();
                startActivity(intent);
            }
        });
    }

    /**
     * Below Android 6.0 (API 23) permissions are granted at install, so it returns true without
     * asking. On newer versions it returns false after starting a request whenever the permission
     * is missing. The caller then waits for onRequestPermissionsResult with the same code.
     */
    private boolean checkPermission(int requestCode, String permission) {
        boolean permissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                permissionGranted = false;
                requestPermissions(new String[]{permission}, requestCode);
            }
        }
        return permissionGranted;
    }

    /**
     * Shows a three-item chooser; each item is matched by comparing its text with the same string
     * resources used to build the list.
     */
    private void selectImage(Context context) {

        final CharSequence[] options = {getString(R.string.take_photo), getString(R.string.choose_from_gallery),getString(R.string.cancel)};

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.choose_your_profile_picture));
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (options[item].equals(getString(R.string.take_photo))) {
                    // If this returns false, the camera is opened later by
                    // onRequestPermissionsResult under MY_CAMERA_REQUEST_CODE.
                    if(checkPermission(MY_CAMERA_REQUEST_CODE, Manifest.permission.CAMERA)) {
                        Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(iCamera, 0);
                    }
                }else if (options[item].equals(getString(R.string.choose_from_gallery))) {
                    //Requesting storage permission
                    if(checkPermission(MY_GALLERY_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Intent iGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(iGallery, 1);
                    }
                }else if (options[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Saves a bitmap to the shared image store under the title "Title" and returns the content URI
     * that insertImage gives back.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row the URI resolves to, giving a file path; if the
     * resolver or the cursor is null it returns an empty string.
     */
    public String getRealPathFromURI(Uri uri) {
        String path = "";
        if (getContentResolver() != null) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(idx);
                cursor.close();
            }
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled pickers and cameras leave the form unchanged.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK && intent != null) {
                        // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small
                        // thumbnail bitmap in the "data" extra.
                        Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                        // The thumbnail is written to the image store first so it gets a URI and
                        // then a file path, as gallery picks do.
                        Uri uri = getImageUri(getApplicationContext(), bitmap);
                        empProfilePhotoPath = getRealPathFromURI(uri);
                        Glide.with(empProfilePhoto.getContext())
                                .load(uri.toString())
                                .apply(new RequestOptions().override(100, 100))
                                .apply(new RequestOptions().circleCrop())
                                .into(empProfilePhoto);
                        isPhotoUpdated = "true";
                    }
                    break;
                case 1:
                    if (resultCode == RESULT_OK && intent != null) {
                        Uri selectedImage = intent.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        if (selectedImage != null) {
                            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                // The gallery's DATA column gives the file path that is sent on
                                // save, while the preview loads from the content URI.
                                empProfilePhotoPath = cursor.getString(columnIndex);
                                Glide.with(empProfilePhoto.getContext())
                                        .load(selectedImage.toString())
                                        .apply(new RequestOptions().override(100, 100))
                                        .apply(new RequestOptions().circleCrop())
                                        .into(empProfilePhoto);
                                cursor.close();
                                isPhotoUpdated = "true";
                            }
                        }
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        // Get the URI and query the content provider for the phone number
                        Uri contactUri = intent.getData();
                        Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                        cursor.moveToFirst();
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // HAS_PHONE_NUMBER is stored as a string, "1" when the contact has at
                        // least one number.
                        String row = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        if (row.equals("1")) {
                            String number = "";
                            // Fetches every phone row for this contact id; when there are several,
                            // only the last one read is used.
                            Cursor cup = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            // keep the last number of the contact, without separators
                            while (cup.moveToNext()) {
                                number = cup.getString(cup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[-() ]", "");
                            }
                            cup.close();
                            // Keeps at most the last 10 characters: "+1 (555) 123-4567" becomes
                            // "+15551234567" after stripping, then "5551234567".
                            String phoneNumber = number.length() > 10 ? number.substring(number.length() - 10) : number;
                            empPhoneEditText.setText(phoneNumber);
                        } else {
                            Toast.makeText(getApplicationContext(), "This contact has no phone number", Toast.LENGTH_LONG).show();
                        }
                        cursor.close();
                        break;
                    }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation just finishes this screen and does not start the menu the way a save does.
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
        // Back behaves as it does by default, finishing this screen without saving; the cancel
        // button calls it too.
        super.onBackPressed();
    }
}
