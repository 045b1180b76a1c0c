/*
 * Holds the outcome of one commerce API call: a success flag, the raw JSON, either a single model
 * or a list of models with the next-page URL, and an error object parsed from the JSON. The
 * handleAPIResponse overloads read the body of a plain HttpResult or an authenticated
 * HttpResultAuth. On a 2XX reply they map the JSON through CommerceModelsFactory into the given
 * model class; otherwise they keep only the JSON and mark failure. Each overload fills and returns
 * the same instance, so callers create an instance or subclass and read its getters afterwards.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.commerce.core.data.CommerceModelsFactory;
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Maps the standard Webzine API response
 */
public class CommerceAPIResponse <T extends AbsCommerceBaseModel>{


    private static final String TAG = CommerceAPIResponse.class.getSimpleName();

    private boolean isSuccess = false;
    private List<T> listDataResponse;
    private T dataResponse = null;
    private JSONObject jsonResponse;
    private ErrorAPIResponse errorResponse;
    private String nextPage;
    /**
     * Defaults to false; only callers change it, through setCache or the public field.
     */
    public boolean isCache = false;

    public T getDataResponse() {
        return this.dataResponse;
    }

    public void setDataResponse(T dataResponse) {
        this.dataResponse = dataResponse;
    }

    public List<T> getListDataResponse() {
        // Lazily creates an empty list so callers never receive null, even for single-object
        // responses.
        if(listDataResponse == null) listDataResponse = new ArrayList<T>();
        return listDataResponse;
    }

    public void setListDataResponse(List<T> listDataResponse) {
        this.listDataResponse = listDataResponse;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setDefaultErrorResponse() {
        setErrorResponse(new ErrorAPIResponse());
    }

    public CommerceAPIResponse<T> setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }


    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public void setErrorResponse(ErrorAPIResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

    public ErrorAPIResponse getErrorResponse() {
        return errorResponse;
    }

    public boolean hasErrorData() {
        // An error counts only when errorCode is above zero. setJsonResponse creates an
        // ErrorAPIResponse even for successful replies, so a non-null errorResponse alone does not
        // mean failure.
        return (errorResponse!= null && errorResponse.errorCode > 0);
    }

    /**
     * Sets jsonResponse and parse and sets errorResponse from jsonResponse
     * @param jsonobbject
     */
    public void setJsonResponse(JSONObject jsonobbject) {
        this.jsonResponse = jsonobbject;
        // Replaces any error set earlier, such as the default one, with one parsed from this JSON.
        setErrorResponse(new ErrorAPIResponse(jsonobbject));
    }

    public JSONObject getJsonResponse() {
        return this.jsonResponse;
    }

    public CommerceAPIResponse<T> handleAPIResponse(HttpResult result, Class cls, boolean isList) {
        try {

            // The stream is read before the status check so that error bodies are available too; a
            // read failure lands in the outer catch and marks failure.
            String jsonString = Utils.getTextFromStream(result.getDownloadStream());

            if (!result.is2XX()) {
                try {
                    JSONObject jsonObject = null;
                    try
                    {
                        jsonObject = new JSONObject(jsonString);
                    }
                    catch (Exception e)
                    {
                        jsonObject = new JSONObject("{\"stat\" : \"ko\", \"body\" : " + "+ \""+jsonString+"\"}");
                        // The default error is set first; setJsonResponse below then replaces it
                        // with one built from the fallback JSON. If the fallback itself fails to
                        // build, the enclosing catch sets the default error instead.
                        setDefaultErrorResponse();
                    }
                    GBLog.d(TAG, jsonObject.toString());
                    setSuccess(false);
                    setJsonResponse(jsonObject);
                }
                catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                    setDefaultErrorResponse();
                    setSuccess(false);
                }

            }
            else {

                try {
                    JSONObject jsonObject = null;
                    try
                    {
                        jsonObject = new JSONObject(jsonString);
                    }
                    catch (Exception e)
                    {
                        jsonObject = new JSONObject("{\"stat\" : \"ko\", \"body\" : " + "+ \""+jsonString+"\"}");
                    }
                    GBLog.d(TAG, jsonObject.toString());
                    // Failures while mapping models are caught just below and turn the reply into
                    // a failure despite the 2XX status.
                    readJSONData(jsonObject, isList, cls);

                    setSuccess(true);
                }
                catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                    setSuccess(false);
                }
            }
        }
        catch (Exception ex) {
            GBLog.e(TAG, "Error while doInternCreate ", ex);
            setSuccess(false);
        }

        return this;
    }



    public CommerceAPIResponse<T> handleAPIResponse(HttpResultAuth result, Class cls, boolean isList) {

        try {

            // The body is already JSON here and is turned back into text; a null body throws and
            // is caught by the outer handler as a failure.
            String jsonString = result.getJsonBody().toString();

            if (!result.is2XX()) {
                try {
                    JSONObject jsonObject = null;
                    try
                    {
                        jsonObject = new JSONObject(jsonString);
                    }
                    catch (Exception e)
                    {
                        jsonObject = new JSONObject("{\"stat\" : \"ko\", \"body\" : " + "+ "+jsonString+"}");
                    }
                    GBLog.d(TAG, jsonObject.toString());
                    setSuccess(false);
                    // Unlike the HttpResult overload, no default error is set when parsing fails;
                    // the error object comes only from setJsonResponse.
                    setJsonResponse(jsonObject);
                }
                catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                    setSuccess(false);
                }

            }
            else {

                try {
                    JSONObject jsonObject = null;
                    try
                    {
                        jsonObject = new JSONObject(jsonString);
                    }
                    catch (Exception e)
                    {
                        jsonObject = new JSONObject("{\"stat\" : \"ko\", \"body\" : " + "+ "+jsonString+"}");
                    }
                    GBLog.d(TAG, jsonObject.toString());
                    readJSONData(jsonObject, isList, cls);

                    setSuccess(true);
                }
                catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                    setSuccess(false);
                }
            }
        }
        catch (Exception ex) {
            GBLog.e(TAG, "Error while doInternCreate ", ex);
            setSuccess(false);
        }

        return this;
    }

    protected void readJSONData(JSONObject jsonObject, boolean isList, Class cls) {
        // Storing the JSON also refreshes errorResponse, so successful replies carry an error
        // object parsed from their own body.
        this.setJsonResponse(jsonObject);
        if(isList)
        {
            // List replies read the "results" array and the "next" URL, which is null when absent;
            // single replies map the whole object.
            setListDataResponse(CommerceModelsFactory.jsonToListObject(jsonObject.optJSONArray("results"),cls));
            setNextPage(jsonObject.optString("next", null));
        }
        else
        {
            // Unchecked cast: cls must be T's class or a subtype, otherwise a ClassCastException
            // appears only where the value is later used as T.
            setDataResponse((T) CommerceModelsFactory.jsonToObject(jsonObject, cls));
        }
    }


    /**
     * Static helpers forward to the instance overloads and keep the generic type of the response
     * passed in.
     */
    public static <U extends AbsCommerceBaseModel> CommerceAPIResponse<U> handleAPIResponse(HttpResult result, Class cls, boolean isList, CommerceAPIResponse<U> apiResponse) {
        return apiResponse.handleAPIResponse(result, cls, isList);
    }

    public static <U extends AbsCommerceBaseModel> CommerceAPIResponse<U> handleAPIResponse(HttpResultAuth result, Class cls, boolean isList, CommerceAPIResponse<U> apiResponse) {
        return apiResponse.handleAPIResponse(result, cls, isList);
    }
}
