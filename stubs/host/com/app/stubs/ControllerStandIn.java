package com.app.stubs;

import com.app.devlib.service.LocalControlService;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Stand-in for the climate controller (a device): on a pty made by socat it answers Modbus RTU
 * reads (slave 1, function 3) from its registers. Arguments: the pty, then registers 0, 1, ...
 */
public class ControllerStandIn extends Thread {
    private final String path;
    private final int[] registers;

    public ControllerStandIn(String path, int... registers) {
        this.path = path;
        this.registers = registers;
        setDaemon(true);
    }

    public static void main(String[] args) {
        new ControllerStandIn(args[0], Arrays.stream(args).skip(1).mapToInt(Integer::parseInt).toArray()).run();
    }

    @Override
    public void run() {
        try (RandomAccessFile port = new RandomAccessFile(path, "rw")) {
            byte[] request = new byte[8];
            while (true) {
                port.readFully(request);
                if (request[0] != 1 || request[1] != 3 || !Arrays.equals(request, LocalControlService.withCrc(request.clone()))) {
                    continue;
                }
                int first = (request[2] & 0xff) << 8 | request[3] & 0xff;
                int count = (request[4] & 0xff) << 8 | request[5] & 0xff;
                byte[] answer = new byte[5 + 2 * count];
                answer[0] = 1;
                answer[1] = 3;
                answer[2] = (byte) (2 * count);
                for (int i = 0; i < count; i++) {
                    // Reading past the given registers throws ArrayIndexOutOfBoundsException,
                    // which is not caught and ends the thread, where a Modbus RTU slave answers
                    // with an illegal data address exception.
                    answer[3 + 2 * i] = (byte) (registers[first + i] >> 8);
                    answer[4 + 2 * i] = (byte) registers[first + i];
                }
                port.write(LocalControlService.withCrc(answer));
            }
        } catch (IOException e) {
            // The pty pair is gone.
        }
    }
}
