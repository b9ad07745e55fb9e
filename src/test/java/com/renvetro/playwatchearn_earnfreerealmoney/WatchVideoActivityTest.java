/*
 * Checks the video screen: each of five watches adds 5 coins (5, 10, … 25), and a sixth is refused
 * with a four-hour countdown while the coins stay at 25.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WatchVideoActivityTest extends AppTestSupport {

    @Test
    public void fiveVideosEarnFiveCoinsEachThenWaitFourHours() {
        signUp("video@example.com");
        WatchVideoActivity videos = open(WatchVideoActivity.class, null);
        for (int video = 1; video <= 5; video++) {
            videos.findViewById(R.id.channel1Watch).performClick();
            idle();
            assertEquals(Integer.valueOf(5 * video), stored("User Info", "video@example.com", CoinRecord.class).getCoins());
        }

        videos.findViewById(R.id.channel1Watch).performClick();
        idle();
        // Just after the fifth video, less than 4 h remain, so the countdown reads 3:59:ss.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Coin will be credited after 3:59:"));
        assertEquals(Integer.valueOf(25), stored("User Info", "video@example.com", CoinRecord.class).getCoins());
    }
}
