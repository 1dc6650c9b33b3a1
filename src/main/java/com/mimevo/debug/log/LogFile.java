/*
 * Appends one timestamped line per call to a daily log file in the Dravalor/Log folder under
 * external storage, making the folder when needed. Each call opens the file in append mode, writes
 * and flushes the line and closes the file, keeping no stream open.
 */
package com.mimevo.debug.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFile {
	
	String output_path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Dravalor/Log";
	File logFile;	
	
	public void writeLog(String msg){
		
		logFile = new File(output_path);
		if(!logFile.exists()){
			logFile.mkdirs();
		}
		long now = System.currentTimeMillis();
		Date nowDate = new Date(now);
		// Naming the file by yyyy-MM-dd puts each day's messages in one file in the same folder
		// the dravalor logger uses.
		String fileName = new SimpleDateFormat("yyyy-MM-dd").format(nowDate);
		// hh is a 12-hour hour and there is no AM/PM field, so times twelve hours apart print
		// alike.
		String fileSaveTime = new SimpleDateFormat("yyyy-MM-dd, hh:mm:ss").format(nowDate);
		String splitMsg = "[ "+fileSaveTime+" ] - "+msg+"\r\n";
		
		try{
			BufferedWriter bufferWriter = null;
			OutputStreamWriter outWriter = null;
			FileOutputStream outFp = null;
			// Append mode keeps the lines already written that day.
			outFp = new FileOutputStream(output_path+"/"+fileName +".log",true);
			outWriter = new OutputStreamWriter(outFp);
			bufferWriter = new BufferedWriter(outWriter);
			
			bufferWriter.write(splitMsg);
			bufferWriter.flush();
			
			bufferWriter.close();
			outFp.close();
			
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
