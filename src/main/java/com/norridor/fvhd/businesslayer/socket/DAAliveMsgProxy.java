/*
 * Encodes the alive command as a one-byte message; getBytes keeps only the low eight bits of the
 * stored short.
 */
package com.norridor.fvhd.businesslayer.socket;

/**
 * Class which specifies methods to encode 'Alive' Message to FVHD.
 */
public class DAAliveMsgProxy  {

    short command;

    public DAAliveMsgProxy(short aliveCommand) {
        command = aliveCommand;
    }

    public byte[] getBytes() {
        int counter = 0;
        byte[] bArray = new byte[1];
        bArray[counter++] = (byte) command;
        return bArray;
    }
}
