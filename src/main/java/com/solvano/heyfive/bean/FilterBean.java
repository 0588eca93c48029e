/*
 * Stores a filter with its two prices and found users through the litesuits ORM. The app sets
 * modelId as the key, and the public fields have no accessors. userList starts empty rather than
 * null, so it can be iterated before any users are added.
 */
package com.solvano.heyfive.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recommendation filter and the users it found, stored through the ORM with model_id as the
 * primary key. The user list is stored as one column.
 */
public class FilterBean implements Serializable {

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("model_id")
    public int modelId;
    @Column("title")
    public String title;
    @Column("oldPrice")
    public int oldPrice;
    @Column("newPrice")
    public int newPrice;
    @Column("userList")
    public ArrayList<UserBean> userList = new ArrayList<>();
}
