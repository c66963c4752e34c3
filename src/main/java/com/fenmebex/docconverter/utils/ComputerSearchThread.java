/*
 * Scans hosts 1 to 254 of the Wi-Fi /24 network on its own thread. It tries a TCP connection to
 * port 445 on each and reports every host that accepts; listener calls run on this thread. An
 * interrupt, checked only between addresses, ends the scan without onSearchFinished.
 */
package com.fenmebex.docconverter.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Looks for computers that share files (SMB port open) on the device's Wi-Fi /24 network, one
 * address after another, until all are tried or the thread is interrupted.
 */
public class ComputerSearchThread extends Thread {
    private static final int SMB_PORT = 445;
    /**
     * Each silent host can cost up to 200 ms, so about 51 s for all 254.
     */
    private static final int TIMEOUT_MILLIS = 200;

    private final Context context;
    private ComputerSearchListener listener;

    public interface ComputerSearchListener {
        void onComputerFound(ComputerParcelable computer);

        void onSearchFinished();
    }

    public ComputerSearchThread(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(ComputerSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // When there is no Wi-Fi service or no address, this gives 0, and the scan is skipped.
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip != 0) {
            // The low byte comes first: for 0x0101A8C0 the prefix is 192.168.1., and the top byte
            // is replaced by hosts 1 to 254.
            String network = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + ".";
            for (int host = 1; host < 255; host++) {
                if (isInterrupted()) return;
                String address = network + host;
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(address, SMB_PORT), TIMEOUT_MILLIS);
                    if (listener != null) listener.onComputerFound(new ComputerParcelable(address, address));
                } catch (IOException e) {
                    // nothing listens there
                }
            }
        }
        if (listener != null && !isInterrupted()) listener.onSearchFinished();
    }
}
