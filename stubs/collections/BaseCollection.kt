// Stand-in for the collection base class: Kotlin's own AbstractCollection.
package collections

typealias BaseCollection = kotlin.collections.AbstractCollection<*>
