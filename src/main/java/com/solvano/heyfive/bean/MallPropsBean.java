/*
 * Holds one shop item record, both as a LiteOrm table row and as a Serializable object, with its
 * prices kept as a list of nested MallPropsPriceBean options.
 */
package com.solvano.heyfive.bean;

import com.litesuits.orm.db.enums.AssignType;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;

import java.io.Serializable;
import java.util.List;

public class MallPropsBean implements Serializable {
    public static final String PAGE = "page";

    /**
     * page is the primary key and is assigned by the caller rather than generated, so each stored
     * record needs its own page value.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(PAGE)
    public int page;
    @Column("propType")
    public int propType;
    @Column("title")
    public String  title;
    @Column("description")
    public String description;
    @Column("endTime")
    public long  endTime;

    @Column("propState")
    public int propState;
    @Column("mallPropsPrice")
    public List<MallPropsPriceBean> mallPropsPrices;
    @Column("isDiscount")
    public int isDiscount;
    @Column("showStartTime")
    public int  showStartTime;
    @Column("showEndTime")
    public int  showEndTime;

    /**
     * The argument order differs from the field order: the price list comes last, after
     * showEndTime.
     */
    public MallPropsBean(
            int page,
            int propType,
            String title,
            String description,
            long endTime,
            int propState,
            int isDiscount,
            int showStartTime,
            int showEndTime,
            List<MallPropsPriceBean> mallPropsPrices) {
        this.page = page;
        this.propType = propType;
        this.title = title;
        this.description = description;
        this.endTime = endTime;
        this.propState = propState;
        // The passed list reference is kept as is, so later changes to that list show up in this
        // bean.
        this.mallPropsPrices = mallPropsPrices;
        this.isDiscount = isDiscount;
        this.showStartTime = showStartTime;
        this.showEndTime = showEndTime;
    }


    /**
     * One price option, keyed by priceSelectId, with an original price, a discount price, its own
     * isDiscount flag and a duration string.
     */
    public static class MallPropsPriceBean implements Serializable {

        @Column("priceSelectId")
        public int priceSelectId;
        @Column("originalPrice")
        public int originalPrice;
        @Column("discountPrice")
        public int  discountPrice;
        @Column("isDiscount")
        public int isDiscount;
        @Column("duration")
        public String duration;

        public MallPropsPriceBean(int priceSelectId, int originalPrice, int discountPrice, int isDiscount, String duration) {

            this.priceSelectId = priceSelectId;
            this.originalPrice = originalPrice;
            this.discountPrice = discountPrice;
            this.isDiscount = isDiscount;
            this.duration = duration;
        }
    }


}
