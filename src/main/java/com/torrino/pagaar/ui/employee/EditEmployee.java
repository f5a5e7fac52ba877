/*
 * Builds Retrofit calls that send parts of an Employee to the server: personal details, work
 * details, KYC numbers and photos, status with a date, and salary. Each method creates a fresh
 * DihareeApi from RetrofitClient and adds the business id from ApplicationState. Text fields are
 * wrapped as multipart/form-data bodies and photo paths as file parts. The returned Call is not
 * run here, so callers enqueue it, as the salary edit screen does.
 */
package com.torrino.pagaar.ui.employee;

import com.google.gson.Gson;
import com.torrino.ApplicationState;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class EditEmployee {

    /**
     * The English locale keeps the yyyy-MM-dd digits in ASCII whatever the device's locale is.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    private RequestBody getRequestBody(String value) {
        // A null value returns null rather than an empty body, which keeps a missing field
        // distinct from an empty string.
        if (value == null) {
            return null;
        }
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    /**
     * typeOfPic becomes the form field name and the file's own name is sent as the filename.
     * OkHttp reads the file only when the request is written, so the path must still exist then. A
     * null path yields a null part.
     */
    private MultipartBody.Part getImageRequestBody(String typeOfPic, String value) {
        MultipartBody.Part imageRequestBody = null;
        if (value != null) {
            File file = new File(value);
            RequestBody photoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            imageRequestBody = MultipartBody.Part.createFormData(typeOfPic, file.getName(), photoRequestBody);
        }
        return imageRequestBody;
    }

    public Call<Employee> updatePersonal(Employee employee, String isPhotoUpdated) {
        DihareeApi apiService = RetrofitClient.getClient().create(DihareeApi.class);
        String businessId = ApplicationState.getBusinessId();
        // String.valueOf turns a null flag or id into the text "null", so those fields are
        // always sent.
        return apiService.updateEmployeePersonal(
                getRequestBody(String.valueOf(employee.getEmployeeId())),
                getRequestBody(businessId),
                getRequestBody(employee.getFirstname()),
                getRequestBody(employee.getLastname()),
                getRequestBody(employee.getGender()),
                getRequestBody(employee.getPhone()),
                getRequestBody(employee.getEmail()),
                getRequestBody(employee.getAddress()),
                getRequestBody(String.valueOf(isPhotoUpdated)),
                getImageRequestBody("profile_pic", employee.getProfilePhotoPath())
        );
    }

    public Call<Employee> updateWork(Employee employee) {
        DihareeApi apiService = RetrofitClient.getClient().create(DihareeApi.class);
        String businessId = ApplicationState.getBusinessId();
        // Salary and pay interval are sent as the text String.valueOf gives them.
        return apiService.updateEmployeeWork(
                getRequestBody(String.valueOf(employee.getEmployeeId())),
                getRequestBody(businessId),
                getRequestBody(employee.getTitle()),
                getRequestBody(String.valueOf(employee.getSalary())),
                getRequestBody(employee.getPayMethod()),
                getRequestBody(employee.getStartDate()),
                getRequestBody(String.valueOf(employee.getPayInternal())),
                getRequestBody(employee.getAccNumber()),
                getRequestBody(employee.getIfscCode()),
                getRequestBody(employee.getUpiId()),
                getRequestBody(employee.getType())
        );
    }

    public Call<Employee> updateKYC(Employee employee, String isAadharPhotoUpdated, String isPANPhotoUpdated, String isOtherPhotoUpdated) {
        DihareeApi apiService = RetrofitClient.getClient().create(DihareeApi.class);
        String businessId = ApplicationState.getBusinessId();
        // Unlike updatePersonal's flag, the three photo flags go in without String.valueOf, so a
        // null flag yields a null body rather than the text "null".
        return apiService.updateEmployeeKYC(
                getRequestBody(String.valueOf(employee.getEmployeeId())),
                getRequestBody(businessId),
                getRequestBody(employee.getAadharNumber()),
                getRequestBody(employee.getPANNumber()),
                getImageRequestBody("aadhar_pic", employee.getAadharPhotoPath()),
                getImageRequestBody("pan_pic", employee.getPANPhotoPath()),
                getImageRequestBody("other_pic", employee.getOtherPhotoPath()),
                getRequestBody(isAadharPhotoUpdated),
                getRequestBody(isPANPhotoUpdated),
                getRequestBody(isOtherPhotoUpdated)
        );
    }

    public Call<Employee> updateStatus(Employee employee, Calendar date) {
        DihareeApi apiService = RetrofitClient.getClient().create(DihareeApi.class);
        String businessId = ApplicationState.getBusinessId();
        // Plain values are passed here, not multipart bodies. The pattern drops the time of day
        // from the Calendar.
        return apiService.updateEmployeeStatus(employee.getEmployeeId(), businessId, employee.getStatus(), simpleDateFormat.format(date.getTime()));
    }


    public Call<Employee> updateSalary(Employee employee) {
        DihareeApi apiService = RetrofitClient.getClient().create(DihareeApi.class);
        Gson gson = new Gson();
        String businessId = ApplicationState.getBusinessId();

        // Salary, hours, advance and basic salary go as text. The allowance and deduction lists
        // each go as one JSON string, so an empty list becomes "[]" and a null list becomes
        // "null".
        return apiService.updateEmployeeSalary(
                getRequestBody(String.valueOf(employee.getEmployeeId())),
                getRequestBody(businessId),
                getRequestBody(String.valueOf(employee.getSalary())),
                getRequestBody(String.valueOf(employee.getDailyHours())),
                getRequestBody(String.valueOf(employee.getAdvance())),
                getRequestBody(String.valueOf(employee.getBasicSalary())),
                getRequestBody(gson.toJson(employee.getAllowanceList())),
                getRequestBody(gson.toJson(employee.getDeductionList()))
        );
    }
}
