package site.cytelin.edu.ui.pay

/**
 * A payment's outcome as the wallets report it: status "9000" is paid.
 */
class PayResult(val resultStatus: String?, val memo: String?, val result: String? = null) {
    /** Alipay's answer: a map with resultStatus, memo and result. */
    constructor(raw: Map<String, String>?) : this(raw?.get("resultStatus"), raw?.get("memo"), raw?.get("result"))
}
