/*
 * Connects the shared in-app purchase flow to the ONE store payment plugin. marketConnect asks the
 * plugin for the configured app's product info, caches the converted products and marks the market
 * initialized, and getProductInfo, purchase and restore read that cache. A purchase sends a
 * payment request and stores a successful raw receipt as a transaction, then reports through
 * finishPurchaseTransaction; transactionFinish later removes that transaction and reports its
 * receipt. The isPurchasing flag is shared by purchase, restore and the finish paths, and it
 * rejects a new purchase or restore while one is open. onDestroy drops the plugin and resets the
 * flags.
 */
package com.galvivo.iapv4.market.onestorev4

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.skplanet.dodo.IapPlugin
import com.skplanet.dodo.IapResponse
import com.skplanet.dodo.ProcessType
import com.skplanet.dodo.helper.ConverterFactory
import com.skplanet.dodo.helper.PaymentParams
import java.util.concurrent.ConcurrentHashMap

/**
 * A single shared instance, so the product cache, plugin and purchase flag are shared process-wide
 * by every caller.
 */
object OneStoreV4 : BaseMarketAPI() {
    /**
     * Set when a payment request is about to be sent or when restore finds a stored ONE store
     * transaction. It is cleared by finishPurchaseTransaction, transactionFinish, both restore
     * finish branches and onDestroy. While it is true, purchase and restore answer
     * IAPV4InProgressPurchasing without starting.
     */
    private var isPurchasing: Boolean = false

    /**
     * Built on first use with the context available at that moment, and dropped by onDestroy, so
     * the first use after the activity is recreated builds it again. TEST and SANDBOX zones use
     * the "development" environment and every other zone uses "release".
     */
    private var builtIapPlugin: IapPlugin? = null
    private val oneStoreIapPlugin: IapPlugin
        /**
         * Synchronized so concurrent readers get one plugin; the run block executes only while
         * builtIapPlugin is null, and the trailing also stores what it built.
         */
        @Synchronized get() = builtIapPlugin ?: run {
            // Prefers the most recent activity once HiveActivity reports it initialized, otherwise
            // falls back to the context kept from core initialization.
            val context = if (HiveActivity.isActivityInitialized()) {
                HiveActivity.getRecentActivity() as Context
            } else {
                HiveCoreInitializer.getInitContext()
            }
            val sdkEnv = when (Configuration.getZone()) {
                HiveZoneType.TEST, HiveZoneType.SANDBOX -> "development"
                else -> "release"
            }
            IapPlugin.getPlugin(context, sdkEnv)
        }.also { builtIapPlugin = it }

    /**
     * Products keyed by marketPid, filled only by a successful marketConnect. A later connect
     * overwrites entries with the same pid but never removes old ones. ConcurrentHashMap lets the
     * plugin callback fill it while other threads copy its values.
     */
    internal val oneStoreProducts = ConcurrentHashMap<String, OneStoreV4Product>()

    init {
        LoggerImpl.d("[HiveIAP] create OneStoreApi4")
    }

    /**
     * Exits the plugin only when the market was initialized, and swallows any error so the state
     * reset below still runs.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 destroy")
        if (isInitialized()) {
            try {
                oneStoreIapPlugin.exit()
            } catch (e: Throwable) {
                // a failing plugin exit is ignored
            }
        }
        // Clearing the cached plugin makes the next access rebuild it with whatever context is
        // current then.
        builtIapPlugin = null
        setInitialized(false)
        isPurchasing = false
        super.onDestroy(activity)
    }

    /**
     * Failures found before the request reach the listener directly on the calling thread. Plugin
     * responses, plugin errors and a blank request id are posted to the main looper instead.
     */
    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 marketConnect")

        // Whatever the outcome, the listener receives a list naming ONE store as the only market.
        val marketList = ArrayList<IAPV4.IAPV4Type>().apply {
            add(IAPV4.IAPV4Type.ONESTORE)
        }

