/*
 * Home screen fragment. It inflates its layout and gives the scroll view a portrait background,
 * then swaps between portrait and landscape images on configuration changes. Its button replaces
 * the content of frame_container with UserAccount_Fragment. Each time the view is created, it
 * requests a one-shot interstitial through Lanciaad, but only when a network is connected. The
 * settings menu item is hidden on this screen.
 */
package com.brilebex.iccid2.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.brilebex.iccid2.Lanciaad;
import com.brilebex.iccid2.R;

@SuppressLint("NewApi")
public class Home_Fragment extends Fragment {

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.home_fragment, container, false);
		setHasOptionsMenu(true);

		ScrollView layout = view.findViewById(R.id.rl1);
		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			layout.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),  R.drawable.sfondo_portrait) );
		}
		else{
			layout.setBackground(ContextCompat.getDrawable(getActivity(),  R.drawable.sfondo_portrait) );
		}
		
		Button bt = view.findViewById(R.id.bt1);

		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// No back-stack entry is added, so Back does not restore this fragment through the
				// fragment manager.
				ft.replace(R.id.frame_container, new UserAccount_Fragment(), "User Account");
				ft.commit();
			}
		});

		// Lancio Ad interstitial Admob
		if(isNetworkAvailable()){
			// This runs on every onCreateView, including recreations, so each one can trigger
			// another ad.
			Lanciaad lanciaad = new Lanciaad(getActivity());
			lanciaad.execute();
		}

		return view;
	}
	
    /**
     * Checks only the active network. No active network, or one still connecting, counts as
     * unavailable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        int sdk = Build.VERSION.SDK_INT;
        
        // Relies on view having been set by onCreateView before any configuration change reaches
        // the fragment.
        final ScrollView layout = view.findViewById(R.id.rl1);

	     	// Other orientation values, such as undefined, leave the current background unchanged.
	     	if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
	     	{
	     		if(sdk < Build.VERSION_CODES.JELLY_BEAN){
	     			layout.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),  R.drawable.sfondo_landscape) );
	     		}
	     		else{
	     			layout.setBackground(ContextCompat.getDrawable(getActivity(),  R.drawable.sfondo_landscape) );
	     		}
	        
	       }
	       
	       else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
	    	   if(sdk < Build.VERSION_CODES.JELLY_BEAN){
	       			layout.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),  R.drawable.sfondo_portrait) );
	       		}
	       		else{
	       			layout.setBackground(ContextCompat.getDrawable(getActivity(),  R.drawable.sfondo_portrait) );
	       		}
	       }
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu must contain action_settings, because the found item is used without a null
		// check. UserAccount_Fragment makes it visible again.
		menu.findItem(R.id.action_settings).setVisible(false);
	}

}
