/*
 * Models one promotion activity parsed from JSON: its id, title, tag, an integer discount and a
 * list of ShoppingActGift entries built from calculation.gift.gifts and calculation.coupon.
 * handleTermJson and handleShopJson both fill gifts and its preselected subset aleadySecgifts, and
 * handleShopJson also builds giftValue and giftNum, two newline-joined columns of names and
 * x-counts. handleGoodsGiftJson rebuilds those two strings from the current gifts, so calling it
 * after checked flags change refreshes them. getActJson sends back activity_id, discount and the
 * preselected gifts.
 */
package com.quaravik.app.bean.newV;

import com.quaravik.app.util.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingAct {
    private String activity_id;
    private String title;
    private String tag;
    /**
     * Read from gift.type; only the value 2 counts as optional, as isOptionalType shows.
     */
    private int actType;//活动type
    private String des;
    private ArrayList<ShoppingActGift> gifts;// 展示的需要
    /**
     * Holds only entries from gift.gifts; coupons never enter it.
     */
    private ArrayList<ShoppingActGift> aleadySecgifts; // 已经选过的
    private String giftValue; // 显示价值
    private String giftNum; //数量
    /**
     * Integer from calculation.discount, returned unchanged by getActJson.
     */
    private int discount;
    /**
     * Set to the size of aleadySecgifts by handleTermJson only; handleShopJson leaves it
     * unchanged.
     */
    private int aleadySecCount; // 可选已选择次数

    /**
     * The calculation object is used without a null check, so it has to be present in the input.
     */
    public void handleTermJson(JSONObject jsonObject){
        activity_id = jsonObject.optString("activity_id");
        title = jsonObject.optString("title");
        tag = jsonObject.optString("tag");
        JSONObject jsonObj =  jsonObject.optJSONObject("calculation");
        discount = jsonObj.optInt("discount");
        JSONObject giftJson =  jsonObj.optJSONObject("gift");
        // Goods gifts are handled only when gift is a non-empty object with a non-empty gifts
        // array; actType is read only in that case and otherwise keeps its earlier value.
        if(giftJson!=null&&giftJson.length()>0) {
                JSONArray jsonArray = giftJson.optJSONArray("gifts");
                if(jsonArray!=null&&jsonArray.length()>0) {
                    actType = giftJson.optInt("type");
                    int size = jsonArray.length();
                    // Lists are created lazily and never cleared, so a second call appends to the
                    // entries from the first.
                    if(gifts==null){gifts=new ArrayList<>();}
                    if (aleadySecgifts==null) {aleadySecgifts = new ArrayList<>();}
                    for(int i=0;i<size;i++){
                        giftJson = jsonArray.optJSONObject(i);
                        ShoppingActGift actGift = new ShoppingActGift();
                        actGift.handleGoodsJson(giftJson);
                        // For any type other than 2 every gift is forced checked; with type 2 the
                        // checked state is whatever handleGoodsJson set. Example: type 1 with
                        // three gifts puts all three into aleadySecgifts, giving aleadySecCount 3.
                        if(actType!=2){
                            actGift.setChecked(true);
                        }
                        gifts.add(actGift);
                        if(aleadySecgifts!=null&&actGift.isChecked()){
                            aleadySecgifts.add(actGift);
                        }
                    }
                    // Counts every preselected gift in the list, including any left from earlier
                    // calls.
                    aleadySecCount = aleadySecgifts.size();
                }
            }

            // 优惠券
            JSONArray jsonArray = jsonObj.optJSONArray("coupon");
            // Coupons join gifts but never aleadySecgifts, so getActJson does not send them and
            // aleadySecCount leaves them out.
            if(jsonArray!=null&&jsonArray.length()>0) {
                int size = jsonArray.length();
                if(gifts==null){gifts=new ArrayList<>();}
                for(int i=0;i<size;i++){
                    giftJson = jsonArray.optJSONObject(i);
                    ShoppingActGift actGift = new ShoppingActGift();
                    actGift.handleCouponJson(giftJson);
                    gifts.add(actGift);
                }
            }
    }


    /**
     * Same parsing as handleTermJson, plus two summary columns built side by side: sb0 gets a name
     * per line and sb1 the matching x-count.
     */
    public void handleShopJson(JSONObject jsonObject){

        activity_id = jsonObject.optString("activity_id");
        title = jsonObject.optString("title");
        tag = jsonObject.optString("tag");
        StringBuffer sb0 = new StringBuffer();
        StringBuffer sb1 = new StringBuffer();
        JSONObject jsonObj =  jsonObject.optJSONObject("calculation");
        discount = jsonObj.optInt("discount");
        JSONObject giftJson =  jsonObj.optJSONObject("gift");
        if(giftJson!=null&&giftJson.length()>0) {
            JSONArray jsonArray = giftJson.optJSONArray("gifts");
            if(jsonArray!=null&&jsonArray.length()>0) {
                actType = giftJson.optInt("type");
                int size = jsonArray.length();
                if (gifts==null){gifts=new ArrayList<>();}
                if (aleadySecgifts==null){aleadySecgifts = new ArrayList<>();}
                for(int i=0;i<size;i++){
                    giftJson = jsonArray.optJSONObject(i);
                    ShoppingActGift actGift = new ShoppingActGift();
                    actGift.handleGoodsJson(giftJson);
                    if(actType!=2){
                        actGift.setChecked(true);
                    }
                    gifts.add(actGift);
                    if(aleadySecgifts!=null&&actGift.isChecked()){
                        aleadySecgifts.add(actGift);
                    }
                    // Only checked gifts reach the summary; with actType 2, unchecked gifts stay
                    // in gifts but are not shown.
                    if (actGift.isChecked()){
                        sb0.append(actGift.getName());
                        sb0.append("\n");
                        sb1.append("x" + actGift.getNumber());
                        sb1.append("\n");
                    }
                }
            }
        }

        // 优惠券
        JSONArray jsonArray = jsonObj.optJSONArray("coupon");
        if(jsonArray!=null&&jsonArray.length()>0) {
            int size = jsonArray.length();
            if(gifts==null){gifts=new ArrayList<>();}
            for(int i=0;i<size;i++){
                giftJson = jsonArray.optJSONObject(i);
                ShoppingActGift actGift = new ShoppingActGift();
                actGift.handleCouponJson(giftJson);
                // Every coupon is added to the summary with the 优惠券: prefix, with no checked test.
                sb0.append("优惠券:"+ actGift.getName());
                sb0.append("\n");
                sb1.append("x"+actGift.getNumber());
                sb1.append("\n");
                gifts.add(actGift);
            }
        }
        // Each entry ends with a newline, so the last character is dropped: gifts A x1 and B x2
        // give giftValue A, newline, B and giftNum x1, newline, x2. With no entries both buffers
        // are empty and giftValue and giftNum keep their earlier values.
        if(sb0.length()>1&&sb1.length()>1){
            sb0 = sb0.delete(sb0.length()-1,sb0.length());
            sb1 = sb1.delete(sb1.length()-1,sb1.length());
            giftValue = sb0.toString();
            giftNum = sb1.toString();
        }
    }

    /**
     * Iterates gifts directly, so a parser must have created that list first. Entries whose
     * holderType equals Constants.TYPE_BODY1 are listed with the 优惠券: prefix, as handleShopJson
     * does for coupons; the rest are listed only when checked.
     */
    public void handleGoodsGiftJson(){

        StringBuffer sb0 = new StringBuffer();
        StringBuffer sb1 = new StringBuffer();
        for(ShoppingActGift actGift:gifts){
            if(actGift.getHolderType()== Constants.TYPE_BODY1){
                sb0.append("优惠券:"+actGift.getName());
                sb0.append("\n");
                sb1.append("x" + actGift.getNumber());
                sb1.append("\n");
                 // Skips the checked test, so these rows appear whether or not they are checked.
                 continue;
            }
            if (actGift.isChecked()){
                sb0.append(actGift.getName());
                sb0.append("\n");
                sb1.append("x" + actGift.getNumber());
                sb1.append("\n");
            }
        }

        if(sb0.length()>1&&sb1.length()>1){
            sb0 = sb0.delete(sb0.length()-1,sb0.length());
            sb1 = sb1.delete(sb1.length()-1,sb1.length());
            giftValue = sb0.toString();
            giftNum = sb1.toString();
        }else{
            giftValue = null;
            giftNum = null;
        }

    }


    /**
     * Builds a JSON object with activity_id and discount always, and a gifts array of item_id,
     * item_type and item_number per entry of aleadySecgifts. It uses the preselected list captured
     * during parsing, not the current checked flags in gifts.
     */
    public JSONObject getActJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("activity_id",activity_id);
        json.put("discount",discount);
        // A null or empty list leaves out the gifts key entirely instead of writing an empty
        // array.
        if(aleadySecgifts!=null&&aleadySecgifts.size()>0){
            JSONArray giftArray = new JSONArray();
            for(ShoppingActGift bean:aleadySecgifts) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("item_id", bean.getId());
                jsonObject.put("item_type", bean.getType());
                jsonObject.put("item_number", bean.getNumber());
                giftArray.put(jsonObject);
            }
            json.put("gifts",giftArray);
        }
        return json;
    }



    public void setTitle(String title) {
        this.title = title;
    }

    public void setActType(int actType) {
        this.actType = actType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public void setDes(String des) {
        this.des = des;
    }


    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public int getActType() {
        return actType;
    }

    /**
     * True only for actType 2, the mode in which the parsers do not force gifts checked.
     */
    public boolean isOptionalType(){
        return actType==2;
    }


    public ArrayList<ShoppingActGift> getGifts() {
        return gifts;
    }

    /**
     * Returns the list itself, which stays null until a parser sees a non-empty gift.gifts array.
     */
    public ArrayList<ShoppingActGift> getAleadySecgifts() {
        return aleadySecgifts;
    }

    public int getAleadySecCount() {
        return aleadySecCount;
    }

    public String getGiftValue() {
        return giftValue;
    }

    public String getGiftNum() {
        return giftNum;
    }

    public int getDiscount() {
        return discount;
    }

    public String getDes() {
        return des;
    }

    public String getActivity_id() {
        return activity_id;
    }
}
