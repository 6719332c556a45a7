package com.privolin.personalcloud;

import android.os.Bundle;

/**
 * The launcher: shows MainFragment, which holds the whole sign-in.
 */
public class M3LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MainFragment())
					.commit();
		}
	}

}
