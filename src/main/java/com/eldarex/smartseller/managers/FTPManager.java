/*
 * Downloads files from a company's FTP server over one client and, when a total byte count is
 * supplied, estimates how many seconds are left. startConnection builds the client, logs in with
 * the company object's host, port and credentials, and switches to binary, passive transfers. If
 * bytes remain to be tracked, it also starts a once-per-second timer on the main thread. The
 * client's copy-stream listener adds each chunk's size to a shared counter, and the timer drains
 * that counter under a lock on this manager, turning it into a smoothed estimate for the
 * registered listener. downloadMedia needs a successful startConnection first, and closeConnection
 * stops the timer and logs out.
 */
package com.eldarex.smartseller.managers;

import android.os.Handler;
import android.os.Looper;

import com.eldarex.smartseller.smartobjects.CompanyObject;
import com.eldarex.smartseller.smartobjects.ResponseObject;
import com.eldarex.smartseller.utilities.EldaRexStimatedTimeListener;
import com.eldarex.smartseller.utilities.Utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class FTPManager {
    FTPClient ftp = null;

    private Handler handler;
    /**
     * Bytes still expected across the downloads. Only the two-argument constructor sets it, and
     * the timer starts only when it is above zero.
     */
    private long bytesRemaining = 0;
    private long avgDownload = 0;
    /**
     * Bytes copied since the last tick. The transfer thread adds to it and the timer resets it,
     * both while holding this manager's lock.
     */
    private long timeBytesAcc = 0;
    public int secsRemaining = 0;
    int ticks = 0;
    int ticksLimit = 60;
    ArrayList<Integer> ticksBytes = new ArrayList<>();
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {

            Utility.eldaRexLog("d", "FTP startConnection secs", "accomun " + bytesRemaining);

            synchronized (FTPManager.this) {
            if (timeBytesAcc > 0){
                if (bytesRemaining > 0){
                    bytesRemaining = bytesRemaining - timeBytesAcc;
                } else {
                    bytesRemaining = timeBytesAcc;
                }

                ticks++;
                // Each sample is the bytes still left divided by the bytes moved in the last
                // second, which gives the seconds left at that rate. For example, 900,000 bytes
                // left after a 100,000-byte second gives 9.
                ticksBytes.add((int)(bytesRemaining / timeBytesAcc));
                if (ticks > ticksLimit){
                    // Once ticks passes ticksLimit, the oldest sample is dropped each tick, so the
                    // list keeps the latest 60.
                    ticksBytes.remove(0);
                }

                int secs = 0;
                for (Integer bytesT : ticksBytes){
                    secs += bytesT;
                }
                // The reported value is the integer mean of the kept samples, so a single fast or
                // slow second shifts it only a little. The list is never empty here because a
                // sample was just added.
                secsRemaining = secs / ticksBytes.size();

                if (EldaRexStimatedTimeListener != null) {
                    EldaRexStimatedTimeListener.onRemainingSecondsChange(secsRemaining);
                }

                Utility.eldaRexLog("d", "FTP startConnection secs", "newSecs " + secsRemaining);
            }

            timeBytesAcc = 0;
            }
            // Reposts every 1000 ms until stopTimer removes it. A tick with no bytes leaves the
            // estimate unchanged.
            handler.postDelayed(this, 1000);
        }
    };


    CompanyObject companyObject;
    private EldaRexStimatedTimeListener EldaRexStimatedTimeListener;

    public FTPManager(CompanyObject companyObject){
        this.companyObject = companyObject;
    }

    public FTPManager(CompanyObject companyObject, long bytesRemaining) {
        this.companyObject = companyObject;
        this.bytesRemaining = bytesRemaining;
        EldaRexStimatedTimeListener = null;
    }

    public void setEldaRexTimeRemainingListener(EldaRexStimatedTimeListener delegate){
        EldaRexStimatedTimeListener = delegate;
    }

    public void destroy(){
        try{
            if (EldaRexStimatedTimeListener != null){
                EldaRexStimatedTimeListener = null;
            }
        }catch (Exception ex){}

    }

    public boolean startConnection(){

        boolean result = true;

        try {
            ftp = new FTPClient();
            ftp.setCopyStreamListener(new CopyStreamListener() {
                @Override
                public void bytesTransferred(CopyStreamEvent event) {

                }

                @Override
                public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                    synchronized (FTPManager.this) {
                        timeBytesAcc += bytesTransferred;
                    }
                }
            });
            ftp.connect(companyObject.ftphost, companyObject.ftpport);

                // A rejected login logs out, disconnects and throws, which makes the method return
                // false.
                if (!ftp.login(companyObject.ftpuser, companyObject.ftppassword)){
                    ftp.logout();
                    ftp.disconnect();
                    throw new Exception("FTP login failed");
                }
                if(!FTPReply.isPositiveCompletion(ftp.getReplyCode())){
                    ftp.disconnect();
                }
                // In binary mode the file bytes are copied unchanged, and in passive mode the
                // client opens the data connections itself.
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                ftp.enterLocalPassiveMode();

            Utility.eldaRexLog("d", "FTP startConnection", "CONNECTED");

        } catch (Exception ex){
            Utility.logException("FTP startConnection", ex);
            result = false;
        }

        // Whether the timer starts depends only on bytesRemaining, not on whether the connection
        // succeeded.
        if (bytesRemaining > 0){
            startTimer();
        }

        return result;
    }

    public void closeConnection(){
        stopTimer();
        try {
            if (ftp != null) {
                ftp.logout();
                ftp.disconnect();
            }
            Utility.eldaRexLog("d", "FTP startConnection", "CLOSED");
        } catch (Exception ex) {
            Utility.logException("FTP closeConnection", ex);
        }
    }


    private void startTimer(){
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        stopTimer();

        handler.postDelayed(timerTick, 100);
    }

    private void stopTimer(){
        if (handler != null){
            handler.removeCallbacks(timerTick);
        }
    }



    public ResponseObject downloadMedia(File file, String filename){
        ResponseObject responseObject = new ResponseObject();

        // When the name contains the server's host-and-port marker, everything up to and including
        // the marker is dropped; 36 is the marker's length, so only the path after it is
        // requested.
        if (filename.indexOf("ftp.media-files-server.example:2106/") >= 0) {
            int newIndex = 0;
            newIndex = filename.indexOf("ftp.media-files-server.example:2106/");
            newIndex += 36;
            filename = filename.substring(newIndex);
        }



        boolean result = false;
        boolean closeFailed = false;
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            result = ftp.retrieveFile(filename, outputStream);
        } catch (Exception ex) {
            Utility.logException("FTP downloadMedia", ex);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
                Utility.logException("FTP downloadMedia", ex);
                closeFailed = true;
            }
        }

        // Returns 500 without a path if closing the local file failed. Otherwise it returns 200
        // when retrieveFile succeeded and 500 when it did not, and sets the file's absolute path
        // in both cases.
        if (closeFailed) {
            responseObject.responseCode = 500;
        } else {
            int responseCode = 500;
            if (result) {
                responseCode = 200;
            }
            responseObject.responseCode = responseCode;
            responseObject.object = file.getAbsolutePath();
        }

        Utility.eldaRexLog("d", "FTP downloadMedia", (responseObject.responseCode == 200 ? "OK" : "ERROR") + " | " + filename);


        return responseObject;
    }

}
