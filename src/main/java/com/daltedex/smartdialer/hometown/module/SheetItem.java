/*
 * Holds one entry of a sheet: a numeric id, a title and an optional subtitle. It is Serializable,
 * so it can travel in serialized form.
 */
package com.daltedex.smartdialer.hometown.module;

import java.io.Serializable;

public class SheetItem implements Serializable {
    public int id;
    public String title;
    public String subTitle;

    /**
     * The two-argument form leaves subTitle null.
     */
    public SheetItem(int id, String title) {
        this(id, title, null);
    }

    public SheetItem(int id, String title, String subTitle) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
    }
}
