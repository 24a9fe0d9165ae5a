/*
 * Holds an account statement: a list of orders plus three integer totals. Each OrderList entry
 * carries its own order fields and a nested list of Goods_list items, so the data forms a tree of
 * statement, orders and goods. Every field is written and read only through plain setters and
 * getters.
 */
package com.quaravik.app.bean;

import java.util.List;

public class AccountOrderDetailsBean {

    /**
     * The list is null until setOrderList is called. No empty list is created by default.
     */
    private List<OrderList> orderList;
    /**
     * The totals are ints and default to 0 when never set, unlike the string amounts inside each
     * order.
     */
    private int countMoney;//账单总额
    private int couponsMoney;//优惠券金额
    private int accountMoney;//账户流水总金额

    public void setOrderList(List<OrderList> orderList) {
        this.orderList = orderList;
    }
    public List<OrderList> getOrderList() {
        return orderList;
    }


    public void setCountMoney(int countMoney) {
        this.countMoney = countMoney;
    }

    public int getCountMoney() {
        return countMoney;
    }

    public void setCouponsMoney(int couponsMoney) {
        this.couponsMoney = couponsMoney;
    }

    public int getCouponsMoney() {
        return couponsMoney;
    }

    public void setAccountMoney(int accountMoney) {
        this.accountMoney = accountMoney;
    }

    public int getAccountMoney() {
        return accountMoney;
    }


    /**
     * One order in the statement. It is static and nested, so it can be created without an
     * enclosing AccountOrderDetailsBean.
     */
    public static class OrderList {

        private String id;
        private String order_number;
        /**
         * The goods amount and the paid money are strings here, while the statement totals above
         * are ints. Mixing them needs an explicit parse.
         */
        private String goods_amount;
        private String pay_money;
        private String add_time;
        /**
         * goods_num is an int that defaults to 0. The per-item goods_number in Goods_list is a
         * string instead.
         */
        private int goods_num;
        /**
         * Null until set. Code that iterates it should check for null first.
         */
        private List<Goods_list> goods_list;
        public void setId(String id) {
            this.id = id;
        }
        public String getId() {
            return id;
        }

        public void setOrder_number(String order_number) {
            this.order_number = order_number;
        }
        public String getOrder_number() {
            return order_number;
        }

        public void setGoods_amount(String goods_amount) {
            this.goods_amount = goods_amount;
        }
        public String getGoods_amount() {
            return goods_amount;
        }

        public void setPay_money(String pay_money) {
            this.pay_money = pay_money;
        }
        public String getPay_money() {
            return pay_money;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }
        public String getAdd_time() {
            return add_time;
        }

        public void setGoods_num(int goods_num) {
            this.goods_num = goods_num;
        }
        public int getGoods_num() {
            return goods_num;
        }

        public void setGoods_list(List<Goods_list> goods_list) {
            this.goods_list = goods_list;
        }
        public List<Goods_list> getGoods_list() {
            return goods_list;
        }

    }



    /**
     * One goods entry within an order, with an id, a thumbnail string and a quantity string.
     */
    public static class Goods_list  {

        private String goods_id;
        private String goods_thumb;
        private String goods_number;
        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }
        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_number(String goods_number) {
            this.goods_number = goods_number;
        }
        public String getGoods_number() {
            return goods_number;
        }

        public void setGoods_thumb(String goods_thumb) {
            this.goods_thumb = goods_thumb;
        }
        public String getGoods_thumb() {
            return goods_thumb;
        }

    }
}
