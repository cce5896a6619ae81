// Stand-in for the anjlab in-app billing library (com.anjlab.android.iab.v3.PurchaseData).
// Plain fields of a purchase; the stand-in bills nothing.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {

    public String orderId;
    public String productId;
    public Date purchaseTime;
    public String purchaseToken;
    public boolean autoRenewing;
}
