/*
 * Exposes the commerce feature to the app through ICommerceModuleInterface. Each bridge creates
 * its own set of sub-module objects once and hands them out through getters. Lifecycle calls
 * (init, reset, cache clear, user-state and connectivity changes) are forwarded to shared
 * singletons such as CommerceRepository, CommerceCacheManager and BagReminderManager.
 * initCommerceModule should run before callers expect repository data, since it creates the
 * repository and starts the preload service. getCommerceBaseInfos only reads what the repository's
 * LiveData holds at that moment.
 */
package com.obvizo.v2.commerce.module;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentExternalAuthorizationActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentLoadingCallbackActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.common.bagreminder.BagReminderManager;
import com.obvizo.v2.commerce.core.data.CommerceFormValidator;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.services.CommerceOnConnectionService;
import com.obvizo.v2.commerce.core.services.CommercePreloadService;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.module.implementations.GBCommerceBagModule;
import com.obvizo.v2.commerce.module.implementations.GBCommerceFragmentFactoryModule;
import com.obvizo.v2.commerce.module.implementations.GBCommerceLinksManager;
import com.obvizo.v2.commerce.module.implementations.GBCommerceUserLoginV2;
import com.obvizo.v2.commerce.module.implementations.GBCommerceUserModule;
import com.obvizo.v2.commerce.module.implementations.GBCommerceUtilsImplementation;
import com.obvizo.v2.commerce.module.implementations.GBCommerceWidgetsModule;
import com.obvizo.v2.core.common.music.GBTransversalPlayerManager;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.IFragmentFactoryModule;
import com.obvizo.v2.modules.IWidgetsFactoryModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceBagModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceLinksManagerModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserLoginV2;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUtils;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceWidgetsModule;

import java.util.Arrays;

public class GBCommerceModuleBridge implements ICommerceModuleInterface {

	private static final String TAG = GBCommerceModuleBridge.class.getSimpleName();

	private final ICommerceBagModule bagModule = new GBCommerceBagModule();

	/**
	 * Declared as the concrete class because the same instance is returned both as
	 * ICommerceWidgetsModule and as IWidgetsFactoryModule by the two widget getters.
	 */
	private final GBCommerceWidgetsModule widgetsModule = new GBCommerceWidgetsModule();

	private final ICommerceUtils commerceUtils = new GBCommerceUtilsImplementation();

	private final IFragmentFactoryModule  fragmentFactory = new GBCommerceFragmentFactoryModule();

	private final ICommerceUserLoginV2 commerceUserLoginV2 = new GBCommerceUserLoginV2();

	private final ICommerceLinksManagerModule commerceLinksManagerModule = new GBCommerceLinksManager();

	private final ICommerceUserModule commerceUserModule = new GBCommerceUserModule();

	@Override
	public void initCommerceModule() {
		// The returned instance is discarded; the call is made only so the repository singleton
		// exists before the preload service starts.
		CommerceRepository.getInstance();
		CommercePreloadService.startService();

		//Updating Transversal player blacklist activities
		GBTransversalPlayerManager.INSTANCE.getBlackListActivities().addAll(Arrays.asList(CommerceCheckoutActivity.class,
				CommerceCheckoutCustomerActivity.class,
				CommercePaymentExternalAuthorizationActivity.class,
				CommercePaymentSuccessActivity.class,
				CommercePaymentLoadingCallbackActivity.class));
	}

	@Override
	public void initBagReminder(Activity context) {
		BagReminderManager.INSTANCE.initializeReminder(context);
	}

	@Override
	public GBCommerceBaseInfos getCommerceBaseInfos() {
		// Reads the current LiveData value without observing it, so this returns null until the
		// repository has posted commerce infos.
		GBCommerceBaseInfos commerceInfos = CommerceRepository.getInstance().getCommerceInfos().getValue();

		return commerceInfos;

	}

