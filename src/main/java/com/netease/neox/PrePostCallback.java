/*
 * Runs before a crash report is sent: for a crash from the previous run, it copies log.txt from
 * the client's external data directory into the dump directory as prelog.txt.other. It does
 * nothing if log.txt.other already exists there, if the activity is not a NeoXClient, or if there
 * is no log.txt.
 */
package com.netease.neox;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PrePostCallback implements PluginCrashHunter.IPrePostListener {

	@Override
	public void onPrePost(Activity activity, String dumpDir, boolean lastCrash) {
		if(lastCrash == true) {
			String log_txt_other = dumpDir + "/" + "log.txt.other";
			File file = new File(log_txt_other);
			// An existing log.txt.other already supplies a log for this dump, so no second copy is
			// made.
			if(file.exists()) {
				return;
			}
			if(activity instanceof NeoXClient) {
				NeoXClient nxactivity = (NeoXClient) activity;
				String log_txt_path = nxactivity.getExternalDataDirectory() + "/log.txt";
				File log_txt_file = new File(log_txt_path);
				if(!log_txt_file.exists()) {
					return;
				}
				String prelog_txt_other_path = dumpDir + "/" + "prelog.txt.other";
				File prelog_txt_other_file = new File(prelog_txt_other_path);
				try {
					prelog_txt_other_file.createNewFile();
					InputStream in = new FileInputStream(log_txt_file);
					try {
						OutputStream out = new FileOutputStream(prelog_txt_other_file);
						try {
							int len;
							byte[] buff = new byte[1024];
							// read returns -1 at end of file, which ends the loop.
							while( (len=in.read(buff)) > 0 ) {
								out.write(buff, 0, len);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				} catch(Exception e) {
					e.printStackTrace();
				} 
			} 

		}
	}

}
