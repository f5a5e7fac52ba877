/*
 * Holds app-wide static values: the server host, store, policy and video links, a contact phone,
 * request codes for activity results, and type and status strings for deductions, pay periods,
 * transactions, salary and gender. It also holds date patterns and the rupee symbol.
 * getCurrencySymbol ties these to ApplicationState by returning the currency stored there.
 */
package com.torrino;

public class Constants {
    /**
     * Not final, unlike the links below, so it can be reassigned at runtime.
     */
    public static String hostUrl = "https://api.payroll-app.example";


    final public static String googlePlayLink = "https://play.google.com/store/apps/details?id=com.torrino.pagaar";
    final public static String privacyPolicyLink = "http://privacy.payroll-app.example";

    // Youtube video links
    final public static String youtubePlaylistLink = "https://www.youtube.com/playlist?list=PLHqkSZnY7qPdCOhOvr2t44s1e0D8zx4Lf";
    final public static String youtubeDailyPayrollLink = "https://www.youtube.com/watch?v=bSExWr-eZVg";
    final public static String youtubeMonthlyPayrollLink = "https://www.youtube.com/watch?v=bSExWr-eZVg";
    final public static String youtubeAddMonthlyEmployeeLink = "https://www.youtube.com/watch?v=Fukq2qndTcA";
    final public static String youtubeAddDailyEmployeeLink = "https://www.youtube.com/watch?v=302I7heOltU";

    final public static String whatsappContactPhone = "+910000000000";

    // Activity request codes
    public static Integer AttendanceCalendarActivityCode = 10001;
    /**
     * The nine request codes are all different, so each result can be told apart by its code
     * alone. They are boxed Integers above Java's small-value cache, so compare them with equals
     * or after unboxing, not with ==.
     */
    public static Integer AttendanceCalendarCodeFromEmployeePayroll = 10007;
    public static Integer AttendanceCalendarCodeFromEmployeePayrollDaily= 10009;
    public static Integer PayperiodActivityCode = 10010;
    public static Integer CreateDailyEmployeePayroll = 7777;
    public static Integer EditPayrollEmployeeConstant = 8888;
    public static Integer EditPayrollEmployeeDailyConstant = 8899;
    public static Integer PayPeriodEmployeeTransactionActivityConstant = 9898;
    public static Integer deleteAdvancePaymentRequestCode = 9876;

    // Allowance and deduction types
    final public static String allAllowanceType = "all_allowance";
    /**
     * The current and older spellings of this deduction type are kept as separate constants.
     */
    final public static String eesiDeductionType = "eeesi";
    final public static String eesiDeductionTypeOld = "eesi";
    final public static String eepfDeductionType = "eepf";
    final public static String eresiDeductionType = "eresi";
    final public static String erpfDeductionType = "erpf";
    final public static String otherDeductionType = "other";

    final public static String dailyPayperiodType = "daily";
    final public static String weeklyPayperiodType = "weekly";
    final public static String monthlyPayperiodType = "monthly";

    // Payroll Transaction Statuses
    final public static String transactionStatusPaid = "paid";
    final public static String transactionStatusPending = "pending";
    final public static String transactionStatusCancel = "cancel";

    // Date formats
    public static String dateDisplayCalendarFormat = "MMM dd, yyyy";
    /**
     * Two patterns for one date. The backend pattern renders 1 January 2020 as "2020-01-01", the
     * same shape as employeeStartDefaultDate. The display pattern gives "Jan 01, 2020" in an
     * English locale, since MMM follows the formatter's locale.
     */
    public static String dateBackendCalendarFormat = "yyyy-MM-dd";

    /**
     * Also the default that ApplicationState.getCurrency returns before any currency is stored.
     */
    final public static String rupeeSymbol = "₹";

    // Salary and gender types
    public static String simpleSalaryType = "simple";
    public static String complexSalaryType = "complex";
    public static String otherGenderType = "other";

    /**
     * Written in the backend date pattern, yyyy-MM-dd.
     */
    public static String employeeStartDefaultDate = "2020-01-01";
    /**
     * Reads through to ApplicationState, so it needs the application's onCreate to have run. It
     * returns whatever setCurrencyAndCountry last stored.
     */
    public static String getCurrencySymbol() {
        return ApplicationState.getCurrency();
    }
}
