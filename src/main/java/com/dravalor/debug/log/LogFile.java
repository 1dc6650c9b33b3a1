/*
 * Appends one timestamped line per call to a daily log file in a Dravalor/Log folder under
 * external storage, creating the folder when it is missing. Each call opens the file, writes one
 * line, flushes and closes it, so no stream stays open between calls.
 */
package com.dravalor.debug.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFile {

    String output_path = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/Dravalor/Log").toString();
    File logFile;

    public void writeLog(String msg){

        logFile = new File(output_path);
        if(!logFile.exists()){
            logFile.mkdirs();
        }
        long now = System.currentTimeMillis();
        Date nowDate = new Date(now);
        // The file name comes from the current day in yyyy-MM-dd form, so every message written on
        // the same day goes into the same .log file.
        String fileName = new SimpleDateFormat("yyyy-MM-dd").format(nowDate);
        // The hh pattern is a 12-hour clock and there is no AM/PM marker, so a morning and an
        // evening time print the same.
        String fileSaveTime = new SimpleDateFormat("yyyy-MM-dd, hh:mm:ss").format(nowDate);
        String splitMsg = "[ "+fileSaveTime+" ] - "+msg+"\r\n";

        try{
            BufferedWriter bufferWriter;
            OutputStreamWriter outWriter;
            FileOutputStream outFp;
            // The true flag opens the file in append mode, so earlier lines from the same day are
            // kept.
            outFp = new FileOutputStream(output_path+"/"+fileName +".log",true);
            outWriter = new OutputStreamWriter(outFp);
            bufferWriter = new BufferedWriter(outWriter);

            bufferWriter.write(splitMsg);
            bufferWriter.flush();

            bufferWriter.close();
            outFp.close();

        }catch(IOException e){
            // A failed write is only printed, so the caller never learns that the line was lost.
            e.printStackTrace();
        }
    }
}
