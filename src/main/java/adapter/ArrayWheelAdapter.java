/*
 * Serves an array to a wheel picker as strings, treating a null array as empty and null entries as
 * missing.
 */
package adapter;

/**
 * 数组数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indexes and null entries both yield null instead of throwing.
        if (items != null && index >= 0 && index < items.length && items[index] != null) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // Length in characters of the longest toString; 0 when the array is null, empty or holds
        // only nulls.
        int max = 0;
        if (items != null) {
            for (T item : items) {
                if (item != null) {
                    max = Math.max(max, item.toString().length());
                }
            }
        }
        return max;
    }
}
