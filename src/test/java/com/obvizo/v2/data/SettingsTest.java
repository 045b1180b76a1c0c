/*
 * Checks that the settings file in the assets is read correctly through Settings, DesignSettings
 * and Languages. It covers app-wide values, sections found by id, type, service and collection,
 * each section's design template and fonts, and the app's English words. The last test calls every
 * public method of Languages that takes no arguments by reflection, so a word missing from the
 * file makes it fail.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.Service;
import com.obvizo.v2.data.SettingsConstants.TemplateType;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings file of the assets is read through Settings, DesignSettings and Languages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void readsTheAppWideValues() {
        assertEquals("1001", Settings.getWebzineid());
        assertTrue(Settings.getBaseUrl().startsWith("https://app.example"));
        // The colour in the file is compared as an Android colour int, equal to Color.WHITE.
        assertEquals(Color.WHITE, Settings.getGbsettingsBackgroundcolor());
        assertFalse(Settings.getGbsettingsIsrtl());
    }

    @Test
    public void findsTheSectionsByIdAndType() {
        assertEquals(ModuleType.COMMERCE_BAG, Settings.getGbsettingsSectionsType("8"));
        // Lookups work both ways: section 8 has the COMMERCE_BAG type, and that type leads back to
        // section 8.
        assertEquals("8", Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG));
        assertEquals("9", Settings.getProfileSectionId());
        assertEquals(Service.TOS_REFUND, Settings.getGbsettingsSectionsService("12"));
        // The commerce key col-home leads back to section 3.
        assertEquals("3", Settings.getCommerceSectionId("col-home"));
        assertEquals(3, Settings.getGbsettingsSectionsTargets("5").size());
        // Read straight from section 3's design object, the template is the same CATALOG_LIST_GRID
        // that DesignSettings gives for section 3 below.
        assertEquals(TemplateType.CATALOG_LIST_GRID, Settings.getTemplateType(Settings.getObject(Settings.getGbsettingsSections("3"), "design"), "template"));
        // Section 2's commerce source appends its collection as a query after the given base URL,
        // here after "/items/".
        assertTrue(Settings.getGbsettingsSectionsCommercesource("2").getRequestStringWithBaseUrl("https://commerce.api.example/items/")
                .endsWith("/items/?collection=col-clothing"));
    }

    @Test
    public void givesTheDesignsOfTheSections() {
        assertEquals(TemplateType.CATALOG_LIST_GRID, DesignSettings.getGbsettingsSectionsDesignTemplate("3", DesignSettings.DesignType.COMMERCE));
        assertEquals(TemplateType.CATALOG_LIST_GRENADINE_CLASSIC, DesignSettings.getGbsettingsSectionsDesignTemplate("4", DesignSettings.DesignType.COMMERCE));
        assertEquals(TemplateType.COMMERCE_COLLECTIONS_VISUAL, DesignSettings.getGbsettingsSectionsDesignTemplate("5", DesignSettings.DesignType.COMMERCE_COLLECTIONLIST));
        assertEquals(TemplateType.COMMERCE_COLLECTIONS_CLASSIC, DesignSettings.getGbsettingsSectionsDesignTemplate("6", DesignSettings.DesignType.COMMERCE_COLLECTIONLIST));
        assertEquals(TemplateType.COMMERCE_BAG, DesignSettings.getGbsettingsSectionsDesignTemplate("8", DesignSettings.DesignType.COMMERCE_BAG));
        // The title font of section 2's product details design has size 20.
        assertEquals(20, DesignSettings.getGbsettingsSectionsDesignTitlefont("2", DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS).getSize());
    }

    @Test
    public void givesTheAppsWordsInEnglish() {
        assertEquals("Log in", Languages.getShopConnect());
        // Words that take arguments place them in the text: "shirt" goes inside the quotes, and 8
        // goes into the length message.
        assertEquals("No results for \"shirt\"", Languages.getSearchNoResults("shirt"));
        assertEquals("Your password must have at least 8 characters", Languages.getPasswordLengthError(8));
        assertEquals("Taxes", Languages.getLanguageByKey("commerce_checkout_order_taxes_excluded", "x"));
        // Each public method without parameters is called with no instance, as a static word
        // getter. One that returns null or only blanks fails under its own name.
        for (Method method : Languages.class.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && method.getParameterCount() == 0) {
                try {
                    String word = (String) method.invoke(null);
                    assertTrue(method.getName() + " has no word", word != null && !word.trim().isEmpty());
                } catch (ReflectiveOperationException e) {
                    // A getter that throws reaches this catch wrapped by reflection and is
                    // reported under its name, with the cause kept.
                    throw new AssertionError(method.getName(), e);
                }
            }
        }
    }
}
