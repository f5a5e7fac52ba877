package com.torrino.pagaar.ui.login;

import com.torrino.pagaar.ui.signup.SubmitSignupOtpResponse;

/**
 * Gson body of a successful login OTP submission, carrying the auth token and the user's
 * identifiers: the same shape as SubmitSignupOtpResponse.
 */
public class SubmitLoginOtpResponse extends SubmitSignupOtpResponse {
}
