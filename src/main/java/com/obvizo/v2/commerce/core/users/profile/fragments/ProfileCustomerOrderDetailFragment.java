/*
 * Shows the line items of one order in a recycler list. newInstance puts the section id and the
 * order into the arguments, and recoverBundle reads the order back into mOrder, which onCreateView
 * needs when it builds the adapter. The list is padded below the collapsed navbar, drives the
 * navbar on scroll, and takes its bottom padding from the inset state registered under a key of
 * its own.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.adapters.ProfileCustomerOrdersDetailsListAdapter;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.data.DesignSettings;

public class ProfileCustomerOrderDetailFragment extends ProfileCustomerDetailBaseFragment
{
	private static final String TAG = ProfileCustomerOrderDetailFragment.class.getSimpleName();

	private static final int ID = R.layout.shop_profile_order_details;

	/**
	 * Order read from the "order" argument by recoverBundle.
	 */
	GBOrder mOrder;

	public static ProfileCustomerOrderDetailFragment newInstance(final String sectionId, GBOrder order)
	{
		ProfileCustomerOrderDetailFragment fragment = new ProfileCustomerOrderDetailFragment();
		Bundle bundle = fragment.createOrGetBundle();
		bundle.putString("sectionId", sectionId);
		bundle.putParcelable("order", order);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void recoverBundle(final Bundle bundle)
	{
		super.recoverBundle(bundle);
		// Any failure while reading the parcel is logged at debug level and leaves mOrder
		// unchanged.
		try
		{
			if (bundle != null)
			{
				mOrder = bundle.getParcelable("order");
			}
		}
		catch (Exception e)
		{
			GBLog.d(TAG, "Failed to retrieve bundle");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(ID, container, false);
		GBRecyclerView recycler = view.findViewById(R.id.orders_recycler);
		ProfileCustomerOrdersDetailsListAdapter adapter = new ProfileCustomerOrdersDetailsListAdapter(container.getContext(), mSectionId);
		// The adapter receives the whole order as well as its item list.
		adapter.setOrder(mOrder);
		adapter.addListData(mOrder.getItems(), true);

		UiUtils.reinitRecyclerView(recycler);
		recycler.setAdapter(adapter);

		// Top padding grows by the collapsed navbar height so the first item starts below the
		// navbar.
		recycler.setPadding(recycler.getPaddingLeft(),
				recycler.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
				recycler.getPaddingRight(),
				recycler.getPaddingBottom());

		if (getActivity() != null && getActivity() instanceof GBNavbarActivity)
		{
			new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView())
					.setAnimThreshold(0) // Animate immediately
					.setRecycler(recycler)
					.build();
		}

		view.setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE), DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)));

		// A separate key gives this screen its own inset state apart from the section's main
		// screens; section "shop" would use "shopdetails".
		String insetsId = mSectionId + "details";

		InsetsManager.INSTANCE.getScreenState(insetsId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>()
		{
			@Override
			public void onChanged(InsetsManager.OnScreenState onScreenState)
			{
				// Replaces the bottom padding with the current inset, so repeated updates do not
				// add up.
				int bottomInset = InsetsManager.INSTANCE.getInsetValue(insetsId);

				recycler.setPadding(recycler.getPaddingLeft(),
						recycler.getPaddingTop(),
						recycler.getPaddingRight(),
						bottomInset);
			}
		});
		return view;
	}

}
