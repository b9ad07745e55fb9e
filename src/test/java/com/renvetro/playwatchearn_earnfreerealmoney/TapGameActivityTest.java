/*
 * Checks the tap game. A round takes 250 taps to bring the counter to 0, and one more tap finishes
 * it and pays 5 coins. With the round count at 20 no coins are paid until a day has passed; after
 * that the count resets to 0.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TapGameActivityTest extends AppTestSupport {

    private static final String EMAIL = "tap@example.com";

    /** Taps the counter down from 250 to 0, then once more to finish the round. */
    private static void playRound(TapGameActivity game) {
        for (int tap = 0; tap <= 250; tap++) {
            game.findViewById(R.id.tap_image_btn).performClick();
        }
        idle();
    }

    private static void storeTapRecord(String property, Object value) {
        store("User Tap Game Info", stored("User Tap Game Info", EMAIL, TapRecord.class).getUserId(), property, value);
    }

    @Test
    public void roundsEarnFiveCoinsThenWaitADayAfterTwenty() {
        signUp(EMAIL);
        TapGameActivity game = open(TapGameActivity.class, null);
        game.findViewById(R.id.tap_image_btn).performClick();
        // One tap takes the counter from 250 to 249.
        assertEquals("249", ((TextView) game.findViewById(R.id.tapCounterTxt)).getText().toString());
        // 249 more taps bring it to 0.
        for (int tap = 1; tap < 250; tap++) {
            game.findViewById(R.id.tap_image_btn).performClick();
        }
        assertEquals("0", ((TextView) game.findViewById(R.id.tapCounterTxt)).getText().toString());
        game.findViewById(R.id.tap_image_btn).performClick();
        idle();
        assertEquals(Integer.valueOf(5), stored("User Info", EMAIL, CoinRecord.class).getCoins());
        assertEquals(Integer.valueOf(1), stored("User Tap Game Info", EMAIL, TapRecord.class).getTapCount());

        // Setting the stored count to 20 reaches the daily limit, so the next round pays nothing.
        storeTapRecord("tapCount", 20);
        playRound(game);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Coin will be credited after 23:59:"));
        assertEquals(Integer.valueOf(5), stored("User Info", EMAIL, CoinRecord.class).getCoins());

        // Moves the timer 25 h back (90,000,000 ms), past the one-day wait, so the next round pays
        // and resets the count.
        storeTapRecord("tapTimer", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        playRound(game);
        assertEquals("Added 5 coins", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(10), stored("User Info", EMAIL, CoinRecord.class).getCoins());
        assertEquals(Integer.valueOf(0), stored("User Tap Game Info", EMAIL, TapRecord.class).getTapCount());
    }
}
