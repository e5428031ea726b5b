/*
 * Creates a JmDNS instance on the local address, then listens for every advertised service type
 * and for every service of each type. Each new type gets an empty list in the shared serviceMap
 * and a service listener. Added services are asked to resolve, and each resolved service not
 * already in its type's list is recorded and forwarded to BonjourDiscovery.onFoundDevice. The
 * multicast lock is held from run until stop, which detaches the listeners, unregisters services,
 * releases the lock and closes JmDNS.
 */
package com.lanrozo.discovery;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.lanrozo.utils.Utility;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.TreeMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

public class BonjourRunnable implements Runnable, ServiceListener, ServiceTypeListener {

    private static final boolean LOG = false;

    public static final int SOCKET_TIMEOUT = 5000;
    private static final String LOG_TAG = BonjourRunnable.class.getSimpleName();
    /**
     * Static, so it is shared by all instances and kept between runs; every access synchronizes on
     * the map.
     */
    public static final TreeMap<String, ArrayList<ServiceInfo>> serviceMap = new TreeMap<String, ArrayList<ServiceInfo>>();

    private final BonjourDiscovery bonjourDiscovery;

    private JmDNS bonjourService;
    private WifiManager.MulticastLock lock;

    public BonjourRunnable(BonjourDiscovery bonjourDiscovery, WifiManager.MulticastLock lock) {
        this.bonjourDiscovery = bonjourDiscovery;
        this.lock = lock;
        // run switches reference counting off again before acquiring the lock.
        lock.setReferenceCounted(true);
    }

    public WifiManager.MulticastLock getLock() {
        return lock;
    }

    public void setLock(WifiManager.MulticastLock lock) {
        this.lock = lock;
    }

    @Override
    public void run() {
        // With counting off, the single release in stop frees the lock however many times run
        // acquired it.
        lock.setReferenceCounted(false);
        try {
            lock.acquire();

            // Creation failures are only logged; bonjourService then stays null and stop skips the
            // JmDNS cleanup.
            bonjourService = JmDNS.create(Utility.getLocalIpAddress(), Utility.getLocalHostName());

            //Discover all the service types
            bonjourService.addServiceTypeListener(this);
        } catch (SocketException e) {
            Log.e(LOG_TAG, "Problem with bonjour socket connection", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "I/O problem while creating bonjour service", e);
        } catch (Exception e) {
            Log.e(LOG_TAG, "An error occurred while creating bonjour service", e);
        }
    }

    /**
     * Synchronized so two stop calls do not tear down the same instance at once. Because the field
     * is set to null in finally, a second call only releases the lock again.
     */
    @SuppressWarnings("deprecation")
    public synchronized void stop() {
        try {
            if (bonjourService != null) {
                synchronized (serviceMap) {
                    // Iterates under the map lock so serviceTypeAdded cannot insert a type during
                    // the loop.
                    for (Map.Entry<String, ArrayList<ServiceInfo>> service : serviceMap.entrySet()) {
                        bonjourService.removeServiceListener(service.getKey(), this);
                    }
                }

                bonjourService.removeServiceTypeListener(this);
                bonjourService.unregisterAllServices();
            }

            if (lock != null) {
                // The lock is released even when creation failed.
                lock.release();
            }

        } catch (ConcurrentModificationException e) {
            Log.i(LOG_TAG, "Concurrent modification exception");
        } finally {

            try {
                if (bonjourService != null) {
                    bonjourService.close();
                }

            } catch (IOException e) {
                Log.i(LOG_TAG, "I/O problem while stopping bonjour service", e);
            }

            bonjourService = null;
        }
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        // Read into a local because stop can set the field to null from another thread.
        JmDNS service = bonjourService;
        if (service != null) {
            // Resolution is requested with a 1000 ms timeout; the result arrives through
            // serviceResolved.
            service.requestServiceInfo(event.getType(), event.getName(), 1000);
        }
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        synchronized (serviceMap) {
            ArrayList<ServiceInfo> data = serviceMap.get(event.getType());
            // Services whose type was never registered through serviceTypeAdded are ignored.
            if (data != null) {
                ServiceInfo serviceInfo = event.getInfo();
                if (!data.contains(serviceInfo)) { //Service unique by type and name which are part of the same info
                    data.add(serviceInfo);
                    this.bonjourDiscovery.onFoundDevice(serviceInfo);
                }
            }
        }
    }

    @Override
    public void serviceTypeAdded(ServiceEvent event) {
        synchronized (serviceMap) {
            // Replaces any existing list for the type, so services of a re-announced type can be
            // forwarded to onFoundDevice again.
            serviceMap.put(event.getType(), new ArrayList<ServiceInfo>());
        }
        //Listen for services of the newly found type
        JmDNS service = bonjourService;
        if (service != null) {
            service.addServiceListener(event.getType(), this);
        }
    }

    @Override
    public void subTypeForServiceTypeAdded(ServiceEvent event) {
    }


}
