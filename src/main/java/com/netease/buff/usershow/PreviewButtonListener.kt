/*
 * Receives play, pause, resume, stop and finish events for a preview, each with its button and
 * preview id; only finish has no default body.
 */
package com.netease.buff.usershow

import com.netease.ps.sly.candy.view.ProgressButton

interface PreviewButtonListener {

    fun onPreviewPlay(view: ProgressButton, previewId: String) {}

    fun onPreviewPause(view: ProgressButton, previewId: String) {}

    fun onPreviewResume(view: ProgressButton, previewId: String) {}

    fun onPreviewStop(view: ProgressButton, previewId: String) {}

    fun onPreviewFinish(view: ProgressButton, previewId: String)
}
