/*
 * Declares the Retrofit endpoints the app uses to reach its backend: login, signup and their OTP
 * follow-ups; businesses and users; employee records with their photos and KYC files; jobs and
 * salary structures; payroll and advance transactions; pay periods; and attendance, absences and
 * overtime. Each method only describes a request, and Retrofit builds the implementation. A call
 * returns an unexecuted Call that the caller must execute or enqueue once. Simple writes use
 * form-encoded fields. Writes that carry files use multipart parts. Report downloads return a
 * streamed raw ResponseBody.
 */
package com.torrino.pagaar.data.remote;

import com.torrino.pagaar.data.model.Business;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.model.Payperiod;
import com.torrino.pagaar.data.model.PayrollTransactionResponse;
import com.torrino.pagaar.data.model.SalaryStructure;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.model.User;
import com.torrino.pagaar.data.model.UserId;
import com.torrino.pagaar.ui.business_signup.BusinessSignupResponse;
import com.torrino.pagaar.ui.employee.EmployeeAbsencesResponse;
import com.torrino.pagaar.ui.employee.EmployeeAbsentDaysResponse;
import com.torrino.pagaar.ui.employee.EmployeeInviteResponse;
import com.torrino.pagaar.ui.employee.EmployeeWorkDaysResponse;
import com.torrino.pagaar.ui.employee.EmptyResponse;
import com.torrino.pagaar.ui.login.LoginResponse;
import com.torrino.pagaar.ui.login.SubmitLoginOtpResponse;
import com.torrino.pagaar.ui.payroll.PayrollTransactionDailyResponse;
import com.torrino.pagaar.ui.signup.SubmitSignupOtpResponse;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * All paths are relative, so each resolves against the base URL of the Retrofit instance that
 * creates this proxy. Only the login, signup and logout paths carry the api/ prefix.
 */
public interface DihareeApi {

    /**
     * Sends username and password as form fields. Retrofit leaves a null field value out of the
     * body instead of sending an empty value.
     */
    @FormUrlEncoded
    @POST("api/login")
    Call<LoginResponse> login(
            @Field("username") String username,
            @Field("password") String password);

    /**
     * Same fields and response type as login, but posted to the employee login path.
     */
    @FormUrlEncoded
    @POST("api/employee_login")
    Call<LoginResponse> employeeLogin(
            @Field("username") String username,
            @Field("password") String password);

    /**
     * Completes a login by posting the same username with the code the user typed as input_otp.
     * The result is a different response type from the first step.
     */
    @FormUrlEncoded
    @POST("api/submit_login_otp")
    Call<SubmitLoginOtpResponse> submitLoginOtp(
            @Field("username") String username,
            @Field("input_otp") String input_otp);

    /**
     * Employee counterpart of submitLoginOtp: same two fields, sent to the employee path.
     */
    @FormUrlEncoded
    @POST("api/submit_employee_login_otp")
    Call<SubmitLoginOtpResponse> submitEmployeeLoginOtp(
            @Field("username") String username,
            @Field("input_otp") String input_otp);

    /**
     * Starts a signup with the username alone and reuses LoginResponse for the reply.
     */
    @FormUrlEncoded
    @POST("api/signup")
    Call<LoginResponse> signup(
            @Field("username") String username);

    /**
     * Employee signup also sends the employee_id, passed as text rather than an int.
     */
    @FormUrlEncoded
    @POST("api/employee_signup")
    Call<LoginResponse> employeeSignup(
            @Field("username") String username,
            @Field("employee_id") String employee_id);

    /**
     * The name, phone and business fields travel only with this OTP submission; signup itself
     * posts the username alone.
     */
    @FormUrlEncoded
    @POST("api/submit_signup_otp")
    Call<SubmitSignupOtpResponse> submitSignupOtp(
            @Field("firstname") String firstname,
            @Field("lastname") String lastname,
            @Field("phone") String phone,
            @Field("business_name") String business_name,
            @Field("input_otp") String input_otp);

    /**
     * Form fields are encoded in parameter order, so input_otp comes first in the body here. The
     * server matches fields by name, not by that order.
     */
    @FormUrlEncoded
    @POST("api/submit_employee_signup_otp")
    Call<SubmitSignupOtpResponse> submitEmployeeSignupOtp(
            @Field("input_otp") String input_otp,
            @Field("phone") String phone,
            @Field("employee_id") String employee_id);

    /**
     * Posts with no body. The raw ResponseBody holds the connection's response and should be
     * closed by the caller once read.
     */
    @POST("api/logout")
    Call<ResponseBody> logout();

