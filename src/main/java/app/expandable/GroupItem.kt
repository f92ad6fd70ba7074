package app.expandable

/** A titled group of items in an expandable list. */
open class GroupItem<T>(val title: String, val items: List<T>)
