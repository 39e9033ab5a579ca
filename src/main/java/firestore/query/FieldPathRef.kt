package firestore.query

/**
 * A reference to a document field by name; DOCUMENT_KEY is the document's own name, `__name__`.
 */
data class FieldPathRef(val fieldName: String) {
    companion object {
        @JvmField
        val DOCUMENT_KEY = FieldPathRef("__name__")
    }
}
