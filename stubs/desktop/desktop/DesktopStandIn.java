/*
 * Stand-in for the desktop program at the other end of the app's sync, used so the app's sync can
 * be run and tested here. It is not the real desktop program.
 */
package desktop;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * The desktop side of the app's sync, on this machine only. It keeps its data in a JSON file
 * (DesktopData) and runs one of three modes on its own daemon thread:
 * - USB: connects to the app's USB port on the loopback address (the app listens there for 5 s);
 * - Wi-Fi: listens on a free loopback port and advertises it by mDNS as _valretor._tcp.local.
 *   with its DataID as the service text;
 * - Dropbox: watches the folder standing in for the app's Dropbox folder for syncup files.
 * A test makes one, starts a mode, waits with awaitDone and stops it.
 */
public final class DesktopStandIn {

    /** The sync version the app speaks. */
    public static final String VERSION = "2.1.0";

    private static final String SERVICE_TYPE = "_valretor._tcp.local.";
    /** This machine (127.0.0.1); nothing else is reached or listened on. */
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final int CONNECT_MS = 10000;
    private static final int ACCEPT_MS = 30000;
    private static final int WATCH_MS = 180000;
    private static final int POLL_MS = 100;

    private final DesktopData mData;
    private final CountDownLatch mDone = new CountDownLatch(1);
    private volatile String mVersion = VERSION;
    private volatile String mOutcome;
    private volatile boolean mStopped;
    private volatile Socket mSocket;
    private volatile ServerSocket mServer;
    private volatile JmDNS mJmdns;
    private Thread mThread;

    /** @param dataFile The data file, read at each sync and written back after it. */
    public DesktopStandIn(File dataFile) {
        mData = new DesktopData(dataFile);
    }

    /** Sets the version answered to the phone's HANDSHAKE (2.1.0 unless set). */
    public void setVersion(String version) {
        mVersion = version;
    }

    /** Connects to the app's USB port (loopback), trying for up to 10 s, and runs one sync. */
    public void startUsb(final int port) {
        start("usb", () -> {
            final long end = System.currentTimeMillis() + CONNECT_MS;
            while (!mStopped && System.currentTimeMillis() < end) {
                final Socket socket = new Socket();
                mSocket = socket;
                try {
                    socket.connect(new InetSocketAddress(LOOPBACK, port), CONNECT_MS);
                    // A socket may connect to itself when its own port is the one asked for.
                    if (socket.getLocalPort() != port) {
                        return new SocketSession(mData, mVersion).run(socket);
                    }
                } catch (ConnectException ex) {
                    // not listening yet
                }
                socket.close();
                Thread.sleep(POLL_MS);
            }
            return "FAILED: no connection to port " + port;
        });
    }

    /**
     * Advertises a free loopback port by mDNS and runs one sync with the app that connects
     * within 30 s.
     */
    public void startWifi() {
        start("wifi", () -> {
            mData.load();
            mServer = new ServerSocket(0, 1, LOOPBACK);
            mServer.setSoTimeout(ACCEPT_MS);
            mJmdns = JmDNS.create(LOOPBACK);
            mJmdns.registerService(ServiceInfo.create(SERVICE_TYPE, "desktop",
                    mServer.getLocalPort(), mData.getDataID()));
            mSocket = mServer.accept();
            return new SocketSession(mData, mVersion).run(mSocket);
        });
    }

    /**
     * Watches the folder for up to 3 minutes, or until stop, answering each syncup file.
     * awaitDone returns after the first.
     */
    public void startDropbox(final File folder) {
        start("dropbox", () -> {
            final DropboxSync dropbox = new DropboxSync(mData);
            final Set<String> handled = new HashSet<String>();
            final long end = System.currentTimeMillis() + WATCH_MS;
            while (!mStopped && System.currentTimeMillis() < end) {
                final File[] files = folder.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    final String name = files[i].getName();
                    if (name.startsWith("syncup") && name.endsWith(".json")
                            && !handled.contains(name) && dropbox.handle(files[i])) {
                        handled.add(name);
                        mOutcome = "SYNCDOWN " + name.replace("syncup", "syncdown");
                        mDone.countDown();
                    }
                }
                Thread.sleep(POLL_MS);
            }
            return handled.isEmpty() ? "FAILED: no syncup file" : mOutcome;
        });
    }

    /**
     * Waits for the sync to end (Dropbox: for the first syncup file to be answered).
     * @return true if it ended in time.
     */
    public boolean awaitDone(long ms) throws InterruptedException {
        return mDone.await(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * @return How the sync ended: "GOODBYE", "CANCEL", "CLOSED", "SYNCDOWN syncdown&lt;ts&gt;.json"
     *         or "FAILED: " and the reason; null while it runs.
     */
    public String getOutcome() {
        return mOutcome;
    }

    /** Stops the mode, closing its sockets and mDNS, and waits up to 5 s for its thread. */
    public void stop() throws InterruptedException {
        mStopped = true;
        closeAll();
        if (mThread != null) {
            mThread.join(5000);
        }
    }

    private void start(String name, final Callable<String> mode) {
        mThread = new Thread(() -> {
            String outcome;
            try {
                outcome = mode.call();
            } catch (Exception ex) {
                outcome = "FAILED: " + ex;
            }
            mOutcome = outcome;
            closeAll();
            mDone.countDown();
        }, "desktop-" + name);
        mThread.setDaemon(true);
        mThread.start();
    }

    private synchronized void closeAll() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
            if (mServer != null) {
                mServer.close();
            }
            if (mJmdns != null) {
                mJmdns.unregisterAllServices();
                mJmdns.close();
                mJmdns = null;
            }
        } catch (IOException ex) {
            // stopping anyway
        }
    }
}
