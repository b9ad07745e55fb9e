/*
 * Holds one user's coin balance alongside a daily and an hourly timer value. The two-argument
 * constructor sets the balance and both timers to zero. The no-argument constructor leaves coins
 * null.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

class CoinRecord {
    private Integer coins;

    private String userEmailId;
    private String userId;
    private long dailyTimer;
    private long hourlyTimer;

    public CoinRecord() {
    }

    CoinRecord(String uid, String uEmailId) {
        this.userId = uid;
        this.userEmailId = uEmailId;
        this.coins = 0;
        this.dailyTimer = 0;
        this.hourlyTimer = 0;
    }

    public long getDailyTimer() {
        return this.dailyTimer;
    }

    public long getHourlyTimer() {
        return this.hourlyTimer;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserEmailId() {
        return this.userEmailId;
    }

    public Integer getCoins() {
        return this.coins;
    }

    /**
     * Only the balance has a setter, so the id, email and timers change only through construction.
     */
    void setCoins(Integer coins) {
        this.coins = coins;
    }
}
