package com.alvozo.license;

import com.alvozo.util.Config;
import com.alvozo.util.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The License Manager. Its licences come from the licence files (*.lic) in
 * the folder named by LicenseDirectory in the CoreServer config. Each file
 * is a properties file holding one licence:
 * License (Basic, 3D+ or JT for core servers, Standard or Technical for
 * floating viewer licences), Count, and for floating licences Features
 * (comma separated), Type (2D, 3D or 3D+) and Timeout (seconds an expired
 * licence stays with its last holder); BillingLog=true bills logins
 * through the log instead of reserving licences.
 */

public class LicenseManagerImpl extends UnicastRemoteObject implements
        LicenseManager {

    /** The core server licences */

    LicensePool pool;

    /** The floating licence records */

    List records;

    /** True if logins are billed through the log */

    boolean billingLog;

    /**
     * Constructor, reading the licence files from the configured folder.
     */

    public LicenseManagerImpl() throws RemoteException {
        this(new File(Config.load("CoreServer").getString("LicenseDirectory",
                "license")));
        LicenseStrings.load(Config.load("CoreServer"));
    }

    /**
     * Constructor, reading the licence files of a folder.
     */

    LicenseManagerImpl(File folder) throws RemoteException {
        pool = new LicensePool();
        records = new LinkedList();
        File[] files = folder.listFiles();
        if (files == null) {
            Status.log(1, "No licence folder " + folder.getAbsolutePath());
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().endsWith(".lic")) {
                try {
                    addLicenseFile(files[i]);
                } catch (Exception ex) {
                    Status.log(1, "Unable to read licence file " + files[i]
                            + ": " + ex);
                }
            }
        }
    }

    /**
     * Add the licences of one licence file.
     */

    void addLicenseFile(File file) throws Exception {
        Properties p = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        String license = p.getProperty("License").trim();
        int count = Integer.parseInt(p.getProperty("Count", "1").trim());
        if (p.getProperty("BillingLog", "false").trim().equals("true")) {
            billingLog = true;
        }
        if (license.equals(LicenseRecord.TYPE_STANDARD)
                || license.equals(LicenseRecord.TYPE_TECHNICAL)) {
            Set features = new HashSet();
            StringTokenizer st = new StringTokenizer(p.getProperty(
                    "Features", ""), ",");
            while (st.hasMoreTokens()) {
                features.add(st.nextToken().trim());
            }
            int timeout = Integer.parseInt(p.getProperty("Timeout", "0")
                    .trim());
            String type = p.getProperty("Type", LicenseRecord.TYPE_2D).trim();
            for (int i = 0; i < count; i++) {
                records.add(new LicenseRecord(file, file.getName() + "#" + i,
                        features, timeout, license, type));
            }
        } else {
            pool.addLicenses(license, count, file);
        }
        Status.log(3, "Licence file " + file.getName() + ": " + count + " "
                + license);
    }

    /**
     * Obtain a core server licence.
     */

    public ServerLicenseLink obtainCoreServerLicense(String type,
            String clientId, String serverName, String host)
            throws RemoteException, LicenseException {
        return pool.obtain(type, clientId, serverName, host);
    }

    /**
     * Check whether logins are billed through the log.
     */

    public boolean createBillingLog() {
        return billingLog;
    }

    /**
     * Check whether a floating licence of an edition is free.
     */

    public synchronized boolean hasFreeLicenseType(String edition) {
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
            LicenseRecord record = (LicenseRecord) iterator.next();
            if (record.getCategory().equals(edition)
                    && (billingLog
                    || record.getState() == LicenseRecord.STATE_UNUSED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Release the reservation of a slot on a floating licence.
     */

    public synchronized void freeLicense(String licenseName, int slot,
            boolean expire) {
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
            LicenseRecord record = (LicenseRecord) iterator.next();
            if (record.getName().equals(licenseName)) {
                record.release(slot, expire);
                return;
            }
        }
    }

    /**
     * Reserve a floating licence for a login. A licence that is held, or
     * expired and not yet timed out, by the same computer (or user when no
     * computer id is given) is shared; otherwise an unused one is taken.
     */

    public synchronized LicenseRecord obtainLicense(Set features,
            Reservation reservation, String computerId, String edition)
            throws LicenseException {
        String user = computerId.length() > 0 ? computerId : reservation.key;
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
            LicenseRecord record = (LicenseRecord) iterator.next();
            if (record.getCategory().equals(edition)
                    && record.hasFeatures(features)
                    && user.equals(record.getReservedBy())) {
                if (record.getState() == LicenseRecord.STATE_ACTIVE
                        && record.isLeaseValid()) {
                    record.addReservation(reservation);
                    return record;
                }
                if (record.getState() == LicenseRecord.STATE_EXPIRED) {
                    record.reserve(reservation, user);
                    return record;
                }
            }
        }
        iterator = records.iterator();
        while (iterator.hasNext()) {
            LicenseRecord record = (LicenseRecord) iterator.next();
            if (record.getCategory().equals(edition)
                    && record.hasFeatures(features)
                    && record.getState() == LicenseRecord.STATE_UNUSED) {
                record.reserve(reservation, user);
                return record;
            }
        }
        throw new LicenseException(LicenseStrings.lookup("NoLicense",
                "No licence available") + ": " + edition);
    }

    /**
     * Obtain a billed licence for a login: with the billing log the use is
     * logged, so no licence is reserved.
     */

    public synchronized LicenseRecord obtainLicense(Set features,
            String version, String edition) throws LicenseException {
        if (billingLog) {
            Iterator iterator = records.iterator();
            while (iterator.hasNext()) {
                LicenseRecord record = (LicenseRecord) iterator.next();
                if (record.getCategory().equals(edition)
                        && record.hasFeatures(features)) {
                    Status.log(4, "Billed licence " + record.getName()
                            + " for version " + version);
                    return record;
                }
            }
        }
        throw new LicenseException(LicenseStrings.lookup("NoLicense",
                "No licence available") + ": " + edition);
    }

    /**
     * Start a License Manager bound at LicenseManager.Name.
     */

    public static void main(String[] args) throws Exception {
        Config config = Config.load("CoreServer");
        try {
            LocateRegistry.createRegistry(config.getInt("RMIPort", 1099));
        } catch (ExportException e) {
        }
        Naming.rebind(config.getString("LicenseManager.Name"),
                new LicenseManagerImpl());
        System.out.println("License Manager Started.");
    }

}