	/**
	 * Loads asynchronously and reports through postValue, which may be called from a background
	 * thread. A null response or an unsuccessful one posts null, so observers still get a value
	 * and can tell the load ended without data.
	 */
	public void loadCommerceInfos(String sectionId, final MutableLiveData<GBCommerceBaseInfos> commerceInfosLive) {

		CatalogAPIManager.getCommerceInfos(sectionId, new CommerceAPIManagerListener<GBCommerceBaseInfos>() {
			@Override
			public void onRequestResponse(CommerceAPIResponse<GBCommerceBaseInfos> response) {
				if(response !=null && response.isSuccess()) {
					commerceInfosLive.postValue(response.getDataResponse());
				} else {
					commerceInfosLive.postValue(null);
				}
			}
		});
	}

	@Override
	public ICommerceBagModule getBagModule() {
		return bagModule;
	}

	@Override
	public ICommerceWidgetsModule getCommerceWidgetsModule() {
		return widgetsModule;
	}

	@Override
	public void onUserStateChanged() {
		// The bag is reloaded only when the bag repository already exists and has no pending
		// order. While an order is pending, a login or logout leaves the current bag data
		// untouched.
		if(CommerceRepository.getInstance().getBagRepository() != null && !CommerceRepository.getInstance().getBagRepository().hasPendingOrder()) {
			CommerceRepository.getInstance().loadCommerceBag();
		}
	}

	@Override
	public void resetCommerceModule() {
		// Both the repository data and the form validator's singleton state are cleared, so no
		// field values survive a reset.
		CommerceRepository.getInstance().resetData();
		CommerceFormValidator.INSTANCE.resetData();
	}

	@Override
	public void clearCache() {
		CommerceCacheManager.getInstance().clearCache();
	}

	@Override
	public ICommerceUtils getCommerceUtils() {
		return commerceUtils;
	}

	@Override
	public GBLinkScheme generateCommerceProfileDetailsScheme(GBLinkScheme linkScheme, String sectionId) {
		if(linkScheme != null){
			// Requires at least one extra path parameter; get(0) on an empty list throws. Only the
			// first parameter decides the profile screen.
			ProfileCustomerActivity.ProfileScreenType screenType = ProfileCustomerActivity.ProfileScreenType.getTypeLinkFromUrl(linkScheme.getExtraPathParams().get(0));
			// For UNKNOWN the scheme is returned unchanged. Otherwise the same object is mutated
			// into a custom type link carrying the screen's value.
			if(screenType != ProfileCustomerActivity.ProfileScreenType.UNKNOWN){
				linkScheme.setType(GBLinkScheme.GBLinkType.CUSTOM_TYPELINK);
				linkScheme.setTypeLink(screenType.getValue());
			}
		}

		return linkScheme;
	}

	@Override
	public void loadPaymentServices() {
		CommerceRepository.getInstance().loadPaymentServices();
	}

	@Override
	public void onNetworkConnectivityChanged(boolean isNetworkAvailable) {
		// Only regaining connectivity starts the service, using the application context; losing
		// the network does nothing here.
		if(isNetworkAvailable) {
			GBApplication.getAppContext().startService(new Intent(GBApplication.getAppContext(), CommerceOnConnectionService.class));
		}
	}

	@Override
	public IFragmentFactoryModule getFragmentFactory() {
		return fragmentFactory;
	}

	@Override
	public ICommerceUserLoginV2 getCommerceUserLoginV2() {
		return commerceUserLoginV2;
	}

	@Override
	public ICommerceLinksManagerModule getCommerceLinksManager() {
		return commerceLinksManagerModule;
	}

	@Override
	public IWidgetsFactoryModule getWidgetsFactoryModule() {
		return widgetsModule;
	}
	@Override
	public GBApiUserManager generateAPIUserManager(){
		// Unlike the other getters, this creates a new manager on every call.
		return new GBApiCommerceUserManager();
	}

	@Override
	public ICommerceUserModule getCommerceUserModule() {
		return commerceUserModule;
	}
}
