/*
 * Holds the full detail of one goods item. It has basic fields such as id, name, unit, thumbnail
 * and weight, plus brand id and name, description text and two image lists. It also has product
 * specification strings, city and overall prices, and one nested CommentBean and
 * ActivityGoodsBean. Every value is stored and returned as given, with no parsing or defaults, so
 * unset strings and lists stay null. The class is Serializable, so the whole object can be passed
 * at once.
 */
package com.quaravik.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsDetialBean implements Serializable {
    private ActivityGoodsBean activity_goods;
    private String goods_id;
    /**
     * A single CommentBean, not a list, so it holds at most one comment object.
     */
    private CommentBean comment;
    private String goods_name;
    private String goods_unit;
    private String brand_id;
    private String name;//所属品牌
    private String goods_desc;
    private String goods_thumb;
    private String goods_weight;
    /**
     * Both prices are kept as strings. Any numeric comparison or display formatting is done by the
     * caller.
     */
    private String city_price;
    private String all_price;
    private String origin;//原产地
    private String packaging;//包装规格
    private String province;//生产商
    private String production_time;//生产日期
    private String storage;//储存方法
    private String shelf_life;//保质期
    private String standard;//执行标准
    private ArrayList<String> images;//轮播图片
    /**
     * Image strings for the description section, kept separate from the carousel list in images.
     */
    private ArrayList<String> goods_desc_images;

    public ActivityGoodsBean getActivity_goods() {
        return activity_goods;
    }

    public void setActivity_goods(ActivityGoodsBean activity_goods) {
        this.activity_goods = activity_goods;
    }

    public CommentBean getComment() {
        return comment;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this bean.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Stores the given list reference without copying it. Later changes to that list show up here.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public ArrayList<String> getGoods_desc_images() {
        return goods_desc_images;
    }

    /**
     * Stores the reference as given. null is kept as null.
     */
    public void setGoods_desc_images(ArrayList<String> goods_desc_images) {
        this.goods_desc_images = goods_desc_images;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }
    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }
    public void setGoods_unit(String goods_unit) {
        this.goods_unit = goods_unit;
    }
    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setGoods_desc(String goods_desc) {
        this.goods_desc = goods_desc;
    }
    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }
    public void setGoods_weight(String goods_weight) {
        this.goods_weight = goods_weight;
    }
    public void setCity_price(String city_price) {
        this.city_price = city_price;
    }
    public void setAll_price(String all_price) {
        this.all_price = all_price;
    }
    public void setOrigin(String origin) {
        this.origin = origin;
    }
    public void setPackaging(String packaging) {
        this.packaging = packaging;
    }
    public void setProvince(String province) {
        this.province = province;
    }
    public String getGoods_id() {
        return goods_id;
    }
    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_unit() {
        return goods_unit;
    }

    public String getBrand_id() {
        return brand_id;
    }
    public String getName() {
        return name;
    }
    public String getGoods_desc() {
        return goods_desc;
    }
    public String getGoods_thumb() {
        return goods_thumb;
    }
    public String getGoods_weight() {
        return goods_weight;
    }

    public String getCity_price() {
        return city_price;
    }
    public String getAll_price() {
        return all_price;
    }
    public String getOrigin() {
        return origin;
    }
    public String getPackaging() {
        return packaging;
    }
    public String getProvince() {
        return province;
    }

    /**
     * Production time is a plain string. No date parsing happens here.
     */
    public String getProduction_time() {
        return production_time;
    }

    public void setProduction_time(String production_time) {
        this.production_time = production_time;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    /**
     * Shelf life is a string, so any unit or number inside it is left to the caller.
     */
    public String getShelf_life() {
        return shelf_life;
    }

    public void setShelf_life(String shelf_life) {
        this.shelf_life = shelf_life;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }
}
