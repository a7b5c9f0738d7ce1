package asset

/** The user's tags (remarks) on their assets, as the selling rows read them: [remark.RemarkFormatter]. */
typealias AssetTagStore = remark.RemarkFormatter
