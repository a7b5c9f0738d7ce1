/*
 * Holds one stored boolean, default false, telling whether the QR-code scan guide was ignored.
 */
package app.qrcode.settings

import app.settings.KeyJoiner
import preference.BooleanConfigItem

object QrcodeSettings : KeyJoiner() {

    private val guideShownPreference = BooleanConfigItem("qrcode.guide_show", false)
    var qrcodeScanGuideIgnored: Boolean by guideShownPreference
}
