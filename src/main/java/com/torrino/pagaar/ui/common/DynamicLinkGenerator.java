/*
 * Builds an employee invitation and returns it as an unsent Retrofit call. The employee id goes
 * into a deep link, which is wrapped in a Firebase dynamic link under a fixed domain prefix. The
 * call carries the current business id, the employee id and the dynamic link text. The caller
 * decides whether to execute or enqueue it.
 */
package com.torrino.pagaar.ui.common;

import android.net.Uri;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.torrino.ApplicationState;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.employee.EmployeeInviteResponse;

import retrofit2.Call;

public class DynamicLinkGenerator {

    public Call<EmployeeInviteResponse> sendEmployeeInvitationLink(int employeeId) {
        DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
        String deepLinkFormat = "http://app.example?employee_id=%s";

        // %s applied to an int formats its decimal value, so an employeeId of 42 ends the link
        // with employee_id=42.
        Uri initialLink = Uri.parse(String.format(deepLinkFormat, employeeId));

        String dynamicLinkUri = "https://app-links.example";
        // buildDynamicLink assembles the long link on the device without a network round trip. The
        // argument-free AndroidParameters builder targets the calling app's own package.
        Uri dynamicLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(initialLink)
                .setDomainUriPrefix(dynamicLinkUri)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .build())
                .buildDynamicLink()
                .getUri();

        Call<EmployeeInviteResponse> request = dihareeApi.inviteEmployee(
                ApplicationState.getBusinessId(), String.valueOf(employeeId), dynamicLink.toString()
        );
        return request;
    }
}
