/*
 * The launcher screen: it inflates R.layout.main, and its two buttons start BlockActivity or
 * AllowActivity through explicit intents. It keeps no state and is not finished, so going back
 * from either screen returns here.
 */
package com.velsavan.callblock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dratelin.telemarketer.blocker.R;

/**
 * Launcher: leads to the Block and the Allow screen.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		findViewById(R.id.btn_block).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, BlockActivity.class));
			}
		});
		findViewById(R.id.btn_allow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AllowActivity.class));
			}
		});
	}
}
