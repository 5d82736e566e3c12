/*
 * Runs a background loop that reads length-prefixed messages from a socket. It reads a fixed
 * header, gets the payload length from a fresh DATCPMsgCoder, reads the payload, and hands the
 * decoded coder to the Handler as a MSG_FROM_FVHD message. headerFound switches each pass between
 * reading a header and reading a payload. The loop ends on any exception or after stopRunning.
 */
package com.norridor.fvhd.businesslayer.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class DAReadThread extends Thread {

  private Socket socket;
  public Handler mHandler;
  DATCPMsgCoder response;
  private boolean headerFound = false;
  boolean bPartialRead = false;
  private int length = 0;
  volatile boolean connected = true;
  private byte[] headerBytes = new byte[DACameraSocketInterface.MSG_HEADER_LEN];

  public DAReadThread(Socket socket, Handler handle) {

  this.socket = socket;
  this.mHandler = handle;
  response = new DATCPMsgCoder();
    setName("TCPReadThread");
  }

  @Override
  public void run() {
    InputStream resStream = null;
        try {
            resStream = socket.getInputStream();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        ByteArrayOutputStream output =null;
        while (connected) {
      try {
        if(!headerFound)
        {
          length = resStream.read(headerBytes,0,DACameraSocketInterface.MSG_HEADER_LEN);
          // a header split over segments is read on until all of it is in
          while (length != -1 && length < DACameraSocketInterface.MSG_HEADER_LEN) {
            int n = resStream.read(headerBytes, length, DACameraSocketInterface.MSG_HEADER_LEN - length);
            length = (n == -1) ? -1 : length + n;
          }
          // A read of -1 means the stream has ended; the else branch waits and retries rather than
          // exiting.
          if(length != -1) {
               boolean ret= parseHeader(headerBytes);
              if(!ret){
                headerFound = false;

                    // After an invalid header, the bytes already buffered are dropped so the next
                    // read can start at a later header.
                    int remBytes = resStream.available();

                        if(remBytes > 0){
                            resStream.skip(remBytes);
                        }
                        continue;
                }

            // The header goes into the output first, so the decoder gets the header and payload as
            // one buffer.
            output = new ByteArrayOutputStream();
            output.write(headerBytes);
          }
          else{
            Thread.sleep(DACameraSocketInterface.PING_TIME_OUT);
            continue;
          }
        }
        else
        {
          // This is cleared first, so the next pass reads a new header whatever the outcome of
          // this payload.
          headerFound = false;
          int dataLen = response.getDataLength();
            // A zero-length payload is decoded from the header bytes alone.
            if(dataLen == 0){
                byte[]  dataBuf = output.toByteArray();
              parseReadBytes(dataBuf, dataLen);
              output.close();
              output = null;

            } else {

              byte[] dataBytes = new byte[dataLen];
              int bytesRead = 0;
            int numReadBytes = 0, remBytes = dataLen;

            while (bytesRead < dataLen) {
              // Each read refills dataBytes from offset 0 and asks for only the bytes still
              // missing. With dataLen 100 and a first read of 60, the next read asks for 40.
              if ((numReadBytes = resStream.read(dataBytes, 0, remBytes)) != -1) {
                output.write(dataBytes, 0, numReadBytes);
                bytesRead += numReadBytes;
                if (bytesRead == dataLen) {
                  byte[] dataBuf = output.toByteArray();
                  parseReadBytes(dataBuf, dataLen);
                  output.close();
                  output = null;

                } else if (bytesRead < dataLen) {
                  remBytes = dataLen - bytesRead;
                } else {
                  throw new IOException();
                }
              } else {
                break;
              }
            }
          }
        }
      } catch (Exception e) {
        // Any exception ends the loop. That includes a null stream left by a failed
        // getInputStream.
        connected = false;
      }
    }
    if(resStream != null){
      if(!connected){
        try {
          resStream.close();
        } catch (IOException e) {
          Log.w("Read ","stream error");
        }
      }
    }
  }

  private boolean parseHeader(byte[] byteBuff) {
    // A new coder is made for each header, and headerFound is set even when the header is invalid;
    // run resets it in that case.
    response = new DATCPMsgCoder();
    response.readHeader(byteBuff);
    headerFound = true;
    return response.isHeaderValid();
  }

  void parseReadBytes(byte[] byteBuf, int readBytesLen) {
    // A result of -1 posts nothing and keeps the coder.
    int ret = response.decodeReceivedBytes(byteBuf, readBytesLen);
    if(-1 != ret) {
        try {
            // A clone is posted because the field is cleared right after. The next header then
            // builds a new coder.
            Message msg = Message.obtain(mHandler, DATCPFvhdBinder.MSG_FROM_FVHD, response.clone());
            mHandler.sendMessage(msg);
        } catch (CloneNotSupportedException e) {
            Log.w("Read","clone error");
        }
        response = null;
    }
  }

  public void stopRunning(){
    // connected is volatile, so the loop sees this change from another thread on its next check.
    connected = false;
  }

}
