// Stand-in for the anjlab in-app billing library (com.anjlab.android.iab.v3.PurchaseInfo).
// It only reads the JSON of a purchase; the stand-in bills nothing.
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PurchaseInfo {

    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature) {
        this.signature = signature;
        this.purchaseData = parse(responseData);
    }

    // A missing key gives null, 0 (the epoch) or false; a JSON error gives empty data.
    private static PurchaseData parse(String json) {
        PurchaseData data = new PurchaseData();
        data.purchaseTime = new Date(0L);
        if (json == null) {
            return data;
        }
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            return data;
        }
        data.orderId = object.optString("orderId", null);
        data.productId = object.optString("productId", null);
        data.purchaseTime = new Date(object.optLong("purchaseTime", 0L));
        data.purchaseToken = object.optString("purchaseToken", null);
        data.autoRenewing = object.optBoolean("autoRenewing", false);
        return data;
    }
}
