/*
 * Wraps a store purchase Response as an ONESTORE IAPV4Receipt. The constructor copies the header
 * and result fields into properties and builds a OneStoreV4Product from the first listed product.
 * The overridden properties are then initialized in declaration order from those fields. The
 * receipt string is rebuilt as nested JSON, and toJSON appends the same fields to the superclass
 * JSON.
 */
package com.galvivo.iapv4.market.onestorev4

import com.galvivo.IAPV4
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.skplanet.dodo.pdu.Response

import org.json.JSONObject

/**
 * isRestore is true unless the caller passes false.
 */
internal class OneStoreV4Receipt(
    product: IAPV4.IAPV4Product, iapPayload: String?, val purchaseVid: String?,
    val response: Response,
    override val isRestore: Boolean = true,
) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.ONESTORE, product, 4) {
    override var iapPayload: String? = iapPayload
        protected set

    var txid: String = response.result.txid
    var api_version: String? = response.api_version
    var identifier: String? = response.identifier
    var method: String? = response.method
    var code: String? = response.result.code
    var message: String? = response.result.message
    var receipt: String? = response.result.receipt
    var count: Int? = response.result.count

    var oneStoreProduct: OneStoreV4Product? = null

    init {
        // Only element 0 is read, so an empty product list makes construction throw here. This
        // block must stay above hiveiapReceipt, which reads oneStoreProduct.
        val firstProduct: Response.Product = response.result.product[0] as Response.Product
        oneStoreProduct = OneStoreV4Product(firstProduct)
    }

    /**
     * Builds api_version, identifier and method at the top level, with the result fields and the
     * product object nested under result. Any exception yields an empty string.
     */
    override val hiveiapReceipt: String = kotlin.runCatching {
        val json = JSONObject()
        put(json, HiveKeys.KEY_api_version, api_version)
        put(json, HiveKeys.KEY_identifier, identifier)
        put(json, HiveKeys.KEY_method, method)
        val result = JSONObject()
        put(result, HiveKeys.KEY_code, code)
        put(result, HiveKeys.KEY_message, message)
        put(result, HiveKeys.KEY_txid, txid)
        put(result, HiveKeys.KEY_receipt, receipt)
        put(result, HiveKeys.KEY_count, count)
        put(result, HiveKeys.KEY_product, oneStoreProduct?.toJSONObject())
        put(json, HiveKeys.KEY_result, result)
        json.toString()
    } .getOrDefault("")

    /**
     * Taken from the response, so later changes to txid do not alter it.
     */
    override val uniqueId: String = response.result.txid

    /**
     * Holds only purchase_vid, and falls back to an empty object on failure.
     */
    override val purchaseLog: JSONObject = kotlin.runCatching {
        JSONObject().apply {
            put(this, HiveKeys.KEY_purchase_vid, purchaseVid)
        }
    } .getOrDefault(JSONObject())

    /**
     * Computed once at construction, after all the properties above it are set.
     */
    override var bypassInfo: String = setBypassInfo()
        protected set

    override fun toString(): String {
        return StringBuilder(super.toString())
            .append("\n    txid: $txid")
            .append("\n")
            .append("\n    api_version: $api_version")
            .append("\n    identifier: $identifier")
            .append("\n")
            .append("\n    method: $method")
            .append("\n    code: $code")
            .append("\n    message: $message")
            .append("\n    receipt: $receipt")
            .append("\n    count: $count")
            .append("\n")
            .append("\n    oneStoreProduct: $oneStoreProduct")
            .append("\n")
            .toString()
    }

    override fun toJSON(): JSONObject {
        return super.toJSON().apply {
            put(this, HiveKeys.KEY_txid, txid)
            put(this, HiveKeys.KEY_api_version, api_version)
            put(this, HiveKeys.KEY_identifier, identifier)
            put(this, HiveKeys.KEY_method, method)
            put(this, HiveKeys.KEY_code, code)
            put(this, HiveKeys.KEY_message, message)
            put(this, HiveKeys.KEY_receipt, receipt)
            put(this, HiveKeys.KEY_count, count)
            // The product is stored as a JSON string, not an object, and as an empty string when
            // it is absent.
            put(this, HiveKeys.KEY_oneStoreProduct, oneStoreProduct?.toJSONObject()?.toString() ?: "")
        }
    }
}
