package com.netease.buff.tradeUpContract.model

/**
 * The state of a trade-up contract: a local [DRAFT], a [PRIVATE] contract (or one the author took
 * back from public view, [PRIVATE_WITHDRAW]), one waiting for [REVIEW], published ([OPEN]),
 * [REJECT]ed by review, a [COPY] of another user's contract, or [DELETE]d.
 */
enum class ContractStatus {
    DRAFT,
    PRIVATE,
    PRIVATE_WITHDRAW,
    REVIEW,
    OPEN,
    REJECT,
    COPY,
    DELETE
}
