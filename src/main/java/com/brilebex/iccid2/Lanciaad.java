/*
 * Downloads an interstitial ad unit id as text on a background thread. Back on the UI thread, it
 * passes that id to AdmobInterstitial for a one-shot ad. All lines are joined with no separator. A
 * malformed URL or any I/O failure is swallowed, and the field's initial value is used instead.
 */
package com.brilebex.iccid2;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class Lanciaad extends AsyncTask<String, String, String> {

    private Activity mActivity;
	private String inter = "YOUR_ADMOB_INTERSTITIAL_ID";
    
    public Lanciaad(Activity activity) {
        mActivity = activity;
    }

	@Override
	protected String doInBackground(String... params) {
			try {
					URL url = new URL("http://www.apphost.example/admin/ans/infosimapp/adsopra.txt");
					BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
					StringBuilder builder = new StringBuilder(100);
				    String line; 
				    while ((line = in.readLine()) != null) {
				    	builder.append(line);
				    }

					inter = builder.toString();
					in.close();
							    	
			     } catch (MalformedURLException e) {
			
			        } catch (IOException e) {
			
		            }
					
					return inter;
			}

	   protected void onProgressUpdate() {
	      
	    }
	    @Override
	    protected void onPreExecute() {
	    	
	    }
	    @Override
	    protected void onPostExecute(String result) {
			// This uses the inter field rather than result. Both hold the same string, because
			// doInBackground returns inter.
			AdmobInterstitial.loadInterstitial(mActivity, inter);
	    }
	}
