/*
 * Pairs a user's id and email with a tap count and a timer value. The three-argument constructor
 * starts the count at zero and takes the timer from the caller. Neither value can change
 * afterward.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

class TapRecord {

    private String userEmailId;
    private String userId;
    private Integer tapCount;
    private long tapTimer;

    public TapRecord() {
    }

    TapRecord(String uId, String uEmailId, long tapCountTimer) {
        this.userId = uId;
        this.userEmailId = uEmailId;
        this.tapCount = 0;
        this.tapTimer = tapCountTimer;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserEmailId() {
        return this.userEmailId;
    }

    public Integer getTapCount() {
        return this.tapCount;
    }

    public long getTapTimer() {
        return this.tapTimer;
    }
}
