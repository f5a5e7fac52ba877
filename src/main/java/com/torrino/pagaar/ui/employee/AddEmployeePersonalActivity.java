/*
 * Collects a new employee's personal details and passes them on in one Employee object. onCreate
 * binds the views, shows the add-only sections and, when the intent carries an Employee, swaps it
 * in and prefills the form from it. The photo and contact buttons check a permission first. When
 * it is missing, the launch is repeated from onRequestPermissionsResult once it is granted, and
 * every picker result comes back to onActivityResult under result code 0, 1 or 2. That method
 * stores the photo path and phone number in the fields, and NextAddEmployeePersonal reads them
 * when it validates the form, writes it into employee and starts AddEmployeeWorkActivity.
 */
package com.torrino.pagaar.ui.employee;

import android.Manifest;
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hbb20.CountryCodePicker;
import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.ui.main.MainActivity;

import java.io.ByteArrayOutputStream;

/**
 * First step of adding an employee: photo, name, gender, contact and address, and whether to
 * invite the employee. It reuses the personal-details layout with the invite section shown, fills
 * the Employee passed in (blank, or prefilled by an Aadhaar scan) and forwards it to
 * AddEmployeeWorkActivity.
 */
public class AddEmployeePersonalActivity extends BaseActivity {

    FloatingActionButton addEmpProfilePhotoButton;
    ImageView empProfilePhoto;
    /**
     * Stays null unless a photo is picked on this screen, so no photo part is sent.
     */
    String empProfilePhotoPath;
    EditText empFirstnameEditText;
    EditText empLastnameEditText;
    RadioGroup empGenderRadioGroup;
    EditText empPhoneEditText;
    EditText empEmailEditText;
    EditText empAddressEditText;
    /**
     * Registered with the phone field in onCreate, so it reports the entered number with the
     * selected country code and judges whether that number is valid.
     */
    CountryCodePicker ccp;
    CheckBox inviteEmployeeCheckBox;

    /**
     * Permission request codes; the activity result codes are 0 for the camera, 1 for the gallery
     * and 2 for the contact picker, as in EditEmployeePersonalDetailsActivity.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int MY_GALLERY_REQUEST_CODE = 101;
    /**
     * Code 0 is used here only for the permission request. Activity result code 0 is handled in a
     * different callback, so the two never meet.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;

    /**
     * Used only when the intent carries no Employee. An Employee passed in replaces it whole, with
     * whatever business id it already has.
     */
    Employee employee = new Employee(ApplicationState.getBusinessId());

    /**
     * The add flow shows gender, address, email and the invite section.
     */
    private void setVisibilities() {
        empGenderRadioGroup.setVisibility(View.VISIBLE);
        findViewById(R.id.genderPrefix).setVisibility(View.VISIBLE);
        findViewById(R.id.editTextAddressLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.editTextEmailLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.inviteEmployee).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employee_personal);
        getSupportActionBar().hide();

        Button cancelAddEmployeeButton = (Button) findViewById(R.id.cancelAddEmployeeButton);
        // Goes through a confirmation dialog instead of leaving at once.
        cancelAddEmployeeButton.setOnClickListener(v -> cancelAddEmployee());

        empProfilePhoto = (ImageView) findViewById(R.id.empProfilePhoto);
        empFirstnameEditText = (EditText) findViewById(R.id.editTextFirstname);
        empLastnameEditText = (EditText) findViewById(R.id.editTextLastname);
        empGenderRadioGroup = (RadioGroup) findViewById(R.id.radioGender);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        empPhoneEditText = (EditText) findViewById(R.id.editTextPhone);
        // lets the picker validate the entered number via isValidFullNumber()
        ccp.registerCarrierNumberEditText(empPhoneEditText);
        empEmailEditText = (EditText) findViewById(R.id.editTextEmail);
        empAddressEditText = (EditText) findViewById(R.id.editTextAddress);
        inviteEmployeeCheckBox = (CheckBox) findViewById(R.id.inviteEmployeeCheckBox);

        setVisibilities();

        Intent intent = getIntent();
        // Prefill runs only for a passed-in Employee. The default one is blank, so the form starts
        // empty.
        if (intent.getSerializableExtra("Employee") != null) {
            employee = (Employee) intent.getSerializableExtra("Employee");
            prefillFromEmployee();
        }

