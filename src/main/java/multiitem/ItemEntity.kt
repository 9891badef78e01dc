package multiitem

/** A row of a list of several kinds: its itemType picks the layout BaseAdapter shows it in. */
interface ItemEntity {
    val itemType: Int
}
