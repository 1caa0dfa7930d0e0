package lansaren.ember.service.gateway.marketdata.lansaren;

import org.agrona.collections.LongArrayList;

/** Helper operations for agrona {@link LongArrayList}
 */
public class LongArrayListUtil {

    /**
     * This method deletes the element at specified location while maintaining
     * continuity of the list by filling that location with the last element.
     *
     * The element at the specified location is not returned. The caller is
     * responsible for preserving it if necessary.
     *
     * @param arrayList the list to update
     * @param index the index of the element to delete
     */
    public static void deleteAndFillFromTail(LongArrayList arrayList, int index)
    {
        // Order is not kept: the last element moves into the hole, e.g. removing index 1 from
        // [a,b,c] gives [a,c].
        final long lastValue = arrayList.popLong(); // remove the last element
        // When the removed index was the last one, the pop alone already deleted it.
        if (arrayList.size() > index) { // if it's a different element
            arrayList.setLong(index, lastValue); // fill the gap
        }
    }
}