        addEmpProfilePhotoButton = (FloatingActionButton) findViewById(R.id.fabAddEmpProfilePhoto);
        // The button and the photo itself open the same chooser.
        addEmpProfilePhotoButton.setOnClickListener(view -> selectImage(AddEmployeePersonalActivity.this));
        empProfilePhoto.setOnClickListener(v -> selectImage(AddEmployeePersonalActivity.this));

        ImageView pickContact = findViewById(R.id.pickcontact);
        pickContact.setOnClickListener(v -> {
            // Without the permission it is requested first, and the picker opens from
            // onRequestPermissionsResult once granted.
            if (ContextCompat.checkSelfPermission(AddEmployeePersonalActivity.this, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // The result arrives in onRequestPermissionsResult under
                // MY_PERMISSIONS_REQUEST_READ_CONTACTS, which opens the same picker.
                ActivityCompat.requestPermissions(AddEmployeePersonalActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Handled by case 2 of onActivityResult.
                startActivityForResult(contactPickerIntent, 2);
            }
        });
    }

    /**
     * Shows what the Employee already holds. An Aadhaar scan leaves the full name in the first
     * name, which is split at its first space, and the gender as "M" or "F".
     */
    private void prefillFromEmployee() {
        // Only the first name is trimmed, which also means a found space is never at index 0.
        String firstname = employee.getFirstname() != null ? employee.getFirstname().trim() : "";
        String lastname = employee.getLastname() != null ? employee.getLastname() : "";
        int space = firstname.indexOf(' ');
        // A first name with no space, or an Employee that already has a last name, is shown as it
        // is.
        if (lastname.isEmpty() && space > 0) {
            // "Ravi Kumar Sharma" gives "Ravi" and "Kumar Sharma".
            lastname = firstname.substring(space + 1).trim();
            firstname = firstname.substring(0, space);
        }
        empFirstnameEditText.setText(firstname);
        empLastnameEditText.setText(lastname);
        // The stored number carries its country code. Passing it to the picker sets the country
        // and fills the phone field registered with it.
        if (employee.getPhone() != null && !employee.getPhone().isEmpty()) {
            ccp.setFullNumber(employee.getPhone());
        }
        // A null email or address shows as an empty field.
        empEmailEditText.setText(employee.getEmail());
        empAddressEditText.setText(employee.getAddress());

        if (employee.getGender() != null) {
            // Both the scan's "M"/"F" and the "male"/"female" written by this screen are matched,
            // so an Employee that comes back here is prefilled as well. Any other value leaves no
            // button checked.
            switch (employee.getGender()) {
                case "M":
                case "male":
                    empGenderRadioGroup.check(R.id.radioButtonMale);
                    break;
                case "F":
                case "female":
                    empGenderRadioGroup.check(R.id.radioButtonFemale);
                    break;
            }
        }
    }

    /**
     * The phone is checked first, then the first name, then that an invite has a phone to go to.
     * The first failing check shows a toast and stays on the screen.
     */
    // Function called on click next in Add Employee Personal Details Activity
    public void NextAddEmployeePersonal(View view) {
        // Stays empty when the field is empty. An empty phone is accepted unless an invite is
        // asked for.
        String phone = "";

        if (!empPhoneEditText.getText().toString().isEmpty()) {
            // The full number includes the country code, for example the selected code followed by
            // the ten digits typed.
            if (ccp.isValidFullNumber()) {
                phone = ccp.getFullNumber();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.please_enter_valid_phone), Toast.LENGTH_LONG).show();
                return;
            }
        }

        String firstname = empFirstnameEditText.getText().toString();
        if (firstname.equals("")) {
            Toast.makeText(getApplicationContext(), getString(R.string.firstname_is_required), Toast.LENGTH_LONG).show();
            return;
        }

