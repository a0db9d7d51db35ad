/*
 * Data operations a list adapter offers: add, update and remove by item or index, replace or
 * append a list, look up items and clear.
 */
package com.daltedex.smartdialer.nearby;

import java.util.List;

/** A list adapter's data operations. */
public interface IRecyclerViewAdapter<T> {
    void add(T item);

    void update(T item);

    void update(int index);

    void remove(T item);

    void remove(int index);

    void updateDatas(List<T> items);

    void appendDatas(List<T> items);

    T getItem(int position);

    boolean contains(T item);

    T getLastItem();

    T getFirstItem();

    void clear();
}
