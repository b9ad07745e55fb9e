/*
 * Shows the activity_lottery layout when HomeActivity's lottery button opens it, and sets up no
 * views or listeners.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class LotteryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
    }
}
