/*
 * Pairs a user's id and email with a video count and a timer value. The three-argument constructor
 * starts the count at zero and copies the caller's timer. With no setters, all four values stay as
 * constructed.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

class VideoRecord {

    private String userEmailId;
    private String userId;
    private Integer videoCount;
    private long videoTimer;

    public VideoRecord() {
    }

    VideoRecord(String uId, String uEmailId, long videocountTimer) {
        this.userId = uId;
        this.userEmailId = uEmailId;
        this.videoCount = 0;
        this.videoTimer = videocountTimer;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserEmailId() {
        return this.userEmailId;
    }

    public Integer getVideoCount() {
        return this.videoCount;
    }

    public long getVideoTimer() {
        return this.videoTimer;
    }
}
