/*
 * Checks Home after sign-up: it shows the name and stored coins, the daily (10) and hourly (4)
 * bonuses, the refresh button, the instructions menu and the lottery button. It also checks that
 * with the coin record deleted, no bonus or redeem goes through.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTestSupport {

    /**
     * Fails with ClassCastException if the view is not a TextView.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheUsersNameAndCoins() {
        Intent home = signUp("home@example.com");
        // Set before Home opens, so Home reads 42 when it first loads.
        setCoins("home@example.com", 42);
        HomeActivity screen = open(HomeActivity.class, home);
        assertEquals("home@example.com", text(screen, R.id.userProfileName));
        assertEquals("42", text(screen, R.id.userProfileRTCoin));
    }

    @Test
    public void dailyBonusOncePerDay() {
        // Taken before the click, so the stored timer must lie within 60 s of this time.
        long before = System.currentTimeMillis();
        HomeActivity home = open(HomeActivity.class, signUp("daily@example.com"));
        home.findViewById(R.id.daily_earn_btn).performClick();
        idle();
        // One daily claim on a new account turns 0 coins into 10.
        assertEquals("10", text(home, R.id.userProfileRTCoin));
        CoinRecord record = stored("User Info", "daily@example.com", CoinRecord.class);
        assertEquals(Integer.valueOf(10), record.getCoins());
        assertTrue(Math.abs(record.getDailyTimer() - before) < 60000);

        home.findViewById(R.id.daily_earn_btn).performClick();
        idle();
        // A second claim in the same day is refused with a countdown; just after a claim, less
        // than 24 h remain, so it reads 23:59:ss.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Claim after 23:59:"));
        assertEquals(Integer.valueOf(10), stored("User Info", "daily@example.com", CoinRecord.class).getCoins());
    }

    @Test
    public void hourlyBonusAddsFourCoins() {
        long before = System.currentTimeMillis();
        HomeActivity home = open(HomeActivity.class, signUp("hourly@example.com"));
        home.findViewById(R.id.hourly_earn_btn).performClick();
        idle();
        // The hourly bonus adds 4 to the starting 0.
        assertEquals("4", text(home, R.id.userProfileRTCoin));
        CoinRecord record = stored("User Info", "hourly@example.com", CoinRecord.class);
        assertEquals(Integer.valueOf(4), record.getCoins());
        assertTrue(Math.abs(record.getHourlyTimer() - before) < 60000);
    }

    @Test
    public void withoutAUserRecordNoBonusOrRedeemGoesThrough() {
        Intent intent = signUp("norecord@example.com");
        // The record is removed after sign-up but before Home opens, so Home finds nothing to show
        // and the coin field stays empty.
        removeUserInfo("norecord@example.com");
        HomeActivity home = open(HomeActivity.class, intent);
        home.findViewById(R.id.daily_earn_btn).performClick();
        home.findViewById(R.id.hourly_earn_btn).performClick();
        idle();
        assertEquals("", text(home, R.id.userProfileRTCoin));
        RedeemActivity redeem = open(RedeemActivity.class, null);
        redeem.findViewById(R.id.redeem5Btn).performClick();
        // Read right after the click, with no idle.
        assertEquals("Not Enough Coin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coinRefreshShowsTheStoredCoins() {
        HomeActivity home = open(HomeActivity.class, signUp("refresh@example.com"));
        assertEquals("0", text(home, R.id.userProfileRTCoin));
        // Changed after Home has loaded, so only the refresh click can bring 123 onto the screen.
        setCoins("refresh@example.com", 123);
        home.findViewById(R.id.coin_refresh_btn).performClick();
        idle();
        assertEquals("123", text(home, R.id.userProfileRTCoin));
    }

    @Test
    public void instructionMenuOpensTheInstructions() {
        HomeActivity home = open(HomeActivity.class, signUp("menu@example.com"));
        // RoboMenu lets the activity fill its options menu without a real window.
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.instruction_menu);
        assertEquals("Instructions", item.getTitle().toString());
        // True means the activity handled the item; handling it also starts the instructions
        // screen, which nextScreen picks up.
        assertTrue(home.onOptionsItemSelected(item));
        InstructionActivity instructions = open(InstructionActivity.class, nextScreen(home));
        String rules = ((TextView) instructions.findViewById(R.id.instruction_text)).getText().toString();
        assertTrue(rules, rules.contains("Daily Bonus: 10 coins"));
    }

    @Test
    public void lotteryButtonOpensTheLottery() {
        HomeActivity home = open(HomeActivity.class, signUp("lottery@example.com"));
        home.findViewById(R.id.lotto_earn_btn).performClick();
        Intent lottery = nextScreen(home);
        assertEquals(LotteryActivity.class.getName(), lottery.getComponent().getClassName());
        // Opening the lottery screen only checks that it starts without throwing.
        open(LotteryActivity.class, lottery);
    }
}
