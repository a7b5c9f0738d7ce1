package dialog

/** The dialog that edits a short text, such as the note of a sell order: [app.dialog.DescriptionDialog]. */
typealias TextInputDialog = app.dialog.DescriptionDialog
