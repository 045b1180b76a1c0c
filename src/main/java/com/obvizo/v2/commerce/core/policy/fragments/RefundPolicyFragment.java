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
 * Policy refund fragment that contains logic about render
 * of Refund policy
 */
public class RefundPolicyFragment extends CommercePolicyBaseFragment {

    public static RefundPolicyFragment newInstance(String sectionId) {
        RefundPolicyFragment fragment = new RefundPolicyFragment();
        // -1 is passed as the subsection index when building the arguments.
        fragment.createBundle(sectionId, -1);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.refund_policy_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        CommerceRepository repository = CommerceRepository.getInstance();
        // Observes with the view lifecycle as owner, so updates stop when the view is destroyed;
        // each non-null value rebuilds and reloads the page.
        repository.getCommerceInfos().observe(getViewLifecycleOwner(), new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(GBCommerceBaseInfos gbCommerceBaseInfos) {
                if (gbCommerceBaseInfos != null) {
                    setTitle(gbCommerceBaseInfos.refund_policy_title);
                    setTextContent(gbCommerceBaseInfos.refund_policy);
                    // Title and text must be set before refreshData, which reads both.
                    refreshData();
                }
            }
        });

        return v;
    }
}
