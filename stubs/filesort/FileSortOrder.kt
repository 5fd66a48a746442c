// Stand-in for the file picker's sort order (the picker library is not served).
package filesort

enum class FileSortOrder { NAME, NONE }
