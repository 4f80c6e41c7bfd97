/** The script interpreter's name for ItemSearch (its result cursor). */
final class SearchCursor extends ItemSearch {
}
