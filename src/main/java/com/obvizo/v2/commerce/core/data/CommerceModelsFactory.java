package com.obvizo.v2.commerce.core.data;

import com.obvizo.v2.commerce.core.data.requests.data.Reward;
import com.obvizo.v2.commerce.core.data.requests.data.RewardKt;
import com.obvizo.v2.core.common.utils.GBLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns response JSON into commerce models: each model is built by its constructor taking a
 * JSONObject; a reward is built by rewardFromJson.
 */
public class CommerceModelsFactory {

    private static final String TAG = "CommerceModelsFactory";

    /**
     * @return the model, or null when json is null or the class cannot be built from JSON
     */
    public static Object jsonToObject(JSONObject json, Class cls) {
        if (json == null || cls == null) return null;
        if (cls == Reward.class) {
            return RewardKt.rewardFromJson(json);
        }
        try {
            // Only a public constructor taking exactly a JSONObject is found; any other class logs
            // and gives null.
            Constructor constructor = cls.getConstructor(JSONObject.class);
            return constructor.newInstance(json);
        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to build " + cls.getSimpleName() + " from json", e);
            return null;
        }
    }

    /**
     * Elements that are not objects or cannot be built are left out.
     */
    public static List jsonToListObject(JSONArray jsonArray, Class cls) {
        List list = new ArrayList();
        // The result is never null: a null array gives an empty list.
        if (jsonArray == null) return list;
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject gives null for an element that is not an object, so that element is
            // dropped like a failed build.
            Object item = jsonToObject(jsonArray.optJSONObject(i), cls);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }
}
