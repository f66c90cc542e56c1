package site.cytelin.edu.ui.binders

// Keeps the date part in front of the 'T' of a timestamp.
internal fun String?.toDateOnly(): String {
    // Null gives an empty string; a value without 'T' makes indexOf return -1 and substring
    // throws.
    if (this == null) {
        return ""
    }
    // "2020-01-02T09:00:00" gives "2020-01-02".
    return this.substring(0, this.indexOf("T"))
}
