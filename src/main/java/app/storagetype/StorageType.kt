package app.storagetype

/**
 * The separate stores the app keeps its settings in; [fileName] names the preferences file.
 */
enum class StorageType(val fileName: String) {
    CONFIG("config")
}
