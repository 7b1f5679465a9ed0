/*
 * Fetches the library package over HTTP, stores it in the app's files directory, and reports the
 * outcome as msg.arg1 through the handler: 0 for a connection error, 1 for a write error, 2 when
 * done. The request carries the MD5 of any existing file, or 0 when there is none, plus the
 * package name. The first four bytes of the reply are a status: on the new-data status the rest of
 * the body is saved and a hash with its time goes to shared preferences, and on the up-to-date
 * status nothing is written.
 */
package com.torvonix.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class LibraryDownloadThread extends Thread {
	
	private final MobirooActivity activity;	
	Handler handler;
	LibraryDownloadThread(MobirooActivity activity, Handler handler) {
		super();
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		byte[] data = null;
		HttpURLConnection conn = null;
		Message msg = handler.obtainMessage();
		File dir = activity.appContext.getFilesDir();
		File libFile = new File(dir.toString() + "/MobirooLibraries.apk");
		StringBuilder s = new StringBuilder();
		s.append("http://mobile.mobiroo.com/appLibrary.aspx?");
		try {
			s.append("md5=");
			// The existing file is read and hashed so its MD5 goes into the query as md5=; a
			// missing file sends 0 instead.
			if(libFile.exists()) {
				FileInputStream fis = new FileInputStream(libFile);
				byte[] da = new byte[fis.available()];
				fis.read(da);
				fis.close();
				s.append(MobirooActivity.md5Hex(da));
			} else {
				s.append("0");
			}
			
			s.append("&p=" + activity.appContext.getPackageName());	
			URL u = new URL(s.toString());
			conn = (HttpURLConnection) u.openConnection();
		
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();		
			// Only the four status bytes are read first and turned into a String using the
			// platform's default charset.
			byte[] buffer = new byte[4];
			in.read(buffer, 0, 4);
			String statusCode = new String(buffer);
			// Status 0001: the remainder of the stream is copied into memory in 2048-byte chunks.
			if(statusCode.compareTo("0001") == 0) {
				Log.e("MobirooActivity","Writing to file");
				buffer = new byte[2048];
				int bytesRead = 0;			
				while((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, bytesRead);					
				}				
				out.flush();
				data = out.toByteArray();
				in.close();
				out.close();
			}
			// Status 0002: there is nothing new, so success is reported at once and the write step
			// below is skipped.
			if(statusCode.compareTo("0002") == 0) {
				msg.arg1 = 2;
				handler.sendMessage(msg);
				conn.disconnect();
				return;
			}
		} catch (Exception e) {				
			e.printStackTrace();
			activity.errorDetails = e.getMessage();
			msg.arg1 = 0;
			handler.sendMessage(msg);
			return;
		} finally {
			conn.disconnect();
		}
		// Reached after status 0001, or after a status matching neither code, in which case data
		// is still null, the write throws, and code 1 is reported.
		try {
			if(libFile.exists()) {
				// The old file is deleted and recreated so the new bytes replace it rather than
				// being added to it.
				libFile.delete();
			}			
			libFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(libFile);
			fos.write(data);		
			fos.flush();
			fos.close();
			long currentTime = System.currentTimeMillis();
			// The stored hash covers the downloaded data with its first byte set to the low byte of the time
			data[0] =(byte)(currentTime & 255);
			String hashCurrent = MobirooActivity.md5Hex(data);
			// Hash and time are committed as two separate edits to the MobiLibHash preferences
			// file.
			SharedPreferences settings = activity.getSharedPreferences("MobiLibHash", Context.MODE_PRIVATE);
			settings.edit().putString("MobiLibHash", hashCurrent).commit();
			settings.edit().putLong("MobiLibHashTime", currentTime).commit();	
		} catch (Exception e) {
			activity.errorDetails = e.getMessage();
			msg.arg1 = 1;
			handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}
		msg.arg1 = 2;
		handler.sendMessage(msg);			
	}

}