    /**
     * owner_id is a boxed Integer, so passing null omits the field entirely.
     */
    @FormUrlEncoded
    @POST("add_business")
    Call<BusinessSignupResponse> addBusiness(
            @Field("owner_id") Integer owner_id,
            @Field("name") String name,
            @Field("address") String address);

    /**
     * A form-encoded PUT. Any field passed as null is left out of the body, which lets a caller
     * send only some values.
     */
    @FormUrlEncoded
    @PUT("update_business")
    Call<Business> updateBusiness(
            @Field("business_id") String business_id,
            @Field("name") String name,
            @Field("type") String type,
            @Field("address") String address,
            @Field("email") String email);

    /**
     * Each text value is its own RequestBody part. The two boolean parts are primitives, so they
     * can never be null; they go through the configured converter instead of being raw bodies. The
     * allowance and deduction lists are single parts, so the caller must serialize each list into
     * one body. The four unnamed MultipartBody.Part files carry their own part names, and a null
     * one is skipped, so an employee can be created without photos.
     */
    @Multipart
    @POST("add_employee")
    Call<Employee> createEmployee(
            @Part("business_id") RequestBody business_id,
            @Part("firstname") RequestBody firstname,
            @Part("lastname") RequestBody lastname,
            @Part("gender") RequestBody gender,
            @Part("phone") RequestBody phone,
            @Part("email") RequestBody email,
            @Part("address") RequestBody address,
            @Part("title") RequestBody title,
            @Part("pay_internal") boolean pay_internal,
            @Part("employee_type") RequestBody employee_type,
            @Part("pay_method") RequestBody pay_method,
            @Part("acc_number") RequestBody acc_number,
            @Part("ifsc_code") RequestBody ifsc_code,
            @Part("upi_id") RequestBody upi_id,
            @Part("salary_type") RequestBody salary_type,
            @Part("salary") RequestBody salary,
            @Part("daily_hours") RequestBody daily_hours,
            @Part("advance") RequestBody advance,
            @Part("basic_salary") RequestBody basic_salary,
            @Part("allowance_list") RequestBody allowance_list,
            @Part("deduction_list") RequestBody deduction_list,
            @Part("start_date") RequestBody start_date,
            @Part("aadhar") RequestBody aadhar,
            @Part("pan") RequestBody pan,
            @Part("is_invited") boolean is_invited,
            @Part MultipartBody.Part aadhar_photo,
            @Part MultipartBody.Part pan_photo,
            @Part MultipartBody.Part other_photo,
            @Part MultipartBody.Part photo);

    /**
     * employee_id is a primitive int and is always sent. The status and start_date strings are
     * dropped when null.
     */
    @FormUrlEncoded
    @PUT("update_employee_status")
    Call<Employee> updateEmployeeStatus(
            @Field("employee_id") int employee_id,
            @Field("business_id") String business_id,
            @Field("status") String status,
            @Field("start_date") String start_date);

    /**
     * The photo part is skipped when null. is_photo_updated is sent as a separate part, so the
     * server is told explicitly whether a new photo accompanies the edit.
     */
    @Multipart
    @PUT("update_employee_personal")
    Call<Employee> updateEmployeePersonal(
            @Part("employee_id") RequestBody employee_id,
            @Part("business_id") RequestBody business_id,
            @Part("firstname") RequestBody firstname,
            @Part("lastname") RequestBody lastname,
            @Part("gender") RequestBody gender,
            @Part("phone") RequestBody phone,
            @Part("email") RequestBody email,
            @Part("address") RequestBody address,
            @Part("is_photo_updated") RequestBody is_photo_updated,
            @Part MultipartBody.Part photo);

    /**
     * Unlike createEmployee, pay_internal here is a RequestBody. It may be null like every other
     * part, and is then omitted.
     */
    @Multipart
    @PUT("update_employee_work")
    Call<Employee> updateEmployeeWork(
            @Part("employee_id") RequestBody employee_id,
            @Part("business_id") RequestBody business_id,
            @Part("title") RequestBody title,
            @Part("salary") RequestBody salary,
            @Part("pay_method") RequestBody pay_method,
            @Part("start_date") RequestBody start_date,
            @Part("pay_internal") RequestBody pay_internal,
            @Part("acc_number") RequestBody acc_number,
            @Part("ifsc_code") RequestBody ifsc_code,
            @Part("upi_id") RequestBody upi_id,
            @Part("employee_type") RequestBody employee_type);

