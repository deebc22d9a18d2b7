// Stand-in for Guava's Ints.IntArrayAsList, as CallRequest.kt calls it: a fixed-size list view of array from start until end.
package primitives

class IntArrayView(@JvmField val start: Int, @JvmField val end: Int, @JvmField val array: IntArray) :
    AbstractList<Int>(), RandomAccess {
    override val size: Int get() = end - start

    override fun get(index: Int): Int {
        if (index < 0 || index >= size) throw IndexOutOfBoundsException("index $index, size $size")
        return array[start + index]
    }
}
