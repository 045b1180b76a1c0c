/*
 * Shows the details of one order in a navbar screen. The order comes either as a parcelable extra
 * from the first starter or as an order id from the second. With an id, the order is fetched
 * through CommerceRepository into a one-shot LiveData before the detail fragment is added. With
 * neither extra, the screen shows a retry toast and closes. The navbar shows the order number as
 * its title and has a back button that calls onBackPressed. The navigation bar colour follows the
 * section's screen state from InsetsManager, and onStart/onStop keep the app-wide counter and
 * stats tracking in step.
 */
package com.obvizo.v2.commerce.core.users.profile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerOrderDetailFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.NavigationBarManager;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.stats.StatsManager;

public class ProfileOrderDetailActivity extends GBNavbarActivity {
    private static final String TAG = "ProfileOrderDetailActivity";
    /**
     * Set from the extra or, after loadOrder, from the repository result. initFragment reads it,
     * so it must be non-null before that call.
     */
    private GBOrder mOrder;
    /**
     * Used only when no order parcelable was passed.
     */
    private String mOrderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() returns null if the intent has no extras. Both starters here always put at
        // least sectionId.
        Bundle bundle = this.getIntent().getExtras();
        mSectionId = bundle.getString("sectionId");
        mOrder = bundle.getParcelable("order");
        mOrderId = bundle.getString("orderid");

        // The navbar is set up first because initFragment writes the order number into the navbar
        // title.
        initNavbar();

        // A parcelled order takes precedence, and the id is loaded only when no order came in.
        if (mOrder != null) {
            initFragment();
        }
        else if (Utils.isStringValid(mOrderId)) {
            loadOrder(mSectionId, mOrderId);
        }
        else {
            Toast.makeText(getBaseContext(), Languages.getShopErrorRetry(),
                    Toast.LENGTH_SHORT).show();
            ProfileOrderDetailActivity.this.finish();
        }

        // The observer is tied to this activity's lifecycle, so colour updates stop once it is
        // destroyed.
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(this, screenState -> {
            NavigationBarManager.INSTANCE.manageNavigationBarColor(this, screenState);
        });
    }

    private void initNavbar() {
        CommonNavbarButton btnRigth = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavBar.addLeftButton(btnRigth, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileOrderDetailActivity.this.onBackPressed();
            }
        });
        mNavBar.removeClickOnNavbarLogo();
    }

    private void initFragment() {
        ProfileCustomerOrderDetailFragment mFragment = ProfileCustomerOrderDetailFragment.newInstance(mSectionId, mOrder);
        // Example: order number 1234 gives the title "N°#1234".
        mNavBar.setTitle("N°#" + mOrder.getOrderNumber(), false);
        // The fragment is added only when none is in the container yet, so a recreated activity
        // keeps the restored fragment.
        if (getSupportFragmentManager().findFragmentById(mContent.getId()) == null) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(mContent.getId(), mFragment);
            trans.commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The lateral back animation mirrors the forward animation applied by both starters.
        overridePendingTransition(R.anim.activity_back_enter_lateral_animation, R.anim.activity_back_exit_lateral_animation);
    }

    /**
     * Unlike the id-based starter, this one adds no FLAG_ACTIVITY_NEW_TASK when the context is not
     * an Activity.
     */
    public static void startActivity(Context context, String sectionId, GBOrder order) {
        final Intent intent = new Intent(context, ProfileOrderDetailActivity.class);
        intent.putExtra("sectionId", sectionId);
        // The cast selects the Parcelable overload of putExtra, which onCreate reads back with
        // getParcelable("order").
        intent.putExtra("order", (Parcelable) order);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
        }
    }

    private void loadOrder(String sectionId, String orderId) {
        // A new LiveData is created for each request and acts as a one-shot callback; the observer
        // treats a null value as a failed load.
        final MutableLiveData<GBOrder> orderRequestLivedata = new MutableLiveData<>();
        // With the activity as owner, values are delivered only while it is started, and none
        // after it is destroyed.
        orderRequestLivedata.observe(ProfileOrderDetailActivity.this, new Observer<GBOrder>() {
            @Override
            public void onChanged(GBOrder order) {
                if (order != null) {
                    mOrder = order;
                    initFragment();
                } else {
                    GBLog.e(TAG, "Couldn't open the Order Details due to an error getting the Order Details from API");
                    // The toast and finish are posted to the main looper's queue instead of
                    // running inline.
                    new Handler(getBaseContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), Languages.getShopErrorRetry(),
                                    Toast.LENGTH_SHORT).show();
                            ProfileOrderDetailActivity.this.finish();
                        }
                    });
                }

                // The observer removes itself after its first value, so any later value on the
                // same LiveData is ignored.
                orderRequestLivedata.removeObserver(this);
            }
        });
        // The load starts only after the observer is attached, so the result goes to a LiveData
        // that already has its observer.
        CommerceRepository.getInstance().loadOrderDetails(orderRequestLivedata, sectionId, orderId);
    }

    public static void startActivity(Context context, String sectionId, String orderId, boolean isExternalDeepLink) {
        final Intent intent = new Intent(context, ProfileOrderDetailActivity.class);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("orderid", orderId);
        intent.putExtra("isExternalDeepLink", isExternalDeepLink);
        // A non-activity context has no task, so Android needs FLAG_ACTIVITY_NEW_TASK to start the
        // screen from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        // Zero after the decrement marks the app as backgrounded, which stops global tracking;
        // extern tracking for this activity stops in every case.
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking();
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }

    @Override
    public boolean isNavbarCollapsed() {
        // Reports the navbar as collapsed on this screen in every state.
        return true;
    }
}
