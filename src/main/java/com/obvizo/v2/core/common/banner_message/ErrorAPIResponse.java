/*
 * Turns an error object from an API response into public fields and then into display text. The
 * JSON constructor chooses between a plain description, when error_language_var is non-empty, and
 * a nested description object, and it also reads a numeric code and a list of ids.
 * getLanguageString picks a localized string by code and language variable, or falls back to the
 * message of the extended description.
 */
package com.obvizo.v2.core.common.banner_message;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorAPIResponse {
    public String errorLanguageVar;
    public String errorDescription;
    public ErrorDescriptionExtended errorDescriptionExtended;
    public int errorCode;
    public List<String> errorIds;

    /**
     * errorIds stays null here, while the JSON constructor always creates a list.
     */
    public ErrorAPIResponse() {
        this.errorDescription = "";
        this.errorLanguageVar = null;
        this.errorCode = -1;
    }

    public ErrorAPIResponse(JSONObject errorJson) {
        // With null input every field keeps the Java default: null strings, a null list and code 0
        // rather than -1.
        if (errorJson == null) return;

        errorLanguageVar = errorJson.optString("error_language_var");
        if (Utils.isStringNonNull(errorLanguageVar)) {
            errorDescription = errorJson.optString("error_description");
        } else {
            JSONObject errorJSONObj = errorJson.optJSONObject("error_description");
            if (errorJSONObj != null) errorDescriptionExtended = new ErrorDescriptionExtended(errorJSONObj);
        }
        errorCode = -1;
        String attErrorCode = errorJson.optString("error_code");
        if (Utils.isStringNonNull(attErrorCode)) {
            // Integer.valueOf throws NumberFormatException on text that is not an integer, e.g.
            // "E12", and nothing here catches it.
            errorCode = Integer.valueOf(attErrorCode);
        }

        JSONArray attErrorIds = errorJson.optJSONArray("error_ids");
        errorIds = new ArrayList<>();
        if (attErrorIds != null && attErrorIds.length() > 0) {
            for (int i = 0; i < attErrorIds.length(); i++) {
                // optString returns the text form of non-string entries, e.g. the number 42
                // becomes "42".
                String errorId = attErrorIds.optString(i);
                errorIds.add(errorId);
            }
        }
    }

    public String getLanguageString() {
        String errorLanguage = null;
        if (Utils.isStringNonNull(errorLanguageVar)) {
            // Error codes below 2000 always use the generic shop error string for that code
            if (errorCode < 2000) {
                // A missing code stays -1, which is below 2000, so it also lands here and looks up
                // the generic string for "-1".
                errorLanguage = Languages.getShopErrorGeneric(String.valueOf(errorCode));
            } else {
                errorLanguage = Languages.getLanguageString(errorLanguageVar);
                //If we didn't find a language string for this error we revert back to the generic element (using nested hardcoded errorCode)
                if (!Utils.isStringValid(errorLanguage)) {
                    errorLanguage = Languages.getShopErrorGeneric(String.valueOf(errorCode));
                }
            }
        } else {
            // Without a language variable the text comes only from the extended description, so
            // the result is null when neither was sent.
            if (errorDescriptionExtended != null) errorLanguage = errorDescriptionExtended.getErrorMessage();
        }

        return errorLanguage;
    }
}
