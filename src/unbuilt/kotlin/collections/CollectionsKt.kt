/*
 * Implements list and set helpers on top of java.util types. joinToString$default resolves its
 * missing arguments from a bit mask and then hands the work to joinTo. sortedWith relies on toList
 * for short inputs, and toSet fills a LinkedHashSet through toCollection. Each helper builds a new
 * collection rather than changing its input.
 */
@file:JvmMultifileClass
@file:JvmName("CollectionsKt")

package kotlin.collections

import java.util.AbstractCollection
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Comparator
import java.util.LinkedHashSet

/**
 * Keeps the non-null elements in their original order. [a, null, b] yields [a, b].
 */
fun <T : Any> filterNotNull(list: List<T?>): ArrayList<T> {
    val result = ArrayList<T>()
    for (element in list) {
        if (element != null) {
            result.add(element)
        }
    }
    return result
}

fun joinTo(
    iterable: Iterable<*>,
    builder: StringBuilder,
    separator: CharSequence?,
    prefix: CharSequence?,
    postfix: CharSequence?,
    truncated: CharSequence?,
    transform: ((Any?) -> CharSequence)?
) {
    builder.append(prefix)
    var count = 0
    for (element in iterable) {
        // The counter puts a separator before every element except the first. Three elements get
        // two separators.
        if (++count > 1) builder.append(separator)
        when {
            transform != null -> builder.append(transform(element))
            // This branch also catches null elements, which StringBuilder appends as "null".
            element is CharSequence? -> builder.append(element)
            element is Char -> builder.append(element)
            else -> builder.append(element.toString())
        }
    }
    builder.append(postfix)
}

fun `joinToString$default`(
    collection: Collection<*>,
    separator: String?,
    prefix: String?,
    postfix: String?,
    transform: ((Any?) -> CharSequence)?,
    mask: Int
): String {
    // Bits of the mask select the default value of the matching argument
    val actualSeparator = if ((mask and 1) != 0) ", " else separator
    val actualPrefix = if ((mask and 2) != 0) "" else prefix
    val actualPostfix = if ((mask and 4) != 0) "" else postfix
    val actualTransform = if ((mask and 0x20) != 0) null else transform
    val builder = StringBuilder()
    joinTo(collection, builder, actualSeparator, actualPrefix, actualPostfix, "...", actualTransform)
    return builder.toString()
}

fun <T> sortedWith(list: ArrayList<T>, comparator: Comparator<in T>): List<T> {
    // Lists of zero or one element skip sorting, and toList returns them as a copy.
    if (list.size <= 1) return list.toList()
    @Suppress("UNCHECKED_CAST")
    val sortedArray = list.toArray(arrayOfNulls<Any?>(0)) as Array<T>
    if (sortedArray.size > 1) {
        // Sorting a copied array leaves the input list unchanged. Arrays.sort keeps equal elements
        // in their original order.
        Arrays.sort(sortedArray, comparator)
    }
    return sortedArray.asList()
}

fun <T> Iterable<T>.toCollection(collection: AbstractCollection<in T>) {
    for (item in this) collection.add(item)
}

fun <T> Iterable<T>.toList(): List<T> {
    if (this is Collection) {
        val size = this.size
        if (size == 0) {
            return emptyList()
        }
        // Larger collections become a mutable copy, while single elements go into an immutable
        // one-element list.
        if (size != 1) {
            return this.toMutableList()
        }
        val first: T = if (this is List<T>) {
            this[0]
        } else {
            this.iterator().next()
        }
        return listOf(first)
    }
    // A plain Iterable has no size, so it is buffered first, and the same size rules are then
    // applied to the buffer.
    val buffer = ArrayList<T>()
    this.toCollection(buffer)
    if (buffer.size == 0) {
        return emptyList()
    }
    if (buffer.size != 1) {
        return buffer
    }
    return listOf(buffer[0])
}

fun <T> Collection<T>.toSet(): Set<T> {
    val size = this.size
    if (size == 0) {
        return emptySet()
    }
    if (size != 1) {
        // The LinkedHashSet keeps the first occurrence of each element in iteration order, so [b,
        // a, b] yields {b, a}.
        val set = LinkedHashSet<T>(mapCapacity(this.size))
        this.toCollection(set)
        return set
    }
    val single: T = if (this is List<T>) {
        this[0]
    } else {
        this.iterator().next()
    }
    return Collections.singleton(single)
}
