/*
 * Passes itself to the factory so the FooterItem overload supplies its view type.
 */
package com.daltedex.deepsleep.multitypeadapter.model;

import com.daltedex.deepsleep.multitypeadapter.adapter.TypeFactory;

public class FooterItem implements Visitable {

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
