package com.melretec.ossdk.agent.model;

/**
 * An order the game hands to FoyoOSSDK.pay or subPay. The game fills goodsId, cpOrderId, sId,
 * roleId, roleName and ext; the SDK sets payType (1 in-app, 2 subscription), the store's name, price
 * and currency (tppUnit) of the product, and the SDK order id (osOrderId).
 */
public class OSOrderParam {
    private String goodsId;
    private String goodsName;
    private String goodsPrice;
    private String tppUnit;
    private String cpOrderId;
    private String sId;
    private String roleId;
    private String roleName;
    private String ext;
    private String osOrderId;
    private int payType;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getTppUnit() {
        return tppUnit;
    }

    public void setTppUnit(String tppUnit) {
        this.tppUnit = tppUnit;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setOsOrderId(String osOrderId) {
        this.osOrderId = osOrderId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
