package com.netease.buff.settings_steam.ui

import androidx.appcompat.app.AppCompatActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ValidatedResult
import network.UpdateTradeUrlRequest

class SolreLinActivity : AppCompatActivity() {

    companion object {

        /**
         * Passes the trade URL as given; callers handle the validated result.
         */
        private suspend fun tradeUrlRequest(tradeUrl: String): ValidatedResult<BasicJsonResponse> {
            return UpdateTradeUrlRequest(tradeUrl).execute()
        }

    }

}