    /**
     * Carries the salary fields only. As in createEmployee, allowance_list and deduction_list are
     * each one pre-serialized body.
     */
    @Multipart
    @PUT("update_employee_salary")
    Call<Employee> updateEmployeeSalary(
            @Part("employee_id") RequestBody employee_id,
            @Part("business_id") RequestBody business_id,
            @Part("salary") RequestBody salary,
            @Part("daily_hours") RequestBody daily_hours,
            @Part("advance") RequestBody advance,
            @Part("basic_salary") RequestBody basic_salary,
            @Part("allowance_list") RequestBody allowance_list,
            @Part("deduction_list") RequestBody deduction_list);

    /**
     * Each of the three photo parts is paired with an is_*_photo_updated flag. That lets the
     * request say whether a file part was meant to replace the stored one.
     */
    @Multipart
    @PUT("update_employee_kyc")
    Call<Employee> updateEmployeeKYC(
            @Part("employee_id") RequestBody employee_id,
            @Part("business_id") RequestBody business_id,
            @Part("aadhar") RequestBody aadhar,
            @Part("pan") RequestBody pan,
            @Part MultipartBody.Part aadhar_photo,
            @Part MultipartBody.Part pan_photo,
            @Part MultipartBody.Part other_photo,
            @Part("is_aadhar_photo_updated") RequestBody is_aadhar_photo_updated,
            @Part("is_pan_photo_updated") RequestBody is_pan_photo_updated,
            @Part("is_other_photo_updated") RequestBody is_other_photo_updated);

    /**
     * salary and advance are boxed Double, so null omits them, while employee_id is always sent.
     * The reply is decoded as UserId rather than a job type.
     */
    @FormUrlEncoded
    @POST("add_job")
    Call<UserId> addJob(
            @Field("business_id") String business_id,
            @Field("employee_id") int employee_id,
            @Field("type") String type,
            @Field("salary") Double salary,
            @Field("advance") Double advance);

    /**
     * Identifies the job by job_id alone, with no business or employee field.
     */
    @FormUrlEncoded
    @PUT("update_job")
    Call<Employee> updateJob(
            @Field("job_id") int job_id,
            @Field("type") String type,
            @Field("salary") Double salary);

    /**
     * Every amount and day count is a primitive double, so each is sent even when zero. A zero pay
     * therefore still reaches the server as "0.0". The sub-field list travels as one
     * pre-serialized string. notify_employee is a boxed Boolean and is omitted when null.
     */
    @FormUrlEncoded
    @POST("add_transaction")
    Call<Transaction> addTransaction(
            @Field("business_id") String business_id,
            @Field("sender_id") Integer sender_id,
            @Field("receiver_id") String receiver_id,
            @Field("payperiod_id") String payperiod_id,
            @Field("transaction_type") String transaction_type,
            @Field("status") String status,
            @Field("regular_pay") double regular_pay,
            @Field("deduct_from_advance") double deduct_from_advance,
            @Field("bonus") double bonus,
            @Field("deductions") double deductions,
            @Field("absent_days") double absent_days,
            @Field("total_days") double total_days,
            @Field("delay_days") double delay_days,
            @Field("absent_deductions") double absent_deductions,
            @Field("salary_type") String salary_type,
            @Field("total_net_pay") double total_net_pay,
            @Field("total_earnings") double total_earnings,
            @Field("total_deductions") double total_deductions,
            @Field("total_employer_contributions") double total_employer_contributions,
            @Field("transaction_sub_field_list") String transaction_sub_field_list,
            @Field("notify_employee") Boolean notify_employee,
            @Field("previous_balance") double previous_balance);

    /**
     * Changes only the status of the transaction named by transaction_id.
     */
    @FormUrlEncoded
    @PUT("update_transaction_status")
    Call<Transaction> updateTransactionStatus(
            @Field("transaction_id") String transaction_id,
            @Field("status") String status);

    /**
     * Sends a new total_net_pay, always present as a primitive, plus an optional notify flag.
     */
    @FormUrlEncoded
    @PUT("update_payroll_transaction_payment")
    Call<Transaction> updatePayrollTransactionPayment(
            @Field("transaction_id") String transaction_id,
            @Field("total_net_pay") double total_net_pay,
            @Field("notify_employee") Boolean notify_employee);

