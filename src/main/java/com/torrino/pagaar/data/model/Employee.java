/*
 * Holds one employee's record, which Gson maps to and from JSON keys; the class also implements
 * Serializable. Callers build it with a constructor and then fill it in groups through
 * setPersonalDetails, setWorkDetails, setKYCDetails and setSalaryDetails. Each of these overwrites
 * its fields, nulls included. The allowance and deduction lists are shared with the caller, not
 * copied. Their getters return an empty list in place of null, and getAllowance and getDeduction
 * search them by type name.
 */
package com.torrino.pagaar.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Employee implements Serializable {
    //Employee Fields
    @SerializedName("business_id")
    private String businessId;

    // Some fields can be null
    @SerializedName("employee_id")
    private int employeeId;

    @SerializedName("profile_pic")
    private String profilePhotoPath;

    @SerializedName("firstname")
    private String employeeFirstname;

    @SerializedName("lastname")
    private String employeeLastname;

    @SerializedName("gender")
    private String gender;

    @SerializedName("phone")
    private String phone;

    @SerializedName("email")
    private String email;

    @SerializedName("address")
    private String address;

    @SerializedName("title")
    private String title;

    @SerializedName("pay_method")
    private String payMethod;

    /**
     * Field initializers like this one, dailyHours and the empty bank strings run only through a
     * constructor. The class has no no-argument constructor, so Gson allocates instances without
     * running them, and a key missing from the JSON leaves false, null or 0 instead.
     */
    @SerializedName("pay_internal")
    private boolean payInternal = false;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("acc_number")
    private String accNumber = "";

    @SerializedName("ifsc_code")
    private String ifscCode = "";

    @SerializedName("upi_id")
    private String upiId = "";


    @SerializedName("aadhar")
    private String aadharNumber;

    @SerializedName("pan")
    private String panNumber;

    @SerializedName("aadhar_pic")
    private String aadharPhotoPath;

    @SerializedName("pan_pic")
    private String panPhotoPath;

    @SerializedName("other_pic")
    private String otherPhotoPath;

    @SerializedName("esic_acc_number")
    private String esicAccNumber = "";

    @SerializedName("pf_acc_number")
    private String pfAccNumber = "";

    @SerializedName("salary_type")
    private String salaryType;

    /**
     * Both overtime fields are boxed, so getOvertimeHours and getOvertimeHourlyCost return null
     * until they are set or read from JSON.
     */
    @SerializedName("overtime_hours")
    private Double overtime_hours;

    @SerializedName("overtime_hourly_cost")
    private Double overtime_hourly_cost;

    // Work Fields
    @SerializedName("employee_type")
    private String type;

    /**
     * Defaults to 8 only when the object is built through a constructor; setSalaryDetails
     * overwrites it.
     */
    @SerializedName("daily_hours")
    private Integer dailyHours = 8;

    @SerializedName("basic_salary")
    private Double basicSalary;

    /**
     * Unlike basicSalary and salary, this field is a primitive, so getAdvance boxes it and never
     * returns null; an unset advance reads as 0.0.
     */
    @SerializedName("advance")
    private double advance;

    @SerializedName("salary")
    private Double salary;

    @SerializedName("status")
    private String status;

    @SerializedName("attendance")
    private Attendance attendance;

    @SerializedName("allowance_list")
    private List<Allowance> allowance_list;

    @SerializedName("deduction_list")
    private List<Deduction> deduction_list;

    private SalaryStructure salaryStructure;
    private boolean expanded = false;

    /**
     * Only businessId is set; every other field keeps its Java default or its initializer.
     */
    public Employee(String businessId) {
        this.businessId = businessId;
    }

    /**
     * The double salary is autoboxed into the Double field, so getSalary is non-null after this
     * constructor.
     */
    public Employee(String businessId, int employeeId, String employeeFirstName, String employeeLastName, double salary, String type) {
        this.businessId = businessId;
        this.employeeId = employeeId;
        this.employeeFirstname = employeeFirstName;
        this.employeeLastname = employeeLastName;
        this.salary = salary;
        this.type = type;
    }

    /**
     * Replaces all seven personal fields at once; a null argument clears the stored value instead
     * of keeping the old one.
     */
    public void setPersonalDetails(String profilePhotoPath, String employeeFirstname, String employeeLastname, String gender,
                                   String phone, String email, String address) {
        this.profilePhotoPath = profilePhotoPath;
        this.employeeFirstname = employeeFirstname;
        this.employeeLastname = employeeLastname;
        this.gender = gender;
        this.phone = phone;
        this.email = email;
        this.address = address;
    }

    /**
     * Replaces the job, payment-method, bank and type fields together; the salary value itself
     * comes from setSalaryDetails or setSalary.
     */
    public void setWorkDetails(String title, String payMethod, String startDate, String accNumber, String ifscCode, String upiId, String type) {
            this.title = title;
            this.payMethod = payMethod;
            this.salary = salary;
            this.startDate = startDate;
            this.accNumber = accNumber;
            this.ifscCode = ifscCode;
            this.upiId = upiId;
            this.type = type;
    }

    /**
     * panNumber is the value getPANNumber returns.
     */
    public void setKYCDetails(String aadharNumber, String panNumber,
                              String aadharPhotoPath, String panPhotoPath, String otherPhotoPath) {
        this.aadharNumber = aadharNumber;
        this.panNumber = panNumber;
        this.aadharPhotoPath = aadharPhotoPath;
        this.panPhotoPath = panPhotoPath;
        this.otherPhotoPath = otherPhotoPath;
    }

    /**
     * The two lists are stored by reference, so later changes the caller makes to them show up in
     * getAllowanceList and getDeductionList.
     */
    public void setSalaryDetails(String salaryType, double salary, int dailyHours, double advance, double basicSalary,
                                 List<Allowance> allowanceList, List<Deduction> deductionList) {
        this.salaryType = salaryType;
        this.salary = salary;
        this.dailyHours = dailyHours;
        this.advance = advance;
        this.basicSalary = basicSalary;
        this.allowance_list = allowanceList;
        this.deduction_list = deductionList;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getProfilePhotoPath() {
        return profilePhotoPath;
    }

    public String getFirstname() {
        return employeeFirstname;
    }

    public String getLastname() {
        return employeeLastname;
    }

    /**
     * String concatenation turns a missing part into the text null, so a record with only a first
     * name gives that name followed by " null".
     */
    public String getFullName() {
        return employeeFirstname + " " + employeeLastname;
    }

    public String getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Never null: an unset title reads as the empty string.
     */
    public String getTitle() {
        return title != null ? title : "";
    }

    public Double getSalary() {
        return salary;
    }

    public Integer getDailyHours() {
        return dailyHours;
    }

    public Double getBasicSalary() {
        return basicSalary;
    }

    public String getPayMethod() {
        return payMethod;
    }

    /**
     * Boxed twin of isPayInternal; both read the same field.
     */
    public Boolean getPayInternal() {
        return payInternal;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getType() {
        return type;
    }

    public String getAadharNumber() {
        return aadharNumber;
    }

    public String getPANNumber() {
        return panNumber;
    }

    public String getAadharPhotoPath() {
        return aadharPhotoPath;
    }

    public String getPANPhotoPath() {
        return panPhotoPath;
    }

    public String getOtherPhotoPath() {
        return otherPhotoPath;
    }

    public String getSalaryType() {return salaryType;}

    public void setAdvance(double advance) {
        this.advance = advance;
    }

    public Double getAdvance() {
        return advance;
    }

    public Attendance getAttendance() {
        return attendance;
    }

    public Double getOvertimeHours() {
        return overtime_hours;
    }

    public Double getOvertimeHourlyCost() {
        return overtime_hourly_cost;
    }

    public SalaryStructure getSalaryStructure() {
        return salaryStructure;
    }

    public boolean isPayInternal() {
        return payInternal;
    }

    public String getAccNumber() {
        return accNumber;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public String getUpiId() {
        return upiId;
    }

    /**
     * A null list yields a new empty list on each call, so items added to that result are not kept
     * on the employee.
     */
    public List<Deduction> getDeductionList() {
        return deduction_list != null ? deduction_list : new ArrayList<>();
    }

    public List<Allowance> getAllowanceList() {return allowance_list != null ? allowance_list : new ArrayList<>();}

    /**
     * A linear search that returns the first entry whose type equals name exactly, case included.
     * No match, or a null name, returns null, and an entry with a null type throws
     * NullPointerException on the equals call.
     */
    public Deduction getDeduction(String name){
        List<Deduction> deductionList = getDeductionList();
        for (Deduction t : deductionList){
            if(t.getDeduction_type().equals(name)){
                return t;
            }
        }
        return null;
    }

    /**
     * Runs the same search as getDeduction over the allowance list, with the same null behaviour.
     */
    public Allowance getAllowance(String name){
        List<Allowance> allowanceList = getAllowanceList();
        for (Allowance t : allowanceList){
            if(t.getAllowance_type().equals(name)){
                return t;
            }
        }
        return null;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Autoboxes into the Double field, so after this call getSalary cannot return null.
     */
    public void setSalary(double salary) {
        this.salary = salary;
    }

    public void setAttendance(Attendance attendance) {
        this.attendance = attendance;
    }

    /**
     * A null argument is stored as is, leaving the overtime hours unset.
     */
    public void setOvertimeHours(Double overtime_hours) {
        this.overtime_hours = overtime_hours;
    }

    public void setOvertimeHourlyCost(Double overtime_hourly_cost) {
        this.overtime_hourly_cost = overtime_hourly_cost;
    }

    public void setSalaryStructure(SalaryStructure salaryStructure) {
        this.salaryStructure = salaryStructure;
    }

    public void setPayInternal(boolean payInternal) {
        this.payInternal = payInternal;
    }

    public void setAccNumber(String accNumber) {
        this.accNumber = accNumber;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
    }

    public Boolean getExpanded() {
        return expanded;
    }

    /**
     * The Boolean is unboxed into the primitive field, so passing null throws
     * NullPointerException; getExpanded boxes it back.
     */
    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }
}