        // Probes for the plugin class by name, so a build without the library reports
        // CommonLibraryMissing (-13) instead of failing when the plugin is first built below.
        val isClassExist = try {
            Class.forName("com.skplanet.dodo.IapPlugin")
            true
        } catch (e: Throwable) {
            false
        }
        if (!isClassExist) {
            LoggerImpl.e("[HiveIAP] OneStoreApi4 library not exist.")
            setInitialized(false)
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    -13, ResultAPI.Code.CommonLibraryMissing, "[HiveIAP] OneStoreApi4 library not exist."
                ), marketList
            )
            return
        }

        // Requires market settings with at least one pid; an empty list fails with
        // IAPV4FailMarketConnect before any plugin request is made.
        if (!isMarketValueInitialized() || getMarket().getMarketPidList().isEmpty()) {
            LoggerImpl.e("[HiveIAP] OneStoreApi4 market data is nothing.")
            setInitialized(false)
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    -5, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] OneStoreApi4 market data is nothing."
                ), marketList
            )
            return
        }

        for (pid in getMarket().getMarketPidList()) {
            LoggerImpl.i("[HiveIAP] OneStoreApi4 pid : $pid")
        }

        val requestCallback = object : IapPlugin.RequestCallback {
            override fun onResponse(response: IapResponse?) {
                LoggerImpl.i("[HiveIAP] OneStoreApi4 requestCommand - request_product_info : onResponse()")

                val resultAPI =
                    if (response == null || response.getContentLength() == 0L) {
                        LoggerImpl.w("[HiveIAP] OneStoreApi4 onResponse() response data is null.")
                        ResultAPI(
                            -5, ResultAPI.Code.IAPV4OneStoreNetworkError, "[HiveIAP] OneStoreApi4 onResponse() response data is null."
                        )
                    } else {
                        // Parses the JSON body with the plugin's converter; a null parse result
                        // maps to IAPV4OneStoreInvalidResponseData.
                        val responseData = ConverterFactory.getConverter().fromJson(response.getContentToString())
                        if (responseData == null) {
                            LoggerImpl.w("[HiveIAP] OneStoreApi4 response is null.")
                            ResultAPI(
                                -5, ResultAPI.Code.IAPV4OneStoreInvalidResponseData, "[HiveIAP] OneStoreApi4 response is null."
                            )
                        } else {
                            val msg = "requestProductInfo - onResponse() From: \n----------\n" + response.getContentToString() + "\n----------\nTo:" + responseData + "\n----------"
                            LoggerImpl.i("[HiveIAP] OneStoreApi4 $msg")

                            // Only result code "0000" with a non-null product list counts as
                            // success. A "0000" without products gives
                            // IAPV4OneStoreProductNotExist, and any other code gives
                            // IAPV4OneStoreResponseError carrying that code and message.
                            if ("0000" == responseData.result.code) {
                                if (responseData.result.product != null) {
                                    LoggerImpl.d("[HiveIAP] OneStoreApi4 initialize success")
                                    val result = ResultAPI(
                                        0, ResultAPI.Code.Success, "[HiveIAP] OneStoreApi4 initialize success"
                                    )

                                    // products that fail to convert are skipped
                                    for (product in responseData.result.product) {
                                        // With three products where the second throws in the
                                        // OneStoreV4Product constructor, two end up cached and the
                                        // connect still reports success.
                                        runCatching { OneStoreV4Product(product) }.onSuccess {
                                            oneStoreProducts[it.marketPid] = it
                                        }
                                    }

                                    // Initialized becomes true only here, after the cache is
                                    // filled; the callback's error paths leave the flag as it was.
                                    setInitialized(true)
                                    result
                                } else {
                                    LoggerImpl.w("[HiveIAP] OneStoreApi4 productList is null")
                                    ResultAPI(
                                        -8, ResultAPI.Code.IAPV4OneStoreProductNotExist, "[HiveIAP] OneStoreApi4 productList is null"
                                    )
                                }
                            } else {
                                val error = "[HiveIAP] OneStoreApi4 requestProductInfo error: " + responseData.result.code + ", msg: " + responseData.result.message
                                LoggerImpl.w(error)
                                ResultAPI(
                                    -8, ResultAPI.Code.IAPV4OneStoreResponseError, error
                                )
                            }
                        }
                    }

                // The result is built on the callback thread and handed to the listener on the
                // main thread.
                Handler(Looper.getMainLooper()).post {
                    listener.onIAPV4MarketInfo(
                        resultAPI, marketList
                    )
                }
            }

            // Every plugin-level error maps to IAPV4OneStoreResponseError, with identifier, code
            // and message kept in the text.
            override fun onError(identifier: String, code: String, msg: String) {
                val error = "[HiveIAP] OneStoreApi4 requestProductInfo : onError() identifier: $identifier code: $code msg: $msg"
                LoggerImpl.w(error)

                val result = ResultAPI(
                    -8, ResultAPI.Code.IAPV4OneStoreResponseError, error
                )

                Handler(Looper.getMainLooper()).post {
                    listener.onIAPV4MarketInfo(result, marketList)
                }
            }
        }

        // Requests product info for the configured app id and returns a request id at once; the
        // outcome reaches requestCallback afterwards.
        val requestId = oneStoreIapPlugin.sendCommandProductInfo(requestCallback, ProcessType.FOREGROUND_IF_NEEDED, getMarket().getMarketAppId())

        // A null or blank id is treated as a request that did not start and is reported here as
        // IAPV4OneStoreError.
        if (requestId.isNullOrBlank()) {
            LoggerImpl.w("[HiveIAP] OneStoreApi4 requestProductInfo : request failure : RequestId is invalid")
            val result = ResultAPI(
                -5, ResultAPI.Code.IAPV4OneStoreError, "[HiveIAP] OneStoreApi4 requestProductInfo : request failure : RequestId is invalid"
            )

            Handler(Looper.getMainLooper()).post {
                listener.onIAPV4MarketInfo(result, marketList)
            }
        } else {
            LoggerImpl.i("[HiveIAP] OneStoreApi4 requestProductInfo - requestId : $requestId")
        }
    }

    /**
     * Copies the cache values into a new list so the shared helper works on a snapshot; before a
     * successful marketConnect that list is empty.
     */
    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 getProductInfo")

        internalProductInfo(
            marketName = "OneStoreApi4",
            productList = ArrayList(oneStoreProducts.values),
            listener = listener
        )
    }

    /**
     * Passes the same full snapshot as getProductInfo, this time to the subscription helper.
     */
    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 getSubscriptionProductInfo(subscription)")
        internalSubscriptionProductInfo(
            marketName = "OneStoreApi4",
            productList = ArrayList(oneStoreProducts.values),
            listener = listener
        )
    }

    /**
     * Fails at once through onPurchaseFinish, with no receipt, when a purchase or restore is open
     * (-3) or when getProductInfo(marketPid) returns null (IAPV4NeedMarketConnect).
     */
    override fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 purchase")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] OneStoreApi4 purchase error: now Purchasing!")
            val result = ResultAPI(
                -3, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] OneStoreApi4 purchase error: now Purchasing!"
            )
            IapV4Impl.onPurchaseFinish(
                result, null, listener
            )
            return
        }

        val productInfo = getProductInfo(marketPid)

        if (productInfo == null) {
            val error = "[HiveIAP] OneStoreApi4 purchase error: need product info for market pid: $marketPid"
            LoggerImpl.w(error)

            val result = ResultAPI(
                -1, ResultAPI.Code.IAPV4NeedMarketConnect, error
            )
            IapV4Impl.onPurchaseFinish(
                result, null, listener
            )

            return
        }

        val marketAppId: String = getMarket().getMarketAppId()
        // The payload appears only in the iL log line; the iR line omits it.
        LoggerImpl.iL("[HiveIAP] OneStoreApi4 purchase - marketAppId: $marketAppId, marketPid: $marketPid, iapPayload: $iapPayload")
        LoggerImpl.iR("[HiveIAP] OneStoreApi4 purchase - marketAppId: $marketAppId, marketPid: $marketPid")
        // Set only after both checks pass. From here, every exit goes through
        // finishPurchaseTransaction, which clears the flag again.
        isPurchasing = true

        // The tid is added only when the payload has non-blank text. The game user id is the
        // account vid, or the uid when vid is null.
        val payload = PaymentParams.Builder(
            marketAppId, marketPid
        ).apply {
            if (!iapPayload.isNullOrBlank()) {
                addTid(iapPayload)
            }

            addGameUserId(HiveLifecycle.getAccount().vid ?: HiveLifecycle.getAccount().uid)
        }.build()

        val requestCallback = object : IapPlugin.RequestCallback {
            override fun onResponse(response: IapResponse?) {
                LoggerImpl.i("[HiveIAP] OneStoreApi4 requestPurchaseItem : onResponse")
                var receipt: String? = null

                // Note that receipt stays null unless the code is "0000". In that case it holds
                // the whole raw response body, not the parsed object, and
                // finishPurchaseTransaction parses it again.
                val result = if (response == null || response.getContentLength() <= 0L) {
                    LoggerImpl.w("[HiveIAP] OneStoreApi4 onResponse() response data is null.")
                    ResultAPI(
                        -5, ResultAPI.Code.IAPV4OneStoreNetworkError, "[HiveIAP] OneStoreApi4 onResponse() response data is null."
                    )
                } else {
                    val responseData = ConverterFactory.getConverter().fromJson(response.getContentToString())

                    if (responseData == null) {
                        LoggerImpl.w("[HiveIAP] OneStoreApi4 onResponse() invalid response data")
                        ResultAPI(
                            -5, ResultAPI.Code.IAPV4OneStoreInvalidResponseData, "[HiveIAP] OneStoreApi4 onResponse() invalid response data"
                        )
                    } else {
                        val msg = "requestPurchaseItem - onResponse() From: \n----------\n" + response.getContentToString() + "\n----------\nTo:" + responseData + "\n----------"
                        LoggerImpl.iL("[HiveIAP] OneStoreApi4 $msg")
                        LoggerImpl.iR("[HiveIAP] OneStoreApi4 ${responseData.result}")

                        // Codes 9100, 9200 and 9300 are all reported as user cancel
                        // (IAPV4CancelPayment, -6). Any other non-"0000" code becomes
                        // IAPV4FailPayment, carrying the code and message.
                        when (responseData.result.code) {
                            "0000" -> {
                                LoggerImpl.i("[HiveIAP] OneStoreApi4 onResponse() response code success")
                                receipt = response.getContentToString()
                                ResultAPI(
                                    0, ResultAPI.Code.Success, "[HiveIAP] OneStoreApi4 onResponse() response code success"
                                )
                            }

                            "9100", "9200", "9300" -> {
                                LoggerImpl.d("[HiveIAP] OneStoreApi4 Failed to request to purchase a item - user cancel")
                                ResultAPI(
                                    -6, ResultAPI.Code.IAPV4CancelPayment, "[HiveIAP] OneStoreApi4 Failed to request to purchase a item - user cancel"
                                )
                            }

                            else -> {
                                val error = "[HiveIAP] OneStoreApi4 Failed to request to purchase a item: " + responseData.result.code + ", " + responseData.result.message
                                LoggerImpl.w(error)
                                ResultAPI(
                                    -8, ResultAPI.Code.IAPV4FailPayment, error
                                )
                            }
                        }
                    }
                }

                // A transaction is built for every response so the finish step always has one. It
                // is stored in TransactionInfo only on success, where transactionFinish and
                // restore can find it later.
                val transaction = IapV4Impl.TransactionInfo.Transaction(IAPV4.IAPV4Type.ONESTORE.getValue(), marketPid).apply {
                    serverId = Configuration.getServerId()
                    this.iapPayload = iapPayload
                    purchaseVid = HiveLifecycle.getAccount().vid ?: HiveLifecycle.getAccount().uid
                    this.receipt = receipt
                }

                if (result.isSuccess()) {
                    IapV4Impl.TransactionInfo.add(transaction)
                }
                // Runs directly on the callback thread; unlike marketConnect, nothing here posts
                // to the main looper.
                finishPurchaseTransaction(result, transaction, listener)
            }

            override fun onError(identifier: String, code: String, msg: String) {
                LoggerImpl.w("[HiveIAP] OneStoreApi4 requestPurchaseItem : onError() identifier: $identifier code: $code msg: $msg")

                // Plugin error code "-101" maps to user cancel; every other code maps to
                // IAPV4OneStoreFailPayment with the full error text.
                val result = if ("-101" == code) {
                    ResultAPI(
                        -6, ResultAPI.Code.IAPV4CancelPayment, "[HiveIAP] OneStoreApi4 requestPurchaseItem - user cancel"
                    )
                } else {
                    ResultAPI(
                        -8, ResultAPI.Code.IAPV4OneStoreFailPayment, "[HiveIAP] OneStoreApi4 requestPurchaseItem : onError() identifier: $identifier code: $code msg: $msg"
                    )
                }

                val transaction = IapV4Impl.TransactionInfo.Transaction(IAPV4.IAPV4Type.ONESTORE.getValue(), marketPid).apply {
                    serverId = Configuration.getServerId()
                    this.iapPayload = iapPayload
                    purchaseVid = HiveLifecycle.getAccount().vid ?: HiveLifecycle.getAccount().uid
                    receipt = null
                }

                finishPurchaseTransaction(result, transaction, listener)
            }
        }

        // Sends the built payment params; the outcome reaches requestCallback afterwards.
        val requestId = oneStoreIapPlugin.sendPaymentRequest(requestCallback, payload)

        // A blank request id finishes at once with a receipt-less, unstored transaction, which
        // also clears isPurchasing.
        if (requestId.isNullOrBlank()) {
            LoggerImpl.w("[HiveIAP] OneStoreApi4 requestPurchaseItem : request failure : RequestId is invalid")
            val result = ResultAPI(
                -5, ResultAPI.Code.IAPV4OneStoreInvalidResponseData, "[HiveIAP] OneStoreApi4 requestPurchaseItem : request failure : RequestId is invalid"
            )
            val transaction = IapV4Impl.TransactionInfo.Transaction(IAPV4.IAPV4Type.ONESTORE.getValue(), marketPid).apply {
                serverId = Configuration.getServerId()
                this.iapPayload = iapPayload
                purchaseVid = HiveLifecycle.getAccount().vid ?: HiveLifecycle.getAccount().uid
                receipt = null
            }

            finishPurchaseTransaction(result, transaction, listener)
        } else {
            LoggerImpl.i("[HiveIAP] OneStoreApi4 requestPurchaseItem - requestId : $requestId")
        }
    }

    /**
     * Restore does not query the plugin. It rebuilds receipts only from transactions stored by
     * earlier successful purchases that no transactionFinish has removed yet.
     */
    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 restore")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] OneStoreApi4 restore error: now Purchasing!")
            val result = ResultAPI(
                -3, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] OneStoreApi4 restore error: now Purchasing!"
            )
            IapV4Impl.onRestoreFinish(
                result, null, listener
            )
            return
        }

        // any stored ONE store transaction blocks purchases until the restore finishes
        for (transaction in IapV4Impl.TransactionInfo.get()) {
            // The flag is false on entry, since the guard above returned otherwise, and this loop
            // can only raise it.
            if (transaction.getMarketId() == IAPV4.IAPV4Type.ONESTORE.getValue()) {
                isPurchasing = true
            }
        }

        // With at least one stored ONE store transaction, the receipts are built. Otherwise the
        // answer is IAPV4NothingToRestore, code 10, with a null list.
        if (isPurchasing) {
            finishRestoreTransaction(listener)
        } else {
            LoggerImpl.i("[HiveIAP] OneStoreApi4 restore transaction is nothing")
            val result = ResultAPI(
                10, ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] OneStoreApi4 restore transaction is nothing"
            )
            IapV4Impl.onRestoreFinish(
                result, null, listener
            )
        }
    }

    /**
     * Suppose a purchase of pid A stored a receipt. transactionFinish(A) rebuilds a receipt from
     * it, removes it and reports success. A second call for A finds nothing and reports
     * IAPV4OneStoreFinishFail.
     */
    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 transactionFinish : $marketPid")

        val transaction = IapV4Impl.TransactionInfo.get(IAPV4.IAPV4Type.ONESTORE.getValue(), marketPid)
        var receipt: OneStoreV4Receipt? = null
        val result =
            if (transaction != null) {
                // Parse exceptions are caught and logged, so a corrupt stored receipt leads to the
                // invalid-data result rather than a throw.
                val responseData = try {
                    ConverterFactory.getConverter().fromJson(transaction.getReceipt())
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] OneStoreApi4 invalid transaction data: $e")
                    null
                }

                val productInfo = getProductInfo(transaction.getMarketPid())

                (if (responseData != null && productInfo != null) {
                    LoggerImpl.d("[HiveIAP] OneStoreApi4 transaction consume : $transaction")
                    receipt = OneStoreV4Receipt(productInfo, transaction.getIapPayload(), transaction.getPurchaseVid(), responseData)
                    ResultAPI()
                } else {
                    LoggerImpl.w("[HiveIAP] OneStoreApi4 invalid transaction data")
                    ResultAPI(
                        -8, ResultAPI.Code.IAPV4OneStoreFinishFail, "[HiveIAP] OneStoreApi4 invalid transaction data"
                    )
                }).also {
                    // Runs on both branches, so a transaction whose receipt can't be rebuilt is
                    // also removed and won't appear in a later restore.
                    IapV4Impl.TransactionInfo.remove(transaction)
                }
            } else {
                val error = "[HiveIAP] OneStoreApi4 transactionFinish consume - not owned purchase item : $marketPid"
                LoggerImpl.w(error)
                ResultAPI(
                    -8, ResultAPI.Code.IAPV4OneStoreFinishFail, error
                )
            }

        // Cleared in every case, including a pid with no stored transaction.
        isPurchasing = false
        IapV4Impl.onTransactionFinish(result, marketPid, receipt, listener)
    }

    /**
     * The common exit for both purchase callbacks and for the blank-request-id case. On success,
     * it needs both the parsed stored receipt and the product info. If either is missing, the
     * success is reported as IAPV4OneStoreFinishFail with no receipt. Failure results pass through
     * unchanged, also with no receipt.
     */
    internal fun finishPurchaseTransaction(result: ResultAPI, transaction: IapV4Impl.TransactionInfo.Transaction, purchaseListener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 finish purchase transaction: $result")
        val resultAPI: ResultAPI
        var receipt: OneStoreV4Receipt? = null

        if (result.isSuccess()) {
            // Reparses the raw body that the success path stored as the transaction receipt.
            val responseData = ConverterFactory.getConverter().fromJson(transaction.getReceipt())
            val productInfo = getProductInfo(transaction.getMarketPid())
            if (responseData != null && productInfo != null) {
                resultAPI = result
                // The extra false argument is passed only here; transactionFinish and restore use
                // the constructor's default for it.
                receipt = OneStoreV4Receipt(productInfo, transaction.getIapPayload(), transaction.getPurchaseVid(), responseData, false)
            } else {
                LoggerImpl.w("[HiveIAP] OneStoreApi4 invalid response data")
                resultAPI = ResultAPI(
                    -8, ResultAPI.Code.IAPV4OneStoreFinishFail, "[HiveIAP] OneStoreApi4 invalid response data"
                )
            }
        } else {
            resultAPI = result
        }

        isPurchasing = false
        IapV4Impl.onPurchaseFinish(resultAPI, receipt, purchaseListener)
    }

    /**
     * Builds a receipt for each stored ONE store transaction that parses and has product info. Any
     * others are logged and skipped, but they stay stored. Both outcomes clear isPurchasing before
     * calling onRestoreFinish.
     */
    private fun finishRestoreTransaction(restoreListener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 finish restore transaction")
        val restoreList = ArrayList<OneStoreV4Receipt>()

        for (transaction in IapV4Impl.TransactionInfo.get()) {
            if (transaction.getMarketId() == IAPV4.IAPV4Type.ONESTORE.getValue()) {
                val responseData = try {
                    ConverterFactory.getConverter().fromJson(transaction.getReceipt())
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] OneStoreApi4 invalid response data: $e")
                    null
                }

                val productInfo = getProductInfo(transaction.getMarketPid())

                if (responseData != null && productInfo != null) {
                    restoreList.add(
                        OneStoreV4Receipt(
                            productInfo, transaction.getIapPayload(), transaction.getPurchaseVid(), responseData
                        )
                    )
                } else {
                    LoggerImpl.w("[HiveIAP] OneStoreApi4 invalid response data")
                }
            }
        }

        // If no transaction qualified, even though the caller saw at least one ONE store entry,
        // the result is code 10 IAPV4NothingToRestore with a null list.
        if (restoreList.isEmpty()) {
            LoggerImpl.i("[HiveIAP] OneStoreApi4 restore not owned.")
            val result = ResultAPI(
                10, ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] OneStoreApi4 restore not owned."
            )
            isPurchasing = false
            IapV4Impl.onRestoreFinish(
                result, null, restoreListener
            )
        } else {
            // The message carries the count; for example, two usable transactions give "restore
            // success: 2".
            val msg = "[HiveIAP] OneStoreApi4 restore success: " + restoreList.size
            LoggerImpl.i(msg)
            isPurchasing = false
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    0, ResultAPI.Code.Success, msg
                ), restoreList, restoreListener
            )
        }
    }
}
