/*
 * Records device locations as rows of a CSV file under the app's files directory, and keeps one
 * GpsLocationThread running while the service is started. onCreate prepares the file and writes
 * the header only when the file is new. logLocation appends one row per location and recreates the
 * file if it has disappeared. onStartCommand starts a new thread only when none is alive, and
 * onDestroy asks the current thread to stop.
 */
package com.teldaren.app.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

public class GPSService extends Service {


    DataAccess database;
    private volatile GpsLocationThread gpsThread;
    UUID deviceUuid;
    File tempDir;

    File csvFile;
    private File gpsDir;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final void initCsvFile() throws IOException {

        Context context = getApplicationContext();
        File dir = new File(context.getFilesDir(), "GPS");

        dir.mkdirs();
        this.gpsDir = dir;
        csvFile = new File(gpsDir, "gpsdata.csv");
        // An existing file keeps its rows; the 18-column header is written only when the file is
        // created.
        if (!csvFile.exists()) {
            csvFile.createNewFile();
            FileWriter writer = new FileWriter(csvFile.getAbsolutePath());
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write("\"DeviceUUID\",\"Ele\",\"Time\",\"Lat\",\"Lon\",\"Magvar\",\"Geoidheight\","
                    + "\"TrueCourse\",\"Speed\",\"DGPSRefStationID\",\"EstimatedHorizontalError\","
                    + "\"EstimatedPositionError\",\"EstimatedVerticalError\",\"FixMode\",\"HDOP\","
                    + "\"NumSatellitesInView\",\"PDOP\",\"VDOP\"");
            bufferedWriter.newLine();
            bufferedWriter.close();
        }
    }

    // appends one row for the location to the csv file, times in GMT
    void logLocation(Location location) throws IOException {
        if (!csvFile.exists()) {
            this.initCsvFile();
        }
        // Opened in append mode; a fresh writer is opened and closed for each row.
        FileWriter writer = new FileWriter(csvFile.getAbsolutePath(), true);
        BufferedWriter bufferedWriter = new BufferedWriter(writer);
        SimpleDateFormat format = new SimpleDateFormat("M/d/yy hh:mm:ss a");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Only device UUID, elevation, time, latitude, longitude and speed are filled. The runs of
        // empty fields keep each row at the header's 18 columns, with speed in the ninth.
        bufferedWriter.write(String.format("%s,\"%s\",\"%s\",\"%s\",\"%s\",,,,\"%s\",,,,,,,,,",
                deviceUuid.toString(),
                Double.toString(location.getAltitude()),
                format.format(location.getTime()),
                Double.toString(location.getLatitude()),
                Double.toString(location.getLongitude()),
                Float.toString(location.getSpeed())));
        bufferedWriter.newLine();
        bufferedWriter.close();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        tempDir = FileUtils.getTempDir(getApplicationContext());
        database = DataAccess.getInstance(getApplicationContext());

        try {
            this.initCsvFile();
        } catch (IOException e) {
            // A failure to create the file aborts service creation by rethrowing the exception
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (gpsThread == null || !gpsThread.isAlive()) {
            gpsThread = new GpsLocationThread(this);
            gpsThread.start();
        }
        // Sticky, so the system recreates the service after killing it, and the restart command
        // starts a new thread.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        gpsThread.stopRunning();
    }
}
