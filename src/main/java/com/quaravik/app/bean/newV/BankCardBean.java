/*
 * Mutable holder for one bound card, filled through its setters. BankCardAdapter shows bankIcon
 * through AppUtils.imageShow and bankName and cardNo as text.
 */
package com.quaravik.app.bean.newV;

/**
 * A bound bank card from umfintech/card-list. cardNo holds only the last four digits.
 */
public class BankCardBean {
    private String bankIcon;
    private String bankName;
    /**
     * Not shown in the card row; the adapter displays only the icon, bank name and cardNo.
     */
    private String cardId;
    private String cardNo;

    public String getBankIcon() {
        return bankIcon;
    }

    public void setBankIcon(String bankIcon) {
        this.bankIcon = bankIcon;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