        boolean isInvited = inviteEmployeeCheckBox.isChecked();
        if (isInvited && phone.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.invite_button_provide_phone), Toast.LENGTH_LONG).show();
            return;
        }

        String lastname = empLastnameEditText.getText().toString();
        // Stays null when no gender button is checked.
        String gender = null;
        int radio_id = empGenderRadioGroup.getCheckedRadioButtonId();
        switch (radio_id) {
            case R.id.radioButtonMale:
                gender = "male";
                break;
            case R.id.radioButtonFemale:
                gender = "female";
                break;
        }

        String email = empEmailEditText.getText().toString();
        String address = empAddressEditText.getText().toString();

        // Replaces every personal value a scan may have left; the KYC values stay.
        employee.setPersonalDetails(empProfilePhotoPath, firstname, lastname, gender, phone, email, address);

        // The same Employee object, now with the personal values, is what the next step receives.
        Intent intent = new Intent(this, AddEmployeeWorkActivity.class);
        intent.putExtra("Employee", employee);
        // The extra is only added when the box is checked, so a missing extra means no invite was
        // asked for.
        if (isInvited) {
            intent.putExtra("isInvited", true);
        }
        // This activity is not finished, so going back returns to the form with its fields as they
        // were.
        startActivity(intent);
    }

    // Function to cancel the add employee process
    public void cancelAddEmployee() {
        // Choosing yes opens MainActivity. The null listener on no just lets the dialog close.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.cancel_adding_employee));
        alertDialog.setMessage(getString(R.string.cancel_adding_employee_dialog));
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AddEmployeePersonalActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), null);
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch repeats the launch that waited for the permission, with the result code the
        // direct path uses. A denied permission does nothing and shows no message.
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
     * Below Android M, permissions are granted at install, so it returns true. From M on, a
     * missing permission is requested and false is returned so the caller does not launch yet. The
     * launch then happens in onRequestPermissionsResult.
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

    private void selectImage(Context context) {

        // The choice is found in onClick by comparing these labels, so the three strings must stay
        // distinct.
        final CharSequence[] options = {getString(R.string.take_photo), getString(R.string.choose_from_gallery),getString(R.string.cancel)};

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.choose_your_profile_picture));
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (options[item].equals(getString(R.string.take_photo))) {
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
     * Saves the bitmap into the shared media store with insertImage and parses the returned
     * content URI string.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the file path from the DATA column of the first row. It returns "" when there is no
     * resolver or the query gives no cursor.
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
                // A camera intent without an output file returns only a small thumbnail in the
                // "data" extra. It is saved to the media store so a file path can be kept for
                // upload.
                case 0:
                    if (resultCode == RESULT_OK && intent != null) {
                        Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                        Uri uri = getImageUri(getApplicationContext(), bitmap);
                        empProfilePhotoPath = getRealPathFromURI(uri);
                        // Shows the picked image as a 100 by 100 circle. The path is kept
                        // separately for the request.
                        Glide.with(empProfilePhoto.getContext())
                                .load(uri.toString())
                                .apply(new RequestOptions().override(100, 100))
                                .apply(new RequestOptions().circleCrop())
                                .into(empProfilePhoto);
                    }
                    break;
                case 1:
                    if (resultCode == RESULT_OK && intent != null) {
                        // The gallery item's file path comes from its DATA column.
                        Uri selectedImage = intent.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        if (selectedImage != null) {
                            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                empProfilePhotoPath = cursor.getString(columnIndex);
                                Glide.with(empProfilePhoto.getContext())
                                        .load(selectedImage.toString())
                                        .apply(new RequestOptions().override(100, 100))
                                        .apply(new RequestOptions().circleCrop())
                                        .into(empProfilePhoto);
                                cursor.close();
                            }
                        }
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        // Get the URI and query the content provider for the phone number
                        Uri contactUri = intent.getData();
                        // Reads the picked contact's row. HAS_PHONE_NUMBER is "1" when the contact
                        // has at least one number stored in the phone table.
                        Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                        cursor.moveToFirst();
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String row = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        if (row.equals("1")) {
                            String number = "";
                            // Finds the contact's phone rows by matching CONTACT_ID to the _ID
                            // read above.
                            Cursor cup = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            // keep the last number of the contact, without separators
                            while (cup.moveToNext()) {
                                number = cup.getString(cup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[-() ]", "");
                            }
                            cup.close();
                            // Keeps at most the last ten characters. "+91 98765-43210" loses its
                            // spaces and dashes to become "+919876543210" (13 characters), which
                            // gives "9876543210". Shorter numbers are kept whole.
                            String phoneNumber = number.length() > 10 ? number.substring(number.length() - 10) : number;
                            // Only the local part goes into the field. The picker's selected
                            // country stays as it is and is used when the number is checked on
                            // next.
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

}