    /**
     * Posts to the same add_transaction path as addTransaction but with a different field set: no
     * pay period or payroll amounts, only advance, transaction_date and note. The server has to
     * tell the two apart from these fields.
     */
    @FormUrlEncoded
    @POST("add_transaction")
    Call<Transaction> addAdvanceTransaction(
            @Field("business_id") String business_id,
            @Field("sender_id") Integer sender_id,
            @Field("receiver_id") String receiver_id,
            @Field("transaction_type") String transaction_type,
            @Field("status") String status,
            @Field("advance") double advance,
            @Field("transaction_date") String transaction_date,
            @Field("notify_employee") Boolean notify_employee,
            @Field("note") String note);

    /**
     * Mirrors addAdvanceTransaction and adds transaction_id to pick which advance to overwrite.
     */
    @FormUrlEncoded
    @PUT("update_advance_transaction")
    Call<Transaction> updateAdvanceTransaction(
            @Field("business_id") String business_id,
            @Field("sender_id") Integer sender_id,
            @Field("transaction_id") String transaction_id,
            @Field("receiver_id") String receiver_id,
            @Field("transaction_type") String transaction_type,
            @Field("status") String status,
            @Field("advance") double advance,
            @Field("transaction_date") String transaction_date,
            @Field("notify_employee") Boolean notify_employee,
            @Field("note") String note);

    /**
     * The invite link is built by the caller and posted as a plain form field.
     */
    @FormUrlEncoded
    @POST("invite_employee_dynamic_link")
    Call<EmployeeInviteResponse> inviteEmployee(
            @Field("business_id") String business_id,
            @Field("employee_id") String employee_id,
            @Field("dynamic_link") String dynamic_link);

    /**
     * user_id is a primitive int, so it is always sent with the two name fields.
     */
    @FormUrlEncoded
    @PUT("update_user")
    Call<User> updateUser(
            @Field("user_id") int user_id,
            @Field("firstname") String firstname,
            @Field("lastname") String lastname);

    /**
     * The Java parameters from and to map to the start_date and end_date query keys. A null query
     * value is omitted, while a null path value makes Retrofit throw IllegalArgumentException.
     */
    @GET("get_absent_days/{employee_id}")
    Call<EmployeeAbsentDaysResponse> getAbsentDays(
            @Path("employee_id") String employee_id,
            @Query("start_date") String from,
            @Query("end_date") String to);

    /**
     * Takes the employee id as Integer, whereas getAbsentDays takes it as String.
     */
    @GET("get_absences/{employee_id}")
    Call<EmployeeAbsencesResponse> getAbsences(
            @Path("employee_id") Integer employee_id);

    /**
     * Same date-range query keys as getAbsentDays, on the work-days path.
     */
    @GET("get_work_days/{employee_id}")
    Call<EmployeeWorkDaysResponse> getWorkDays(
            @Path("employee_id") String employee_id,
            @Query("start_date") String from,
            @Query("end_date") String to);

    /**
     * All absent dates travel in one string field, so the caller must encode the whole set before
     * calling.
     */
    @FormUrlEncoded
    @POST("set_absences")
    Call<EmployeeAbsencesResponse> setAbsences(
            @Field("employee_id") Integer employee_id,
            @Field("absent_dates") String absent_dates);

    /**
     * Reads absences through the employee_app path, keyed by a String id rather than the Integer
     * used by getAbsences.
     */
    @GET("employee_app/get_absences/{employee_id}")
    Call<EmployeeAbsencesResponse> getEmployeeAppAbsences(
            @Path("employee_id") String employee_id);

    /**
     * The reply is decoded into a list of strings by the configured converter.
     */
    @GET("business_card_links/{business_id}")
    @Streaming
    Call<ArrayList<String>> getBusinessCard(
            @Path("business_id") String business_id);

    /**
     * Retrofit binds the {id} placeholder through the annotation name, so the Java parameter name
     * business_id does not have to match it.
     */
    @GET("business/{id}")
    Call<Business> getBusiness(
            @Path("id") String business_id);

    /**
     * Shares its path with getEmployeesWithAbsences, but never adds a query.
     */
    @GET("employees/{id}")
    Call<ArrayList<Employee>> getEmployeeList(
            @Path("id") String business_id);

    /**
     * Adds an absence_date query to the employees path. Passing null for from omits the query,
     * which makes the request identical to getEmployeeList.
     */
    @GET("employees/{id}")
    Call<ArrayList<Employee>> getEmployeesWithAbsences(
            @Path("id") String business_id,
            @Query("absence_date") String from);

    /**
     * Path value is an int, so no null check applies.
     */
    @GET("employee/{id}")
    Call<Employee> getEmployee(
            @Path("id") int employee_id);

