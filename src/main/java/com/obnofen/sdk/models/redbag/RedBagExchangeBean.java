/*
 * Holds one exchange amount and a flag saying whether it is the amount currently in use.
 */
package com.obnofen.sdk.models.redbag;

/**
 * 兑换详情
 */
public class RedBagExchangeBean {

    private String amount;//兑换额度
    private boolean select;//是否为当前使用额度

    public String getAmount() {
        return amount;
    }

    /**
     * The getter is named isSelected but the setter is setSelect, so tools that pair accessors by
     * name may not link them.
     */
    public boolean isSelected() {
        return select;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return "RedBagExchangeBean{" +
                "amount='" + amount + '\'' +
                ", select=" + select +
                '}';
    }

}
