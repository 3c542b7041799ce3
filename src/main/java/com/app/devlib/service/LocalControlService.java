/*
 * Reads temperature and humidity from a controller over a serial port opened as a file: call
 * setSerialPath, then open, then getSystemInfo for each poll, which returns null on timeout, a bad
 * frame or any exception.
 */
package com.app.devlib.service;

import com.app.devlib.models.SystemStateBean;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads the controller by Modbus RTU: slave 1, function 3, registers 0 (temperature x 10) and 1.
 */
public class LocalControlService {
    private static final LocalControlService instance = new LocalControlService();
    private String serialPath;
    private FileInputStream in;
    private FileOutputStream out;

    public static LocalControlService get() {
        return instance;
    }

    public LocalControlService setSerialPath(String serialPath) {
        this.serialPath = serialPath;
        return this;
    }

    public LocalControlService setBaudRate(int baudRate) {
        // The port opens as a file, at the speed its driver is set to.
        return this;
    }

    public void open() {
        in = null;
        try {
            in = new FileInputStream(serialPath);
            out = new FileOutputStream(serialPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public SystemStateBean getSystemInfo() {
        try {
            // Drops bytes already waiting, so a stale reply is not taken as the answer to this
            // request.
            in.read(new byte[in.available()]);
            // Address and function, then start register 0 and count 2 as big-endian pairs; the two
            // trailing zeros are the CRC slots withCrc fills.
            out.write(withCrc(new byte[]{1, 3, 0, 0, 0, 2, 0, 0}));
            byte[] answer = new byte[9];
            int read = 0;
            // Polls for up to 1000 ms, sleeping 10 ms while nothing is available, and stops once
            // all 9 bytes are in.
            for (long end = System.currentTimeMillis() + 1000; read < 9 && System.currentTimeMillis() < end; ) {
                if (in.available() > 0) {
                    read += in.read(answer, read, 9 - read);
                } else {
                    Thread.sleep(10);
                }
            }
            // Rejects short replies, replies whose function byte is not 3 (Modbus exception
            // replies set its high bit), and those whose CRC differs from one recomputed on a
            // copy.
            if (read < 9 || answer[1] != 3 || !Arrays.equals(answer, withCrc(answer.clone()))) {
                return null;
            }
            SystemStateBean state = new SystemStateBean();
            // Register 0 is signed tenths: bytes 0xFF,0x9C give -100, so -10.0; bytes 0x00,0xFB
            // give 25.1.
            state.temperature = (short) ((answer[3] << 8) | (answer[4] & 0xff)) / 10f;
            state.humidity = ((answer[5] & 0xff) << 8) | (answer[6] & 0xff);
            return state;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Puts the CRC-16/Modbus of all but the last two bytes into them, low byte first.
     */
    public static byte[] withCrc(byte[] frame) {
        int crc = 0xFFFF;
        for (int i = 0; i < frame.length - 2; i++) {
            crc ^= frame[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                // Right-shift form: every set low bit XORs in 0xA001, so bits are processed least
                // significant first.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >>> 8);
        return frame;
    }
}
