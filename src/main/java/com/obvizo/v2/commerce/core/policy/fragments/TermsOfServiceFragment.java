package com.obvizo.v2.commerce.core.policy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;

/**
 * Policy TOS fragment that contains logic about render
 * of TOS policy
 */
public class TermsOfServiceFragment extends CommercePolicyBaseFragment {

    public static TermsOfServiceFragment newInstance(String sectionId) {
        TermsOfServiceFragment fragment = new TermsOfServiceFragment();
        // -1 is passed as the subsection index when building the arguments.
        fragment.createBundle(sectionId, -1);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.terms_of_service_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        CommerceRepository repository = CommerceRepository.getInstance();
        // Observes with the fragment view as owner, so updates stop when the view is destroyed;
        // each non-null value rebuilds and reloads the page.
        repository.getCommerceInfos().observe(getViewLifecycleOwner(), new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(GBCommerceBaseInfos gbCommerceBaseInfos) {
                if (gbCommerceBaseInfos != null) {
                    setTitle(gbCommerceBaseInfos.terms_of_services_title);
                    setTextContent(gbCommerceBaseInfos.terms_of_services);
                    // Title and text must be set before refreshData, which reads both.
                    refreshData();
                }
            }
        });
        return v;
    }
}
