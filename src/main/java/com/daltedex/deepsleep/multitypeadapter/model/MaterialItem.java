package com.daltedex.deepsleep.multitypeadapter.model;

import com.daltedex.deepsleep.multitypeadapter.adapter.TypeFactory;

/**
 * An ad row, shown to users who have not paid.
 */
public class MaterialItem implements Visitable {

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