    /**
     * Employee-side lookup of one employee by a String id.
     */
    @GET("employee_app/get_employee/{employee_id}")
    Call<Employee> getEmployeeDetails(
            @Path("employee_id") String employee_id);

    /**
     * Reads the salary structure for one employee, keyed by a boxed Integer that must not be null
     * in a path.
     */
    @GET("employee_salary_structure/{employee_id}")
    Call<SalaryStructure> getEmployeeSalaryStructure(
            @Path("employee_id") Integer employee_id);

    /**
     * Each deduction or contribution group is sent as a rule string plus a value and a limit. The
     * doubles are primitives and always sent, even as 0.0. A null rule string drops only that rule
     * field.
     */
    @FormUrlEncoded
    @POST("add_or_update_employee_salary_structure")
    Call<SalaryStructure> createOrUpdateEmployeeSalaryStructure(
            @Field("employee_id") int employee_id,
            @Field("basic_salary") double basic_salary,
            @Field("all_allowance") double all_allowance,
            @Field("eepf_rule") String eepf_rule,
            @Field("eepf_value") double eepf_value,
            @Field("eepf_limit") double eepf_limit,
            @Field("erpf_rule") String erpf_rule,
            @Field("erpf_value") double erpf_value,
            @Field("erpf_limit") double erpf_limit,
            @Field("eeesi_rule") String eeesi_rule,
            @Field("eeesi_value") double eeesi_value,
            @Field("eeesi_limit") double eeesi_limit,
            @Field("eresi_rule") String eresi_rule,
            @Field("eresi_value") double eresi_value,
            @Field("eresi_limit") double eresi_limit,
            @Field("other_rule") String other_rule,
            @Field("other_value") double other_value,
            @Field("other_limit") double other_limit,
            @Field("other_name") String other_name);

    /**
     * Both filters are query parameters. employee_id is a primitive int, so it is always present.
     */
    @GET("user_transactions")
    Call<ArrayList<Transaction>> getEmployeeTransactionList(
            @Query("business_id") String business_id,
            @Query("employee_id") int employee_id);

    /**
     * The path keeps its trailing slash, which becomes part of the requested URL.
     */
    @GET("employee_app/{employee_id}/get_transactions/")
    Call<ArrayList<Transaction>> getEmployeeAppTransactions(
            @Path("employee_id") String employee_id);

    /**
     * The parameters are declared in the opposite order to the placeholders in the path. Retrofit
     * binds them by name, so a call still yields employee_app/{employee_id}/get_transaction/{id}.
     */
    @GET("employee_app/{employee_id}/get_transaction/{id}")
    Call<Transaction> getEmployeeAppTransaction(
            @Path("id") String transaction_id,
            @Path("employee_id") String employee_id);

    /**
     * Fetches one user by a primitive int id.
     */
    @GET("user/{id}")
    Call<User> getUser(
            @Path("id") int user_id);

    /**
     * Even this lookup of the latest period is decoded as a list of Payperiod.
     */
    @GET("latest_payperiod_monthly/{business_id}")
    Call<ArrayList<Payperiod>> getLatestPayperiod(
            @Path("business_id") String business_id);

    /**
     * Daily variant that adds a to_date query and returns PayrollTransactionDailyResponse items
     * instead of Payperiod.
     */
    @GET("latest_payperiod_daily/{business_id}")
    Call<ArrayList<PayrollTransactionDailyResponse>> getLatestPayperiodDaily(
            @Path("business_id") String business_id,
            @Query("to_date") String to);

    /**
     * Lists every pay period stored for the business.
     */
    @GET("payperiods/{id}")
    Call<ArrayList<Payperiod>> getBusinessPayperiodsList(
            @Path("id") String business_id);

    /**
     * The range and pay date are passed as strings, so their format is set by the caller.
     * total_net_amount is a primitive and always sent.
     */
    @FormUrlEncoded
    @POST("add_payperiod")
    Call<Payperiod> addPayperiod(
            @Field("business_id") String business_id,
            @Field("from_date") String from_date,
            @Field("to_date") String to_date,
            @Field("pay_date") String pay_date,
            @Field("total_net_amount") double total_net_amount,
            @Field("type") String type);

    /**
     * Deletion is a POST with the id in the path and no body. The reply is decoded into
     * EmptyResponse.
     */
    @POST("delete_payperiod/{id}")
    Call<EmptyResponse> deletePayperiod(
            @Path("id") String payperiod_id);

