/*
 * Order record for one payment, holding the order and product fields plus the WeltaNiaRole that
 * pays, all fixed at construction. The role getters forward to that role. With a null role each of
 * them throws NullPointerException, while the order getters still work.
 */
package com.weltania.android.bean;

/**
 * An order of the game for the role paying; the price is a text of fen.
 */
public class WeltaNiaPay {
    private final String orderNum;
    private final String productPrice;
    private final String productId;
    private final String productName;
    private final String productDesc;
    private final String currencyName;
    private final String extInfo;
    /**
     * The paying role, which the six role getters below read from.
     */
    private final WeltaNiaRole role;

    /**
     * Nothing is checked, so nulls and any price text are kept as given.
     */
    public WeltaNiaPay(String orderNum, String productPrice, String productId, String productName, String productDesc, String currencyName, String extInfo, WeltaNiaRole role) {
        this.orderNum = orderNum;
        this.productPrice = productPrice;
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.currencyName = currencyName;
        this.extInfo = extInfo;
        this.role = role;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getExtInfo() {
        return extInfo;
    }

    /**
     * Reads through to the role on each call instead of keeping its own value.
     */
    public String getRoleId() {
        return role.getRoleId();
    }

    public String getRoleLevel() {
        return role.getRoleLevel();
    }

    public String getRoleName() {
        return role.getRoleName();
    }

    public String getVipLevel() {
        return role.getVipLevel();
    }

    public String getServerId() {
        return role.getServerId();
    }

    public String getServerName() {
        return role.getServerName();
    }
}
