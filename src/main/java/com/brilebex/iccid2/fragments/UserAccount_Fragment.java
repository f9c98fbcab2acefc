/*
 * Displays device and network identifiers. ICCID, IMEI and IMSI appear only while READ_PHONE_STATE
 * is granted; Android ID, Wi-Fi MAC, IP and SSID are always shown. Without the permission, the
 * first three fields show an underlined red prompt, and tapping one requests the permission;
 * aggiorna rereads those values into the same views. onCreateView starts a one-shot interstitial
 * through Lanciaad. onResume starts the repeating schedule through Lanciaad2, and onPause cancels
 * both the pending download and the schedule. The settings item shares the SIM serial as plain
 * text.
 */
package com.brilebex.iccid2.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brilebex.iccid2.AdmobInterstitial2;
import com.brilebex.iccid2.Lanciaad;
import com.brilebex.iccid2.Lanciaad2;
import com.brilebex.iccid2.R;

@SuppressLint("InlinedApi")
public class UserAccount_Fragment extends Fragment  {
	/**
	 * The permission result is delivered to the activity's callback with this request code.
	 */
	public final static int REQUEST_READ_PHONE_STATE = 0;

	View view;
	/**
	 * Kept so onPause can cancel the download that onResume started.
	 */
	Lanciaad2 lanciaad2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.user_account_fragment, container, false);
		setHasOptionsMenu(true);

		TextView tv1 = view.findViewById(R.id.tv1);
		TextView tv2 = view.findViewById(R.id.tv2);
		TextView tv3 = view.findViewById(R.id.tv3);
		final TextView tv4 = view.findViewById(R.id.tv4);
		TextView tv5 = view.findViewById(R.id.tv5);
		TextView tv6 = view.findViewById(R.id.tv6);
		TextView tv7 = view.findViewById(R.id.tv7);
		TextView top2 = view.findViewById(R.id.top2);
		TextView top3 = view.findViewById(R.id.top3);

		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

		final SubscriptionManager sManager = (SubscriptionManager) getActivity().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		
		//Iccid
		if(checkPermission()) {
			// Fallback value. On Lollipop MR1 and later, the ICCID of the slot-0 subscription
			// overrides it when that subscription exists.
			String simID = tm.getSimSerialNumber();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
			{
				// No subscription info when slot 0 has no SIM
				SubscriptionInfo subInfo = sManager.getActiveSubscriptionInfoForSimSlotIndex(0);
				if (subInfo != null) {
					simID = subInfo.getIccId();
				}
			}
			// A null value leaves the layout's default text in place, but the color still turns
			// black.
			if(simID!=null){
				tv1.setText(simID);
			}
			tv1.setTextColor(Color.BLACK);
		}else{
			// The underlined red prompt marks a tappable field; the listeners below request the
			// permission.
			tv1.setText(Html.fromHtml("<u>"+getString(R.string.due)+"</u>"));
			tv1.setTextColor(Color.RED);
		}
		
		//Imei
		if(checkPermission()) {
			String IMEI = tm.getDeviceId();
			if(IMEI!=null){
				tv2.setText(IMEI);
			}
			tv2.setTextColor(Color.BLACK);
		}else{
			tv2.setText(Html.fromHtml("<u>"+getString(R.string.due)+"</u>"));
			tv2.setTextColor(Color.RED);
		}

		//Imsi
		if(checkPermission()) {
			String IMSI = tm.getSubscriberId();
			if(IMSI!=null){
				tv3.setText(IMSI);
			}
			tv3.setTextColor(Color.BLACK);
		}else{
			tv3.setText(Html.fromHtml("<u>"+getString(R.string.due)+"</u>"));
			tv3.setTextColor(Color.RED);
		}
		
		//ID Android
		String ID = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
		if(ID!=null){
			tv4.setText(ID);
		}
		
		//MAC Wi-fi
	    android.net.wifi.WifiManager manager = (android.net.wifi.WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
	    android.net.wifi.WifiInfo info = manager.getConnectionInfo();
	    String address = info.getMacAddress();
	    if(address!=null){
	    	tv5.setText(address);
	    }
	    //IP
	    String ip = android.text.format.Formatter.formatIpAddress(manager.getConnectionInfo().getIpAddress());
	    
	    // formatIpAddress reads the int in little-endian order, so 0x0100A8C0 becomes 192.168.0.1.
	    if(ip!=null){
	    	tv6.setText(ip);
	    }
	    
	    //Rete WiFi
	    String retename = info.getSSID();
	    // getSSID wraps a UTF-8 network name in double quotes, and those quotes are displayed as
	    // returned.
	    if(retename!=null){
	    	tv7.setText(retename);
	    }

	    // Registering onclick listeners

		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is made only while the permission is missing, so taps after a grant
				// do nothing.
				if (!checkPermission()) {
					ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
				}
			}
		});
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkPermission()) {
					ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
				}
			}
		});
		tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkPermission()) {
					ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
				}
			}
		});

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			top2.setText("");
			top3.setText("");
		}

		if(isNetworkAvailable()){
	    	// This one-shot ad is requested right before onResume starts the one-minute schedule,
	    	// so opening the screen triggers both.
	    	Lanciaad lanciaad = new Lanciaad(getActivity());
			lanciaad.execute();
	    }

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Lancio l'ad inter ogni minuto
		if(isNetworkAvailable()){
			// A new task is created on each resume, because an AsyncTask can execute only once.
			lanciaad2 = new Lanciaad2(getActivity());
			lanciaad2.execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancello la ripetizione
		if(lanciaad2 != null){
			// If the download is still running, cancelling it skips onPostExecute. If the download
			// already finished, the next line stops the schedule it started.
			lanciaad2.cancel(true);
		}
		AdmobInterstitial2.cancelInterstitial();
	}
	
	public void aggiorna(){
		// Calls TelephonyManager without checkPermission, so it assumes READ_PHONE_STATE has
		// already been granted.
		TextView tv1 = view.findViewById(R.id.tv1);
		TextView tv2 = view.findViewById(R.id.tv2);
		TextView tv3 = view.findViewById(R.id.tv3);
		
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

		final SubscriptionManager sManager = (SubscriptionManager) getActivity().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		
		//Iccid
		String simID = tm.getSimSerialNumber();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			// No subscription info when slot 0 has no SIM
			SubscriptionInfo subInfo = sManager.getActiveSubscriptionInfoForSimSlotIndex(0);
			if (subInfo != null) {
				simID = subInfo.getIccId();
			}
		}
		// Only non-null values change text and color, so a field still showing the red prompt
		// stays red when its value is null.
		if(simID!=null){
			tv1.setText(simID);
		}
		if(simID!=null){
			tv1.setTextColor(Color.BLACK);
		}
		
		//Imei
		String IMEI = tm.getDeviceId();
		if(IMEI!=null){
			tv2.setText(IMEI);
		}
		if(IMEI!=null){
			tv2.setTextColor(Color.BLACK);
		}

		//Imsi
		String IMSI = tm.getSubscriberId();
		if(IMSI!=null){
			tv3.setText(IMSI);
		}
		if(IMSI!=null){
			tv3.setTextColor(Color.BLACK);
		}
	}
	
	public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

	private boolean checkPermission(){
	    String permission = Manifest.permission.READ_PHONE_STATE;
	    int res = getActivity().checkCallingOrSelfPermission(permission);
	    return (res == PackageManager.PERMISSION_GRANTED);      
	}  

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_settings); 
		if(item  != null){
			item.setVisible(true);
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
       		case R.id.action_settings:
       		{
       			// Shares the TelephonyManager serial, which can differ from the slot-0 ICCID shown
       			// on screen. A null serial shares nothing, but the click still counts as handled.
       			if(checkPermission()){
       				TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE); 
       				String simID = tm.getSimSerialNumber();
       				if(simID!=null){		
				    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				    	sharingIntent.setType("text/plain");
				    	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Seriale Sim - Iccid");
				    	sharingIntent.putExtra(Intent.EXTRA_TEXT, simID);
				   		startActivity(Intent.createChooser(sharingIntent, "Condividi con"));
       				}
       			}
       			else{
       				Toast.makeText(getActivity(), "Per condividere devi prima dare il permesso di accedere ai dati.",Toast.LENGTH_SHORT).show();
       			}
       		}
       		// Returning true consumes the action_settings click. Other ids return false so other
       		// handlers can process them.
       		return true;
       	default:
        break;
        }
		return false;
	}
}
