/*
 * Settings page that shows the user's name and phone, plus the business name and address for
 * business owners, with buttons that open edit, language, business card, logout, share, help and
 * contact screens. Owners fetch the business asynchronously in onCreate. Both the response and
 * onCreateView write the business fields, so whichever runs second fills them. The business card
 * button fetches a list of image addresses and opens the card screen with them. Employees get the
 * user and business cards hidden and the share card's layout reset.
 */
package com.torrino.pagaar.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.torrino.ApplicationState;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.data.model.Business;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.business.EditBusinessActivity;
import com.torrino.pagaar.ui.business_card.BusinessCardsActivity;
import com.torrino.pagaar.ui.language.EditLanguageActivity;
import com.torrino.pagaar.ui.user.EditUserProfileActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment {
    private final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Null until an owner's fetch returns 200; onCreateView reads it to fill the view when the
     * reply came first.
     */
    private Business business;
    /**
     * imageUrlList holds the raw reply, while imageList is the copy passed to the card screen and
     * keeps its previous value when a reply is empty or null.
     */
    private ArrayList<String> imageUrlList = new ArrayList<>();
    private String fileName;
    private ArrayList<String> imageList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only business owners request the business; for employees business stays null and the
        // business card is hidden.
        if (ApplicationState.getAdminType() == AdminType.BUSINESS_OWNER) {
            String businessId = ApplicationState.getBusinessId();
            RetrofitClient.getClient().create(DihareeApi.class).getBusiness(businessId)
                    .enqueue(new Callback<Business>() {
                        @Override
                        public void onResponse(Call<Business> call, Response<Business> response) {
                            if (response.code() == 200) {
                                business = response.body();
                                // Without a view the texts are filled later by onCreateView from
                                // the stored field.
                                if (getView() != null) {
                                    TextView businessNameView = getView().findViewById(R.id.businessNameValue);
                                    businessNameView.setText(business.getName());
                                    TextView businessAddressView = getView().findViewById(R.id.businessAddressValue);
                                    businessAddressView.setText(business.getAddress());
                                }
                            } else if (isAdded()) {
                                // Non-200 responses leave business unchanged and only show a
                                // toast, while the page is still on screen.
                                Toast.makeText(getActivity(), getString(R.string.business_not_fetched), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<Business> call, Throwable t) {
                            if (isAdded()) Toast.makeText(getActivity(),
                                    getString(R.string.business_not_fetched), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        if (business != null) {
            TextView businessNameView = view.findViewById(R.id.businessNameValue);
            businessNameView.setText(business.getName());
            TextView businessAddressView = view.findViewById(R.id.businessAddressValue);
            businessAddressView.setText(business.getAddress());
        }
        // Employees get the share card's layout params replaced by full width, wrap height and
        // zero margins, and the user and business cards removed from layout.
        if(ApplicationState.getAdminType() == AdminType.EMPLOYEE){
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            view.findViewById(R.id.shareCardView).setLayoutParams(params);

            view.findViewById(R.id.userCardView).setVisibility(View.GONE);
            view.findViewById(R.id.businessCardView).setVisibility(View.GONE);
        }

        TextView userNameValue = view.findViewById(R.id.userNameValue);
        userNameValue.setText(ApplicationState.getUserFullName());
        TextView uerPhoneValue = view.findViewById(R.id.phoneValue);

        // Example: a 13-character number shows only its last 10 characters, and a 9-character one
        // is shown unchanged.
        String phoneNumber = ApplicationState.getPhoneNumber();
        if (phoneNumber.length() >= 10) {
            // Show only last 10 digits
            phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
        }
        uerPhoneValue.setText(phoneNumber);
        MaterialButton userProfileEditButton = view.findViewById(R.id.userProfileEditButton);

        userProfileEditButton.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), EditUserProfileActivity.class);
            // Any admin type other than business owner is sent as EMPLOYEE.
            if (ApplicationState.getAdminType() == AdminType.BUSINESS_OWNER) {
                intent.putExtra("adminType", AdminType.BUSINESS_OWNER.toString());
            } else {
                intent.putExtra("adminType", AdminType.EMPLOYEE.toString());
            }
            startActivity(intent);
        });

        MaterialButton businessProfileEditButton = view.findViewById(R.id.businessProfileEditButton);

        businessProfileEditButton.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), EditBusinessActivity.class);
            startActivity(intent);
        });

        Button bussinessCardBtn = view.findViewById(R.id.businessCardButton);
        bussinessCardBtn.setOnClickListener(v -> {
            getImageUrl();
        });

        Button LangButton = view.findViewById(R.id.LanguageEditButton);
        LangButton.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), EditLanguageActivity.class);
            intent.putExtra("ACTIVITY", "MAIN");
            startActivity(intent);
        });

        Button privacyViewButton = view.findViewById(R.id.privacyViewButton);
        privacyViewButton.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy" +
                    ".app.example"));
            startActivity(browserIntent);
        });

        Button logoutBtn = view.findViewById(R.id.logout);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LogoutActivity.class);
                startActivity(intent);
            }
        });

        View shareAppLayout = view.findViewById(R.id.shareCardView);
        shareAppLayout.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The message depends on the admin type, and the store link is appended after a space.
            String text = (ApplicationState.getAdminType() == AdminType.BUSINESS_OWNER) ? getString(R.string.share_app_message) :getString(R.string.share_app_message_employee);
            text += " https://play.google.com/store/apps/details?id=com.torrino.pagaar";
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");

            // A null title lets the system chooser use its default heading.
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            startActivity(shareIntent);
        });

        View howToUseLayout = view.findViewById(R.id.howToUseLayout);
        howToUseLayout.setOnClickListener(v2 -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLHqkSZnY7qPdCOhOvr2t44s1e0D8zx4Lf"));
            startActivity(browserIntent);
        });

        View contactWhatsappLayout = view.findViewById(R.id.contactWhatsappLayout);
        contactWhatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = "+15555550100";
                String content = getString(R.string.whatsapp_contact_message);
                String url = "https://api.whatsapp.com/send";
                // appendQueryParameter encodes the phone and the message text into the query
                // string of the send address.
                Uri uri = Uri.parse(url).buildUpon()
                        .appendQueryParameter("phone", number)
                        .appendQueryParameter("text", content)
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        // The toolbar becomes the activity's action bar each time this view is created.
        Toolbar toolbar = view.findViewById(R.id.topAppBar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setTitle(R.string.settings);
        return view;
    }

    /**
     * Shows the downloading toast at once, then fetches the card image list asynchronously and
     * opens the card screen from the callback.
     */
    public void getImageUrl() {
        Toast.makeText(getContext(), R.string.downloading_business_card, Toast.LENGTH_LONG).show();
        RetrofitClient.getClient().create(DihareeApi.class).getBusinessCard(ApplicationState.getBusinessId()).enqueue(new Callback<ArrayList<String>>() {
            @Override
            public void onResponse(Call<ArrayList<String>> call, Response<ArrayList<String>> response) {
                // A page left meanwhile opens nothing. isSuccessful accepts any 2xx code, unlike
                // the strict 200 check used for the business.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    imageUrlList = response.body();
                    if (null != imageUrlList && imageUrlList.size() > 0) {
                        // An empty or null reply still opens the card screen, but with the earlier
                        // imageList, which starts empty.
                        imageList = new ArrayList<>(imageUrlList);
                    }
                    Intent intent = new Intent(getActivity(), BusinessCardsActivity.class);
                    // Passed as a serializable list under the "fileName" key.
                    intent.putExtra("fileName", imageList);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<String>> call, Throwable t) {
                // On failure only a short toast shows, while the page is on screen, and no screen
                // is opened.
                if (isAdded()) Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
            }

        });
    }


}