    /**
     * Same delete pattern as deletePayperiod, keyed by an int employee id.
     */
    @POST("delete_employee/{id}")
    Call<EmptyResponse> deleteEmployee(
            @Path("id") int employee_id);

    /**
     * Removes an advance by its transaction id, through the same POST-to-path pattern.
     */
    @POST("delete_advance_transaction/{id}")
    Call<EmptyResponse> deleteAdvance(
            @Path("id") String transaction_id);

    /**
     * Lists the transactions of one pay period within one business, both given as queries.
     */
    @GET("payperiod_transactions")
    Call<ArrayList<Transaction>> getPayperiodTransactionList(
            @Query("business_id") String business_id,
            @Query("payperiod_id") String payperiod_id);

    @GET("get_payperiod_transactions_pdf")
    @Streaming
    Call<ResponseBody> getPayperiodTransactionsPDF(
            @Query("business_id") String business_id,
            @Query("payperiod_id") String payperiod_id);

    /**
     * Same query and streaming contract as the PDF export, returning the spreadsheet bytes.
     */
    @GET("get_payperiod_transactions_excel")
    @Streaming
    Call<ResponseBody> getPayperiodTransactionsExcel(
            @Query("business_id") String business_id,
            @Query("payperiod_id") String payperiod_id);

    /**
     * The date bounds go as from_date and to_date queries, and are omitted when null.
     */
    @GET("payroll_transactions")
    Call<ArrayList<PayrollTransactionResponse>> getPayrollTransactionList(
            @Query("business_id") String business_id,
            @Query("from_date") String from_date,
            @Query("to_date") String to_date);

    /**
     * Lists all transactions of a business, identified through the {id} path segment.
     */
    @GET("transactions/{id}")
    Call<ArrayList<Transaction>> getBusinessTransactionList(
            @Path("id") String business_id);

    /**
     * Same shape as getBusinessTransactionList but on the daily path.
     */
    @GET("transactions_daily/{id}")
    Call<ArrayList<Transaction>> getBusinessDailyTransactionList(
            @Path("id") String business_id);

    /**
     * Fetches one transaction through the business-side path, unlike getEmployeeAppTransaction.
     */
    @GET("transaction/{id}")
    Call<Transaction> getTransaction(
            @Path("id") String transaction_id);

    /**
     * Streams one transaction's PDF. The returned body must be read and closed by the caller.
     */
    @GET("transaction_pdf")
    @Streaming
    Call<ResponseBody> getTransactionPDF(
            @Query("transaction_id") String transaction_id);

    /**
     * Streams an attendance PDF for a single date.
     */
    @GET("get_employees_attendance_pdf")
    @Streaming
    Call<ResponseBody> getEmployeesAttendancePDF(
            @Query("business_id") String business_id,
            @Query("date") String date);

    /**
     * Range version of getEmployeesAttendancePDF. The parameters from and to are sent as
     * start_date and end_date.
     */
    @GET("get_employees_attendance_date_range_pdf")
    @Streaming
    Call<ResponseBody> getEmployeesAttendanceRangePDF(
            @Query("business_id") String business_id,
            @Query("start_date") String from,
            @Query("end_date") String to);

    /**
     * All employee ids go in one string field, and every listed employee gets the same attendance
     * value for the date.
     */
    @FormUrlEncoded
    @POST("set_bulk_attendance")
    Call<EmptyResponse> setBulkAttendance(
            @Field("employee_ids") String employee_ids,
            @Field("date") String date,
            @Field("attendance") String attendance);

    /**
     * Single-employee form of setBulkAttendance, with a boxed Integer id that is omitted when
     * null.
     */
    @FormUrlEncoded
    @POST("set_attendance")
    Call<EmptyResponse> markAttendance(
            @Field("employee_id") Integer employee_id,
            @Field("date") String date,
            @Field("attendance") String attendance);

    /**
     * Sends only the business and the date. Which employees are notified is decided by the server.
     */
    @FormUrlEncoded
    @POST("notify_employees_attendance")
    Call<EmptyResponse> notifyEmployeesAttendance(
            @Field("business_id") String business_id,
            @Field("date") String date);

    /**
     * hours and hourly_cost are boxed Double, so a null value omits that field rather than sending
     * zero.
     */
    @FormUrlEncoded
    @POST("set_overtime")
    Call<EmptyResponse> setOvertime(
            @Field("employee_id") Integer employee_id,
            @Field("date") String date,
            @Field("hours") Double hours,
            @Field("hourly_cost") Double hourly_cost);

}
