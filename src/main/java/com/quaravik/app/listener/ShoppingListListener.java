/*
 * Callback set for add, back and money-refresh requests from shopping lists.
 */
package com.quaravik.app.listener;

public interface ShoppingListListener {
    void requestAdd(boolean isAdd);

    void requestBack(boolean isAdd);

    void needrefreshMoney();
}
