/*
 * Checks internet access in two steps. A network must first be reported as connected by
 * ConnectivityManager. Then a DNS lookup of a fixed public host name, run on NetTask, must return
 * an address within 3 seconds.
 */
package client.com.hoacpack;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

/**
 * Connect to a specific host to check
 */
public class ConnectionDetector {

	private Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}

	/**
	 * Resolves params[0] on a background thread and returns the address as text, or "" when the
	 * name cannot be resolved.
	 */
	public class NetTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			String strIp;
			try {
				InetAddress thisIp = InetAddress.getByName(params[0]);
				strIp = thisIp.getHostAddress();
			} catch (UnknownHostException e) {
				strIp = "";
			}
			return strIp;
		}

	}

	/**
	 * Calling get on the task blocks the caller's thread for up to 3 seconds for each connected
	 * network.
	 */
	@SuppressWarnings("deprecation")
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			return false;
		else {

			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						if (info[i].isConnectedOrConnecting()) {
							try {
								String result = "";
								try {
									/* resolves the host and returns its IP; a lookup that takes longer
									 * than 3 seconds counts as failed, so the calling screen is not held */
									result = new NetTask().execute(
											"www.google.com").get(3, TimeUnit.SECONDS);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// An empty result from a failed, timed-out or interrupted lookup
								// moves on to the next network instead of returning false.
								if (!result.equals("")) {
									return true;
								}

							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
						}
					}

				}

			}
		}
		// This is reached when no network is connected or no lookup returned an address.
		return false;
	}
}
