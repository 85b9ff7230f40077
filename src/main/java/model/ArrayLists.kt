/*
 * Copies a collection into a new ArrayList in iteration order.
 */
package model

object ArrayLists {
    fun <T> toArrayList(list: Collection<T>): ArrayList<T> = ArrayList(list)
}
