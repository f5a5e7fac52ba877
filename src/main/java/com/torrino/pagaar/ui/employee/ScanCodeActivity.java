/*
 * Runs a live camera barcode scanner. When a code is decoded, its text is parsed as XML and
 * attributes of the root element are copied into the Employee received as an extra. Name, gender,
 * an address joined from several attributes, and the uid go into the personal and KYC details,
 * while fields the code lacks are passed as empty strings or null. On success the updated employee
 * is forwarded to AddEmployeePersonalActivity, and on any failure a toast is shown and the screen
 * closes. The camera runs between onPostResume and onPause.
 */
package com.torrino.pagaar.ui.employee;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ScanCodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    ZXingScannerView scannerView;
    /**
     * Request code passed with the camera permission request.
     */
    int MY_PERMISSIONS_REQUEST_CAMERA = 0;
    Employee employee;


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        // Must be present, because handleResult writes the scanned details into this object.
        employee = (Employee) getIntent().getSerializableExtra("Employee");
    }

    @Override
    public void handleResult(Result result) {
        String scannedData = result.getText();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Scanned text is untrusted; keep entity references unexpanded
        factory.setExpandEntityReferences(false);
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(scannedData));
            Document doc = builder.parse(is);

            Element root = doc.getDocumentElement();
            String name = root.getAttribute("name");

            // Parts are joined with single spaces in a fixed order. DOM returns an empty string
            // for a missing attribute, so absent parts leave extra spaces rather than failing.
            String address = root.getAttribute("house") + " " + root.getAttribute("street") + " " + root.getAttribute("vtc") + " " + root.getAttribute("po") + " " + root.getAttribute("dist") + " " + root.getAttribute("subdist") + " " + root.getAttribute("state") + " " + root.getAttribute("pc");
            String gender = root.getAttribute("gender");

            String placeOfBirth = "";
            String addessProofType = "";
            String aadhaarNumber = root.getAttribute("uid");
            String panCardNumber = null;
            String addressProofNo = null;
            String dob = "";
            String fatherName = "";

            employee.setPersonalDetails(fatherName, name, dob, gender, addessProofType, placeOfBirth, address);
            employee.setKYCDetails(aadhaarNumber, panCardNumber, addressProofNo, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            String text = getString(R.string.aadhaar_card_scan_failed);
            Toast toast = Toast.makeText(getApplicationContext(),text,Toast.LENGTH_LONG);
            toast.show();
            finish();
            return;
        }
        // This activity is not finished on success, so it stays below the personal-details screen.
        Intent refresh = new Intent(this, AddEmployeePersonalActivity.class);
        refresh.putExtra("Employee", employee);
        startActivity(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The permission request is asynchronous, and the camera is started whatever its outcome.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        }
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }
}
