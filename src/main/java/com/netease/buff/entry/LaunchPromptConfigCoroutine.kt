/*
 * Reads the prompt text of the launch popup from the app config, giving null when there is no
 * popup config.
 */
package com.netease.buff.entry

import com.netease.buff.core.model.config.PromptTextConfig
import qe.AppSession

internal fun launchPromptConfig(): PromptTextConfig? = AppSession.appConfig.launchPopupDialogConfig?.promptText
