package com.belsarex.tv.billing

import android.app.Activity

/**
 * Play Billing bridge. Every operation is a no-op in this build.
 */
class PlayBillingManager(
    private val activity: Activity,
    private val onEvent: (String, String, String) -> Unit,
) {
    /**
     * Every method body is empty, so calls in any order, or repeated calls, have no effect.
     */
    fun start() {}

    /**
     * Register subscription and in-app product lists. No-op.
     */
    fun registerAndQueryCatalog(subsCsv: String, inAppCsv: String = "") {}

    fun queryProducts(productIds: List<String>) {}

    fun queryActivePurchases() {}

    /** Purchase launch. No-op. */
    fun launchPurchase(
        productId: String, basePlanId: String, productType: String,
        tenantId: String, addonKey: String = "", offerId: String = "",
    ) {}

    /**
     * Same as launchPurchase but with no productType or offerId.
     */
    fun launchSubscription(productId: String, basePlanId: String, tenantId: String,
                           addonKey: String = "") {}

    fun consumePurchase(purchaseToken: String) {}

    /**
     * Local entitlement set as a JSON object `{ "keys": [...], "items": [...] }`.
     * Always empty in this build.
     */
    fun activeEntitlementsJson(): String =
        org.json.JSONObject().put("keys", org.json.JSONArray()).put("items", org.json.JSONArray()).toString()

    fun release() {}
}
