package com.torvonix.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/** 
 * MobirooActivity Class 
 *  
 * The controlling activity that handles downloading and verifying of the Mobiroo libraries 
 *  
 */
public class MobirooActivity extends Activity 
{
    static final Class mainActivityClass = MainActivity.class;
    private static Class mobirooClass;
    
    MobirooActivity appContext;        // Reference to this activity
    ProgressDialog progressDialog;     // Progress Dialog shown during initialization
    boolean leaving;                   // Are we leaving the application?
    boolean periodicCheck;             // Period check for library update?
    String errorDetails = "";          // Error details
    
    private final String connectErrorMessage  = "Could not connect to remote location, please check your connection and try again later."; // Remote communication error msg
    private final String saveErrorMessage     = "Could not save required data to device."; // Local device save error msg
    private final String mobirooClassName     = "com.mobiroo.Mobiroo"; // Full name of the Mobiroo class
    private final String hashPrefsName        = "MobiLibHash"; // Hash prefs name
    private final String libraryFileName      = "MobirooLibraries.apk"; // Filename of the Mobiroo library
    private final String libraryUrl           = "http://mobile.mobiroo.com/appLibrary.aspx?"; // Mobiroo library URL
    private final long checkIntervalMillis	  = 604800000; // One week in milliseconds
    private LibraryDownloadThread splashThread; // The thread that handles downloading of the library
    
    // Handler for communication with the LibraryDownloadThread UI thread
    final Handler handler = new LibraryDownloadHandler(this);
    
    /**
     * Notifies the library about the application closing unless we are already leaving
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        if (!leaving) {
        	notifyClose(this);
        }
    } 
    
    /**
     * Finishes the activity if we are leaving, otherwise notifies the library about the application opening
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() 
    {
    	super.onRestart();

    	if (leaving) {
    		finish();
    	}
    	else {
    		notifyOpen(this); 
    	}
    }
    
    /** 
     * Notifies the library about the application closing unless we are already leaving
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() 
    {
    	super.onUserLeaveHint();
    	if (!leaving)  {
    		notifyClose(this);
    	}
    }    
    
    /** 
     * Method called to generate a ProgressDialog with its loading message 
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;

        switch(id) {
        case 0:
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage("Loading...");
            dialog = progressDialog;
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
    
    /**
     * Callback handler for when the ProgressDialog is displayed, starts the LibraryDownloadThread
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
        switch(id) {
        case 0:
            progressDialog.setProgress(0);
            splashThread = new LibraryDownloadThread(this, handler);
            splashThread.start();
            break;
        }
    }

    /**
     * Marks whether the application is being left, so that closing does not notify the library
     */
    final void setLeaving(boolean leaving)
    {
        this.leaving = leaving;
    }

