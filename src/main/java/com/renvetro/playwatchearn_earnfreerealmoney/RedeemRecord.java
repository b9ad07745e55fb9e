/*
 * Holds one user's id and email with a redeem amount. All three are fixed at construction, since
 * there are no setters, and all stay null under the no-argument constructor.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

class RedeemRecord {

    private String userEmailId;
    private String userId;
    private Integer redeemAmount;

    public RedeemRecord() {
    }

    RedeemRecord(String uId, String uEmailId, Integer rAmount) {
        this.userId = uId;
        this.userEmailId = uEmailId;
        this.redeemAmount = rAmount;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserEmailId() {
        return this.userEmailId;
    }

    public Integer getRedeemAmount() {
        return this.redeemAmount;
    }
}
