/*
 * Runs a Bonjour (mDNS) browse on the shared executor and reports each newly resolved service as a
 * DiscoveredDevice. BonjourRunnable does the browsing and calls back onFoundDevice. start submits
 * it once. stop tells it to stop, waits up to five seconds for it to finish, and cancels it if
 * that fails.
 */
package com.lanrozo.discovery;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.lanrozo.GlobalApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.jmdns.ServiceInfo;

public class BonjourDiscovery extends Discovery {
    private static final boolean LOG = false;
    protected static final String LOG_TAG = BonjourDiscovery.class.getSimpleName();
    private DiscoveredDevice.Listener discoveredDeviceListener;
    BonjourRunnable runnable;
    private Future<?> future;
    ArrayList<ServiceInfo> discoveredDevices;
    /**
     * Property names whose value is used as the device UUID; they are checked in the service's own
     * property order.
     */
    List<String> uniqueKeyIDs = new ArrayList<String>(Arrays.asList("UDN", "machineIdentifier", "deviceid"));


    public BonjourDiscovery(DiscoveredDevice.Listener discoveredDeviceListener, WifiManager.MulticastLock lock) {
        this.discoveredDeviceListener = discoveredDeviceListener;
        runnable = new BonjourRunnable(this, lock);
        discoveredDevices = new ArrayList<ServiceInfo>();
    }

    @Override
    public void start() {
        // A second start while a task is outstanding does nothing; stop resets the future so a
        // later start submits again.
        if (future == null) {
            future = GlobalApplication.executorService.submit(runnable);
        }
    }

    @Override
    public void stop() {
        try {
            runnable.stop();

            if (future != null && !future.isDone()) {
                // Waits for run to finish; a timeout or task failure goes to the catch below.
                future.get(5000L, TimeUnit.MILLISECONDS);
                // The runnable may have opened the service and taken the lock after the stop above.
                runnable.stop();
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "Unable to shutdown Bonjour Runnable, going to forcefully shut it down", e);

            if (future != null) {
                future.cancel(true);
            }
        } finally {
            // Cleared on every path so that start can submit again.
            future = null;
        }
    }

    /**
     * Synchronized so concurrent resolution callbacks add to the list one at a time; the list
     * keeps each ServiceInfo from being reported twice.
     */
    public synchronized void onFoundDevice(ServiceInfo device) {
        if (!discoveredDevices.contains(device)) {
            discoveredDevices.add(device);
            Enumeration<String> propertyNames = device.getPropertyNames();

            String uniqueKeyID = null;

            while (propertyNames.hasMoreElements()) {
                String key = propertyNames.nextElement();

                if (uniqueKeyIDs.contains(key)) {
                    // The first matching property in enumeration order wins. With none, the UUID
                    // stays null and the device is compared by address and name.
                    uniqueKeyID = device.getPropertyString(key);
                    break;
                }
            }

            // The name is "<type without 'local.'>|<service name>"; replaceAll takes a regex, so
            // "." there matches any character.
            DiscoveredDevice bonjourDevice = new DiscoveredDevice(String.format("%s|%s", device.getType().replaceAll("local.", ""), device.getName()),
                    device.getName(),
                    uniqueKeyID,
                    device.getHostAddress());
            bonjourDevice.setPort(device.getPort());
            discoveredDeviceListener.foundDevice(bonjourDevice);
        }
    }
}
