/*
 * Checks whether the AgenX app is installed and, when asked, shows a dialog offering to open its
 * Play Store page.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class AgenXLauncher {
	/**
	 * Used both for the installed-package lookup and for the market URI.
	 */
	public static final String AGENX_PACKAGE = "tw.raltelor.app.agenx";
	private Activity activity = null;

	public AgenXLauncher(Activity a) {
		activity = a;
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, so reaching the next
	 * line means it is installed.
	 */
	public boolean IsInstallAgenX() {
	    PackageManager pm = activity.getPackageManager();

	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(AGENX_PACKAGE, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
	}
		 
		 //Will show AlertDialog asking user to download agenX
		public AlertDialog showDownloadDialog() {
		    // The dialog is shown at once and returned; "否" only dismisses it.
		    AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
		    downloadDialog.setTitle("AgenX尚未安裝");
		    downloadDialog.setMessage("前往Google Play安裝?");
		   
		    downloadDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialogInterface, int i) {
		            Uri uri = Uri.parse("market://details?id=" + AGENX_PACKAGE);
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            try {
		                activity.startActivity(intent);
		            }
		            catch (ActivityNotFoundException e) {
		                Toast.makeText(activity,"Android Market is not installed; cannot install AgenX", Toast.LENGTH_SHORT).show();
		            }
		        }
		    });
		    downloadDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialogInterface, int i) {
		        }
		    });
		    return downloadDialog.show();
		}

}
