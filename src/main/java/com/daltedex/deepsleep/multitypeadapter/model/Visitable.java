package com.daltedex.deepsleep.multitypeadapter.model;

import com.daltedex.deepsleep.multitypeadapter.adapter.TypeFactory;

/**
 * A list row that names its own view type.
 */
public interface Visitable {
    int type(TypeFactory typeFactory);
}
