/*
 * Checks redeeming: with 0 coins the redeem is refused; with enough coins the cost is taken and a
 * request record is stored. An immediate second click is refused as well. From 20500 coins,
 * redeeming 20 leaves 500, so that button costs 20000 coins.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RedeemActivityTest extends AppTestSupport {

    @Test
    public void redeemTakesTheCoinsAndStoresTheRequest() {
        signUp("redeem@example.com");
        RedeemActivity redeem = open(RedeemActivity.class, null);
        redeem.findViewById(R.id.redeem5Btn).performClick();
        idle();
        assertEquals("Not Enough Coin", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(0), stored("User Info", "redeem@example.com", CoinRecord.class).getCoins());

        setCoins("redeem@example.com", 20500);
        redeem = open(RedeemActivity.class, null);
        redeem.findViewById(R.id.redeem20Btn).performClick();
        assertEquals("We have received your payout request. You will hear from us within 24 hours.", ShadowToast.getTextOfLatestToast());
        // No idle ran between the clicks, so the refusal shows that the first deduction already
        // counts before anything is stored.
        redeem.findViewById(R.id.redeem20Btn).performClick(); // again, before the first is stored
        idle();
        assertEquals("Not Enough Coin", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(500), stored("User Info", "redeem@example.com", CoinRecord.class).getCoins());
        assertEquals(Integer.valueOf(20), stored("Redeem Request Info", "redeem@example.com", RedeemRecord.class).getRedeemAmount());
    }
}
