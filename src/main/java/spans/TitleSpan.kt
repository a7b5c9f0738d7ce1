package spans

/** The icon drawn before a title: an image centred on the line (see [CenteredImageSpan]). */
typealias TitleSpan = CenteredImageSpan
