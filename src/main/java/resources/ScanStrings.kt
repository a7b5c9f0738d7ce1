package resources

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object ScanStrings {
    const val loadImageFailed = R.string.load_image_failed
    const val noCodeFound = R.string.no_code_found
}
