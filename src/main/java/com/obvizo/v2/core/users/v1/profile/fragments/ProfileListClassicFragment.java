package com.obvizo.v2.core.users.v1.profile.fragments;

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;

/**
 * The profile screen of the app's own (non-shop) user module. The shop's profile hub,
 * ProfileListCustomerFragment, stands in its place; the shop only names this class (for its log
 * tag).
 */
public class ProfileListClassicFragment extends SimpleNavbarFragment {
}