    /**
     * Method to check whether the task of this package holds a single activity
     * @return false if the task of this package holds more than one activity
     */
    boolean isSingleActivityTask()
    {
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1024);
        if (!runningTasks.isEmpty()) {
            String packageName = getPackageName();
            for (int i = 0; i < runningTasks.size(); i++) {
                ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(i);
                if (packageName.equals(taskInfo.baseActivity.getPackageName())) {
                    if (taskInfo.numActivities == 1) {
                        break;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Method to load the saved library and it's splash screens
     */
    final void loadLibrary() 
    {
        try {
            //Create an instance of the DexClassLoader from the library data
            DexClassLoader dCLoader = new DexClassLoader(appContext.getFilesDir().toString() + "/" + libraryFileName, appContext.getFilesDir().toString(), null, ClassLoader.getSystemClassLoader());

            //Create the mobirooClass instance
            mobirooClass = dCLoader.loadClass(mobirooClassName);
        }
        catch (Exception e) {
            Log.e("MobirooActivity", "Error reading MobirooLibraries File");
            showError(saveErrorMessage, e.getMessage());
            return;
        } 
        
        View[] splash;
        try	{
            // Get the splash for the library
            splash = (View[])(mobirooClass.getMethod("getMobirooSplash", Context.class).invoke (null, (Context)this));
        }
        catch (Exception e) {
            Log.e("MobirooActivity", "Error Reading MobirooLibraries");
        	return;
        }	
            
        // Give the continue button we found on the View an event handler
        Button continueButton = (Button)splash[1];
        continueButton.setOnClickListener(new ConfirmClickListener(this));
        
        // Show the library's splash screen
        this.setContentView(splash[0]);
        
        notifyOpen(this);
    }

    /**
     * Method to send notifications to the mobirooClass about the application (activity) opening
     */
    private static void notifyOpen(Activity activity) 
    {
        if (mobirooClass != null) {
            Log.d("MobirooActivity", "Starting application...");
            try	{
            	mobirooClass.getMethod("MobirooOnOpen", Context.class).invoke (null, activity); 
            }
            catch(Exception e) {
            	Log.e("MobirooActivity", "Error reading MobirooLibraries");
            	e.printStackTrace();
            }
        }    
    }

    /**
     * Method to send notifications to the mobirooClass about the application (activity) closing
     */
    private static void notifyClose(Activity activity) 
    {
    	if (mobirooClass != null)
    	{
    		Log.d("MobirooActivity", "Leaving application...");
                try	{
    			mobirooClass.getMethod("MobirooOnClose", Context.class).invoke (null, activity); 
    		}
    		catch(Exception e) {
    			Log.e("MobirooActivity", "Error reading MobirooLibraries");
    			e.printStackTrace();
    		}
    	}    
    }
    
    /**
     * Method creates the initial loading screen for the library
     */
    private void showLoadingScreen() 
    {
    	// Create default loading screen
    	LinearLayout waitLayout = new LinearLayout(appContext);
        waitLayout.setOrientation(LinearLayout.VERTICAL);
        waitLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        waitLayout.setBackgroundColor(Color.WHITE);

    	// Close button; it is not added to the layout
        final Button cancelButton = new Button(appContext);
        cancelButton.setText("退出");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(new CloseClickListener(this));

    	// Show default splash screen
    	setContentView(waitLayout);
    	
        // Pop open ProgressDialog to track download progress
        showDialog(0);
    }
    
    /**
     * Callback method for when the Activity is created, verifies the library identifier and checks for updates if necessary
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        leaving = false;
        appContext = this;
        
    	// Create default loading screen
    	LinearLayout waitLayout = new LinearLayout(appContext);
    	waitLayout.setOrientation(LinearLayout.VERTICAL);
        waitLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        waitLayout.setBackgroundColor(Color.WHITE);

    	// Default splash screen only has a close button
        final Button cancelButton = new Button(appContext);
        cancelButton.setText("退出");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(new CancelClickListener(this));

    	// Show default splash screen
        waitLayout.addView(cancelButton);
    	setContentView(waitLayout);
    	    	
		// Verify the stored library
		if(verifyLibrary())
		{
	        // Check whether the periodic check is due
	        long currentTime = System.currentTimeMillis();
 
	        SharedPreferences settings = getSharedPreferences(hashPrefsName, 0);
			long lastCheckTime = settings.getLong("MobiLibHashTime", System.currentTimeMillis());
			
			Log.e("MobirooActivity", "TimeDifference = " + (currentTime - lastCheckTime));
			
			if( (currentTime - lastCheckTime) > checkIntervalMillis )
			{
				Log.e("MobirooActivity", "Doing periodic check");
				periodicCheck = true;

				// Show loading screen
				showLoadingScreen();
			}
			else
			{
				// All checks passed, load library
                Log.w("MobirooActivity", "All checks passed sucessfully");            
				loadLibrary();
			}
		}
		else
		{
			Log.w("MobirooActivity", "Verification Failed, Forced Download");

			// Show default loading screen
			showLoadingScreen();
		}
    }
    
    /**
     * Method that verifies the library identifier by comparing hash's of the MobirooLibraries.apk file 
     * @return boolean if the hash's are the same
     */
    boolean verifyLibrary()
    {
        boolean hashGood = false;
        
        File f = new File(appContext.getFilesDir().toString() + "/" + libraryFileName);
        
        if (f.exists()) 
        {
			// Get hash keys
	        SharedPreferences settings = getSharedPreferences(hashPrefsName, 0);
			String hashFromSharedPrefs = settings.getString("MobiLibHash", "None");
			
			// Comparison key not empty?
			if(hashFromSharedPrefs != "None")
			{
				try {
					FileInputStream fis = new FileInputStream(f);

					// Guess that the file size won't exceed memory
					byte[] fileContent = new byte[fis.available()];
					fis.read(fileContent);
					fis.close();

					// Replace the first byte with the low byte of the stored hash time
					fileContent[0] = (byte)(settings.getLong("MobiLibHashTime", System.currentTimeMillis()) & 0xFF);

					String compare = md5Hex(fileContent);
					
					// Good hash?
					if(compare.compareTo(hashFromSharedPrefs) == 0)
					  hashGood = true;
					
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				} 
			}
        }
        return hashGood;
    }

    /**
     * Method to compute the MD5 hash of a byte[] as its hex string representation
     * @param b the byte array
     * @return hex representation of the MD5 of b, empty if MD5 is unavailable
     */
    static final String md5Hex(final byte[] b) 
    {
    	String hash = "";
        try {
        	// Compute MD5 of the data
        	MessageDigest md5 = MessageDigest.getInstance("MD5");
        	md5.update(b);
        	byte[] resultBytes = md5.digest();
 
        	// Convert from bytes to String
        	StringBuffer strBuffer = new StringBuffer();
        	for (int i=0; i<resultBytes.length; i++) {
        		String hex = Integer.toHexString(0xFF & resultBytes[i]);
        		while(hex.length() < 2) {
        			hex = "0" + hex;
        		}
        		strBuffer.append(hex);
        	}
        	hash = strBuffer.toString();
        }
        catch(NoSuchAlgorithmException nsae) {
        	nsae.printStackTrace();
        }
        return hash;
    }  
        
    /**
     * Method to display a errorMessage/errorDetails to the user
     * @param errorMessage the error message to display
     * @param errorDetails the error details to display
     */
    final void showError(String errorMessage, String errorDetails) 
    {
	    LinearLayout linearLayout = new LinearLayout(appContext);
	    linearLayout.setHorizontalGravity(Gravity.CENTER);
	    linearLayout.setVerticalGravity(Gravity.TOP);
	    linearLayout.setOrientation(LinearLayout.VERTICAL);

	    final TextView titleTextView = new TextView(appContext);
	    titleTextView.setText("Initialization Error");
	    titleTextView.setTextScaleX(1.25f);
	    titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
	    titleTextView.setPadding(10, 20, 10, 10);

	    final TextView errorDetailTextView = new TextView(appContext);
	    errorDetailTextView.setGravity(Gravity.CENTER_HORIZONTAL);
	    errorDetailTextView.setText(errorMessage);
	    errorDetailTextView.setPadding(10, 10, 10, 40);

	    final Button sendButton = new Button(appContext);
	    sendButton.setText(" Send Error Details ");
	    sendButton.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    sendButton.measure(0, 0);

	    final Button doneButton = new Button(appContext);
	    doneButton.setText("退出");
	    doneButton.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    doneButton.setWidth(sendButton.getMeasuredWidth());
	    doneButton.setOnClickListener(new DoneClickListener(this));
	    sendButton.setOnClickListener(new SendErrorReportClickListener(this, errorMessage, errorDetails));

	    linearLayout.addView(titleTextView);
	    linearLayout.addView(errorDetailTextView);
	    linearLayout.addView(sendButton);
	    linearLayout.addView(doneButton);

	    setContentView(linearLayout);
    }
}
