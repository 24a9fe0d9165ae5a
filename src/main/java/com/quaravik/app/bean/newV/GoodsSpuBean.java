package com.quaravik.app.bean.newV;

import com.quaravik.app.util.ShoppingManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One goods (SPU) of goods/list-new, goods/search or the JS spu_info. name, image and alias are
 * maps from a sku key to text; items maps a sku key to the items sold under it ({item_id, stock,
 * price, original_price}); sku_info lists the spec dimensions, each value naming the sku keys that
 * carry it, so choosing one value per dimension leaves one key. The row shows the item
 * default_item_id and its key. Prices are int cents. skuArray is null when sku_info is missing or
 * empty: the goods is then bought directly as item_type/item_id.
 */
public class GoodsSpuBean {
    private String requestDid;
    private int item_type;
    private int item_id;
    private String defaultKey;
    private String thumb;
    private String name;
    private String alise;
    private String standard;
    private String property;
    private String dealerTag;
    private int price;
    private int originPrice;
    private int stock;
    private int cartNum;
    private ArrayList<SkuBean> skuArray;
    private HashMap<String, String> nameMap;
    private HashMap<String, String> imageMap;
    private HashMap<String, ArrayList<ItemBean>> itemsMap;

    public void handleData(JSONObject json) {
        requestDid = json.optString("package_id");
        item_type = json.optInt("item_type");
        item_id = json.optInt("default_item_id");
        thumb = json.optString("thumb");
        standard = json.optString("standard");
        property = json.optString("property");
        dealerTag = json.optString("dealer_tag");
        nameMap = getStringMap(json.optJSONObject("name"));
        imageMap = getStringMap(json.optJSONObject("image"));

        itemsMap = new HashMap<>();
        JSONObject items = json.optJSONObject("items");
        if (items != null) {
            Iterator<String> keys = items.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray array = items.optJSONArray(key);
                ArrayList<ItemBean> list = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject itemJson = array.optJSONObject(i);
                    ItemBean item = new ItemBean();
                    item.item_id = itemJson.optInt("item_id");
                    item.stock = itemJson.optInt("stock");
                    item.price = itemJson.optInt("price");
                    item.originPrice = itemJson.optInt("original_price");
                    list.add(item);
                    if (item.item_id == item_id) {
                        defaultKey = key;
                        price = item.price;
                        originPrice = item.originPrice;
                        stock = item.stock;
                    }
                }
                itemsMap.put(key, list);
            }
        }
        name = nameMap.get(defaultKey);
        alise = getStringMap(json.optJSONObject("alias")).get(defaultKey);

        JSONArray skuInfo = json.optJSONArray("sku_info");
        if (skuInfo != null && skuInfo.length() > 0) {
            skuArray = new ArrayList<>();
            for (int i = 0; i < skuInfo.length(); i++) {
                JSONObject skuJson = skuInfo.optJSONObject(i);
                SkuBean sku = new SkuBean();
                sku.key = skuJson.optString("key");
                sku.values = new ArrayList<>();
                JSONArray values = skuJson.optJSONArray("values");
                for (int j = 0; values != null && j < values.length(); j++) {
                    JSONObject valueJson = values.optJSONObject(j);
                    SkuValueBean value = new SkuValueBean();
                    value.standard_value = valueJson.optString("standard_value");
                    value.keys = new ArrayList<>();
                    JSONArray keys = valueJson.optJSONArray("values");
                    for (int k = 0; keys != null && k < keys.length(); k++) {
                        value.keys.add(keys.optString(k));
                    }
                    sku.values.add(value);
                }
                skuArray.add(sku);
            }
        }
        updateCartNum();
    }

    private HashMap<String, String> getStringMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    /**
     * Takes this item's count from the cart kept by ShoppingManager ("type$id").
     */
    public void updateCartNum() {
        ShoppingManager manager = ShoppingManager.getInstance();
        if (manager != null) {
            cartNum = manager.getGoodsNum(item_type + "$" + item_id);
        }
    }

    public String getRequestDid() {
        return requestDid;
    }

    public int getItem_type() {
        return item_type;
    }

    public int getItem_id() {
        return item_id;
    }

    /**
     * The sku key of the default item, or null when no item has default_item_id.
     */
    public String getDefaultKey() {
        return defaultKey;
    }

    public String getThumb() {
        return thumb;
    }

    public String getName() {
        return name;
    }

    public String getAlise() {
        return alise;
    }

    public String getStandard() {
        return standard;
    }

    public String getProperty() {
        return property;
    }

    public String getDealerTag() {
        return dealerTag;
    }

    public int getPrice() {
        return price;
    }

    public int getOriginPrice() {
        return originPrice;
    }

    public int getStock() {
        return stock;
    }

    public int getCartNum() {
        return cartNum;
    }

    public void setCartNum(int cartNum) {
        this.cartNum = cartNum;
    }

    public ArrayList<SkuBean> getSkuArray() {
        return skuArray;
    }

    public String getName(String key) {
        return nameMap.get(key);
    }

    public String getImage(String key) {
        return imageMap.get(key);
    }

    /**
     * The items sold under a sku key, or null for an unknown key.
     */
    public ArrayList<ItemBean> getItems(String key) {
        return itemsMap.get(key);
    }

    /**
     * A spec dimension, e.g. key "口味" with its values.
     */
    public static class SkuBean {
        public String key;
        public ArrayList<SkuValueBean> values;
    }

    /**
     * One value of a dimension and the sku keys that have it.
     */
    public static class SkuValueBean {
        public String standard_value;
        public ArrayList<String> keys;
    }

    public static class ItemBean {
        public int item_id;
        public int stock;
        public int price;
        public int originPrice;
    }
}
