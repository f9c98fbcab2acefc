/*
 * Compares this build's version number with one published in a remote text file. When the remote
 * number is higher, it shows a non-cancelable dialog whose only button opens an update link.
 * doInBackground fetches the version text and then a store link from a second file, and the link
 * is fetched whether or not the first read succeeded. onPostExecute parses the version on the UI
 * thread, and it substitutes the Play Store page when the link is "-".
 */
package com.brilebex.iccid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

class checkversion extends AsyncTask<String, Integer, String> {

    private Context mContext;
    private Activity mActivity;
	/**
	 * Raw remote version text. If the download fails it stays "1", which is lower than version 4,
	 * so no dialog appears.
	 */
	private String versione = "1";
	/**
	 * The sentinel "-" means no link was fetched.
	 */
	private String link = "-";
	/**
	 * Version of this build. The dialog appears only when the remote number is strictly greater,
	 * for example remote 5 against 4.
	 */
	private int version = 4;

	public checkversion(Context context, Activity activity){
		mContext = context;
        mActivity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
				URL url = new URL("https://www.apphost.example/admin/ans/infosimapp/versione.txt");
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				StringBuilder builder = new StringBuilder(100);
			    String line;
			    while ((line = in.readLine()) != null) {
			    	builder.append(line);
			    }

				// Lines are concatenated without separators, so a file with lines "1" and "2"
				// yields "12".
				versione = builder.toString();
				in.close();
						
			    // The store link is read only after the version read succeeded. On either failure,
			    // link falls back to "-".
			    try {
			    	URL url2 = new URL("https://www.apphost.example/admin/ans/infosimapp/storelink.txt");
					BufferedReader in2 = new BufferedReader(new InputStreamReader(url2.openStream()));
					StringBuilder builder2 = new StringBuilder(100);
				    String line2;
				    while ((line2 = in2.readLine()) != null) {
				    	builder2.append(line2);
				    }

					link = builder2.toString();
					in2.close();
			    } catch (MalformedURLException e) {
					link = "-";
			    } catch (IOException e) {
					link = "-";
				}
			} catch (MalformedURLException e) {
				try{
					URL url2 = new URL("https://www.apphost.example/admin/ans/infosimapp/storelink.txt");
					BufferedReader in2 = new BufferedReader(new InputStreamReader(url2.openStream()));
					StringBuilder builder2 = new StringBuilder(100);
				    String line2;
				    while ((line2 = in2.readLine()) != null) {
				    	builder2.append(line2);
				    }

					link = builder2.toString();
					in2.close();
			    } catch (MalformedURLException ex) {
					link = "-";
			    } catch (IOException ex) {
					link = "-";
				}
			} catch (IOException e) {
				try{
					URL url2 = new URL("https://www.apphost.example/admin/ans/infosimapp/storelink.txt");
					BufferedReader in2 = new BufferedReader(new InputStreamReader(url2.openStream()));
					StringBuilder builder2 = new StringBuilder(100);
					String line2;
					while ((line2 = in2.readLine()) != null) {
						builder2.append(line2);
					}

					link = builder2.toString();
					in2.close();
				} catch (MalformedURLException ex) {
					link = "-";
				} catch (IOException ex) {
					link = "-";
				}
			}
					
			return versione;
			}

	   protected void onProgressUpdate() {
	    }
	    @Override
	    protected void onPreExecute() {
	    }
	    @Override
	    protected void onPostExecute(String result) {
			int webversion;
			try {
				// trim strips surrounding whitespace. Non-numeric text such as "v5" falls back to
				// the local version, which makes the comparison false.
				webversion = Integer.parseInt(versione.trim());
			} catch (NumberFormatException e) {
				webversion = version;
			}
			if(webversion > version){
				if(link.equals("-")){link = "https://play.google.com/store/apps/details?id=com.brilebex.iccid2";}
				AlertDialog.Builder alertDialogBuilder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					alertDialogBuilder = new AlertDialog.Builder(mContext);
				}
				else {
					alertDialogBuilder = new AlertDialog.Builder(mContext);
				}
				alertDialogBuilder.setTitle("Aggiornamento necessario").setMessage("Aggiorna all'ultima versione")
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the link with whatever handles ACTION_VIEW, then finishes the
						// activity and terminates the process.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
						dialog.dismiss();
						mActivity.finish();
						System.exit(0);
					}
						
				})
				.setIcon(android.R.drawable.ic_dialog_alert);
						
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				// Applied after show() so the displayed dialog keeps the wrap-content size.
				alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
	    }
	}
