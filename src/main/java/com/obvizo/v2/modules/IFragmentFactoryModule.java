package com.obvizo.v2.modules;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.data.SettingsConstants;

/**
 * Builds the fragment of a section of a module; null when the module has no screen for that type.
 */
public interface IFragmentFactoryModule {
    /**
     * Callers must handle a null result, because the module builds screens only for its own types.
     */
    Fragment buildFragment(SettingsConstants.ModuleType moduleType, String sectionId, SettingsConstants.TemplateType templateType, int sectionPosition);
}
