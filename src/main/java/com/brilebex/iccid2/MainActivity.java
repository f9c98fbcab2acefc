/*
 * Hosts the app's screens in one fragment container. On first creation it shows Home_Fragment, and
 * if a network is connected it starts checkversion. When READ_PHONE_STATE is granted, it forwards
 * that result to the fragment tagged "User Account" so that fragment can refill its fields.
 */
package com.brilebex.iccid2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.brilebex.iccid2.fragments.Home_Fragment;
import com.brilebex.iccid2.fragments.UserAccount_Fragment;

public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Only on first creation. After a rotation the fragment manager restores the fragment
		// already in the container, and replacing it here would throw that screen away.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new Home_Fragment()).commit();
		}

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no network, so no version check is started
		// while offline.
		if (networkInfo != null && networkInfo.isConnected()) {
			new checkversion(this, this).execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == UserAccount_Fragment.REQUEST_READ_PHONE_STATE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Null when the SIM screen is not showing; then there is nothing to refresh.
			UserAccount_Fragment fragment = (UserAccount_Fragment) getSupportFragmentManager().findFragmentByTag("User Account");
			if (fragment != null) {
				fragment.aggiorna();
			}
		}
	}
}
