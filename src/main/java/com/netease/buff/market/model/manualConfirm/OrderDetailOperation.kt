package com.netease.buff.market.model.manualConfirm

/**
 * The operation block of an order's manual confirmation: its steps with their buttons.
 */
typealias OrderDetailOperation = ManualConfirmData.Operation
