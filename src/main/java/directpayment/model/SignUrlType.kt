package directpayment.model

/**
 * Which account a sign URL opens in the Alipay app: the direct payment (ZFT) account or the
 * wallet account.
 */
enum class SignUrlType {
    ZFT,
    WALLET,
}
