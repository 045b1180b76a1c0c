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
 * Policy privacy fragment that contains logic about render
 * of Privacy policy
 */
public class PrivacyPolicyFragment extends CommercePolicyBaseFragment {

    public static PrivacyPolicyFragment newInstance(String sectionId) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        // -1 is passed as the subsection index when building the arguments.
        fragment.createBundle(sectionId, -1);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.privacy_policy_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        CommerceRepository repository = CommerceRepository.getInstance();
        // Observes with the fragment view as owner, so updates keep coming for the view lifetime;
        // each non-null value rebuilds and reloads the page.
        repository.getCommerceInfos().observe(getViewLifecycleOwner(), new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(GBCommerceBaseInfos gbCommerceBaseInfos) {
                if (gbCommerceBaseInfos != null) {
                    setTitle(gbCommerceBaseInfos.privacy_policy_title);
                    setTextContent(gbCommerceBaseInfos.privacy_policy);
                    // Title and text must be set before refreshData, which reads both.
                    refreshData();
                }
            }
        });

        return v;
    }
}
