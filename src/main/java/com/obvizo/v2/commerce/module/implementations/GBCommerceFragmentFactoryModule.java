/*
 * Maps a section's module type to the fragment that displays it. buildFragment looks up the
 * section's service in Settings and, for catalog, search and collections sections, the section's
 * design template in DesignSettings. It then delegates to one private static creator per module
 * type. Each creator switches on a template or service value and falls back to a default fragment,
 * so a handled module type always yields a fragment. Module types that are not handled return
 * null.
 */
package com.obvizo.v2.commerce.module.implementations;

import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment;
import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListCardFragment;
import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListGrenadineClassicFragment;
import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListGridFragment;
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListClassicFragment;
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListVisualFragment;
import com.obvizo.v2.commerce.core.policy.fragments.PrivacyPolicyFragment;
import com.obvizo.v2.commerce.core.policy.fragments.RefundPolicyFragment;
import com.obvizo.v2.commerce.core.policy.fragments.TermsOfServiceFragment;
import com.obvizo.v2.commerce.core.search.fragments.CommerceSearchSectionFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileListCustomerFragment;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.IFragmentFactoryModule;

public class GBCommerceFragmentFactoryModule implements IFragmentFactoryModule {

	@Override
	public SimpleNavbarFragment buildFragment(SettingsConstants.ModuleType moduleType, String sectionId, SettingsConstants.TemplateType sectionTemplateType, int sectionPosition) {
        SimpleNavbarFragment fragment = null;
        // The service is looked up for every module type, but only the COMMERCE_TOS branch uses
        // it.
        SettingsConstants.Service gbsettingsSectionsService = Settings.getGbsettingsSectionsService(sectionId);

		switch (moduleType) {

			case PROFILE_COMMERCE:
				// Profile and bag sections use the template type passed in by the caller. The
				// catalog, search and collections branches ignore that parameter and read the
				// design template from DesignSettings with a design type specific to each section
				// kind.
				fragment = createProfileCommerceFragment(sectionId, sectionTemplateType);
				break;

			case COMMERCE:
				fragment = createCommerceFragment(sectionId, DesignSettings.getGbsettingsSectionsDesignTemplate(sectionId, DesignSettings.DesignType.COMMERCE));
				break;

			case COMMERCE_TOS:
				fragment = createCommerceTOSFragment(sectionId, gbsettingsSectionsService);
				break;

			case COMMERCE_BAG:
				fragment = createCommerceBagFragment(sectionId, sectionTemplateType);
				break;
			case COMMERCE_SEARCH:
				fragment = createCommerceSearchFragment(sectionId, sectionPosition, DesignSettings.getGbsettingsSectionsDesignTemplate(sectionId, DesignSettings.DesignType.COMMERCE_SEARCH));
				break;

			case COMMERCE_COLLECTIONS:
				fragment = createCommerceCollectionsFragment(sectionId, DesignSettings.getGbsettingsSectionsDesignTemplate(sectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST));
				break;

			default:
				// Any other module type leaves fragment null, so callers must handle a null
				// result.
				break;
		}

		return fragment;
	}

	private static SimpleNavbarFragment createCommerceFragment(String sectionId, SettingsConstants.TemplateType templateType) {
		SimpleNavbarFragment fragment = null;

		// Switching on an enum dereferences it, so a null template type throws
		// NullPointerException here, as in the other creators.
		switch (templateType) {
			case CATALOG_LIST_GRID:
				fragment = CatalogListGridFragment.newInstance(sectionId);
				break;
			case CATALOG_LIST_GRENADINE_CLASSIC:
				fragment = CatalogListGrenadineClassicFragment.Companion.newInstance(sectionId);
				break;
			// Any template other than the grid or classic variants, including ones added later,
			// falls back to the card list.
			default:
				fragment = CatalogListCardFragment.newInstance(sectionId);
				break;
		}
		return fragment;
	}

	private static SimpleNavbarFragment createCommerceCollectionsFragment(String sectionId, SettingsConstants.TemplateType templateType) {
		SimpleNavbarFragment fragment = null;

		switch (templateType) {
			case COMMERCE_COLLECTIONS_VISUAL:
				fragment = CollectionListVisualFragment.newInstance(sectionId, -1);
				break;
			default:
				fragment = CollectionListClassicFragment.newInstance(sectionId, -1);
				break;
		}
		return fragment;
	}

	private static SimpleNavbarFragment createCommerceBagFragment(String sectionId, SettingsConstants.TemplateType templateType) {

		SimpleNavbarFragment fragment = null;

		// Only the default branch exists, so every template type yields the bag list fragment.
		switch (templateType) {
			// TODO: add multiple templates
			default:
				fragment = CommerceBagListFragment.newInstance(sectionId);
				break;
		}

		return fragment;
	}

	private static SimpleNavbarFragment createCommerceTOSFragment(String sectionId, SettingsConstants.Service templateService) {

		SimpleNavbarFragment fragment = null;

		switch (templateService) {
			case TOS_TOS:
				fragment = TermsOfServiceFragment.newInstance(sectionId);
				break;
			case TOS_PRIVACY:
				fragment = PrivacyPolicyFragment.newInstance(sectionId);
				break;
            case TOS_REFUND:
                fragment = RefundPolicyFragment.newInstance(sectionId);
                break;
			// A service value other than the three policy services falls through to the bag list
			// fragment.
			default:
				fragment = CommerceBagListFragment.newInstance(sectionId);
				break;
		}

		return fragment;
	}

	private static SimpleNavbarFragment createCommerceSearchFragment(String sectionid, int sectionPosition, SettingsConstants.TemplateType sectionTemplateType) {
		CommerceSearchSectionFragment fragment = null;

		// Only the default branch exists; the section position is forwarded unchanged to the
		// search fragment.
		switch (sectionTemplateType) {
			default:
				fragment = CommerceSearchSectionFragment.newInstance(sectionid, sectionPosition);
				break;
		}

		return fragment;
	}

	private static SimpleNavbarFragment createProfileCommerceFragment(String sectionid, SettingsConstants.TemplateType sectionTemplateType) {
		ProfileListCustomerFragment fragment = null;

		// Every template type gets the customer profile list fragment; the switch still requires a
		// non-null template.
		switch (sectionTemplateType) {
			default:
				fragment = ProfileListCustomerFragment.newInstance(sectionid);
				break;
		}

		return fragment;
	}
}
