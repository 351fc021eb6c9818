/*
 * Adapts a store Response.Product to MarketProduct. The constructor fills the market fields, and
 * toJSONObject and toString expose the raw product.
 */
package com.galvivo.iapv4.market.onestorev4

import com.galvivo.iapv4.MarketProduct
import com.skplanet.dodo.pdu.Response

import org.json.JSONObject

internal class OneStoreV4Product(val product: Response.Product) : MarketProduct() {
    init {
        setMarketPid(product.id)
        // The currency is fixed to KRW for every product.
        setMarketCurrency("KRW")
        setMarketPrice(product.price.toDouble())
        setMarketTitle(product.name)
        // No separate description is used; the name fills this field.
        setMarketDescription(product.name)
    }

    override fun toJSONObject(): JSONObject {
        val json: JSONObject = JSONObject()
        json.put("id", product.id)
        json.put("name", product.name)
        json.put("type", product.type)
        json.put("kind", product.kind)
        // A null price is written as 0.
        json.put("price", (product.price ?: 0))
        return json
    }

    override fun toString(): String {
        return "OneStoreProduct Info : \n" + product
    }
}
