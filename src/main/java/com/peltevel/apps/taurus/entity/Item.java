package com.peltevel.apps.taurus.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.peltevel.apps.entity.JacksonEntity;

/**
 * 商品详情
 * 
 */
public class Item extends JacksonEntity {

    private static final long serialVersionUID = -1818769106956595294L;

    /**
     * 无所谓
     */
    public static final int NO_FEELING = 0;

    /**
     * 喜欢
     */
    public static final int LIKE = 1;

    /**
     * 不喜欢
     */
    public static final int DISLIKE = 2;

    /**
     * 喜欢/不喜欢（0/无所谓，1/喜欢，2/不喜欢）
     */
    public int likeDislike;

    /**
     * 是否拥有
     */
    public int own;

    /**
     * 商品ID
     */
    public String _id;

    /**
     * 商品标题
     */
    public String title;

    /**
     * 介绍
     */
    public String desc;

    /**
     * 尺寸名称
     */
    public String szNm;

    /**
     * 颜色名称
     */
    public String clrNm;

    /**
     * 品牌
     */
    public String brand;

    /**
     * 价格（默认带上￥）<br/>
     * <br/>
     * 有可能不带，根据需求设置
     */
    public String price;

    /**
     * 图片地址
     */
    public String img;

    /**
     * 商品详情图片地址，可为空
     */
    public String[] imgs;

    /**
     * 细节部分，可为空<br/>
     * <br/>
     * 如果是二维数组<br/>
     * <br/>
     * 位置：[i][0]<br/>
     * <br/>
     * 说明：[i][1]<br/>
     * <br/>
     * 例如：冲压平纹 / 1.0CM 1X1 PLAIN KNIT 10x10CM / BALL 冲压效果，10x10CM，球形
     */
    public String[][] descs;

    /**
     * 评价<br/>
     * <br/>
     * 可为空<br/>
     * <br/>
     * 如果是二维数组
     * <br/>
     * 等级：[0][0]<br/>
     * <br/>
     * 内容：[0][1]<br/>
     * <br/>
     * 时间：[1][0]
     */
    public String[][] tips;

    /**
     * 购物链接<br/>
     * <br/>
     * 可为空
     */
    public String url;

    /**
     * 商品是否可购买（-1/没设，0/不能购买，1/能购买）
     */
    public int canBuy = -1;

    /**
     * 商品支付类型（货到付款:1、支付宝:2、微信:4 取这些值的按位或）
     */
    public ItemPayType payType;

    /***
     * 特殊图片<br/>
     * <br/>
     * 可为空
     */
    public String special_image;

    /**
     * 库存信息
     */
    public int stock;

    /**
     * 商品类别
     */
    public String fq2_cat_name;

    @JsonProperty("url_mobile")
    public void setUrlMobile(String url) {
        this.url = url;
    }

    /**
     * A Boolean true gives LIKE and false gives NO_FEELING. An Integer is stored as is, without a
     * range check. null and other types leave likeDislike unchanged.
     */
    public void setFav(Object fav) {
        if (null != fav) {
            if (fav instanceof Boolean) {
                likeDislike = ((Boolean) fav) ? LIKE : NO_FEELING;
            } else if (fav instanceof Integer) {
                likeDislike = ((Integer) fav);

            }
        }
    }

    /**
     * Lets the id be set under the name "id" as well as "_id".
     */
    public void setId(String _id) {
        this._id = _id;
    }

}
