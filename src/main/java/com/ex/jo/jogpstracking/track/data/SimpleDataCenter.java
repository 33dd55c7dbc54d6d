/*
 * Keeps an in-memory list of per-month stores (DateBatchStore) of track batches, filled from
 * serialized ".jse" files in the app-private "jse" directory. init rebuilds that list: first the
 * current month, then one entry for each distinct year.month read from the file names, newest
 * first. The data itself is read only when loadMonth first touches a month. Callers then add, find
 * and delete items through the month stores, and saveDept writes one batch back to its own file.
 * All of this state lives in one lazily created instance plus the static kmlDirPath, and init must
 * run before the other calls.
 */
package com.ex.jo.jogpstracking.track.data;

import android.content.Context;
import android.util.Log;

import com.ex.jo.jogpstracking.track.MainActivity;
import com.ex.jo.jogpstracking.track.TrackUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class SimpleDataCenter {

    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static SimpleDataCenter instance = null;

    /**
     * Raw list of DateBatchStore, one per year/month; init and loadMonth put the current month at
     * index 0.
     */
    private ArrayList monthList = null;
    /**
     * Both values are refreshed from the clock by init and by each loadMonth call; the month is
     * 1-based.
     */
    private int currentYear;
    private int currentMonth;
    /**
     * Stays empty until init runs. convertLegacyFiles reads it, so init sets it before that
     * call.
     */
    public static String kmlDirPath = "";

    /**
     * The month list stays empty until init fills it.
     */
    private SimpleDataCenter(){
        currentYear = 0;
        currentMonth = 0;
        monthList = new ArrayList();
    }

    public  static SimpleDataCenter getInstance(){
        if(instance == null){
            instance = new SimpleDataCenter();
        }
        return instance;
    }

    /**
     * Only does work when the private "jsd" directory holds at least one .jsd file. It then reads
     * every .kml file from kmlDirPath into its own batch, stamped with today's year and month, and
     * finally deletes the .jsd files.
     */
    public void convertLegacyFiles(Context context) {
        Log.e("jo.SimpleDataCenter", "transToV2()");

        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3.
        int month = calendar.get(Calendar.MONTH)+1;

        try {
            File convertDir = context.getDir("jsd", Context.MODE_PRIVATE);
            if (convertDir.exists() && convertDir.isDirectory()) {
                File[] jsdFiles = convertDir.listFiles(new JsdFileFilter());
                Arrays.sort(jsdFiles);
                Log.d("jo.SimpleDataCenter", "transToV2 - fl: " + jsdFiles.length);

                if (jsdFiles.length > 0) {
                    File kmlDir = context.getDir("kml", Context.MODE_PRIVATE);
                    File[] kmlFiles = kmlDir.listFiles(new KmlFileFilter());
                    Arrays.sort(kmlFiles);
                    Log.e("jo.SimpleDataCenter", "transToV2 - kfl: " + kmlFiles.length);

                    for (int i = 0; i < kmlFiles.length; i++) {
                        Log.e("jo.SimpleDataCenter", "transToV2 - kml: " + kmlFiles[i].getName());

                        // The batch id comes from the current time in milliseconds, so each kml
                        // file gets its own batch.
                        SimpleDataDeptV2 data = new SimpleDataDeptV2(System.currentTimeMillis());

                        GpsTracks tracks = TrackUtil.loadKmlFileInDir(null, kmlDirPath, kmlFiles[i].getName());
                        // The month is taken from today's date, not from the kml file.
                        tracks.setDateId(new SimpleDateID(year, month));
                        tracks.assignSequence(data.getBatchId());
                        data.addItem(tracks);
                    }
                }

                // Deleting the .jsd files means the kml pass is skipped on every later call,
                // because jsdFiles will then be empty.
                for (int i = 0; i < jsdFiles.length; i++) {
                    if (jsdFiles[i] != null) {
                        File f = jsdFiles[i];
                        try {
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else {
                Log.e("jo.SimpleDataCenter", "init() - -1");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the "jse" directory cannot be found and 0 otherwise, including after caught
     * exceptions. Each call replaces monthList, so any months already loaded are dropped and read
     * again later.
     */
    public int init(Context context){
        // check and create jse dir
        try {
            // mkdir creates only the last path level, so the root folder is made before the data
            // folder.
            File rootFolder = new File("/sdcard/JGpsTracker/");
            if(!rootFolder.exists() || !rootFolder.isDirectory()) {
                rootFolder.mkdir();
            }

            // /sdcard/JGpsTracker/data/
            File dataFolder = new File("/sdcard/JGpsTracker/data/");
            if(!dataFolder.exists() || !dataFolder.isDirectory()) {
                dataFolder.mkdir();
            }

            File jseDir = new File(context.getFilesDir(), "jse");
            if(!dataFolder.exists() || !dataFolder.isDirectory()) {
                dataFolder.mkdir();
            }

            jseDir = context.getDir("jse", context.MODE_PRIVATE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // check and create kml dir
        try {
            File kmlDir = context.getDir("kml", Context.MODE_PRIVATE);
            // convertLegacyFiles reads kml files from this path, so it must be set before that
            // call below.
            kmlDirPath = kmlDir.getPath();
            // This folder sits under getFilesDir and is a different place from the getDir("kml")
            // folder whose path was kept above.
            kmlDir = new File(context.getFilesDir(), "kml");
            if(!kmlDir.exists() || !kmlDir.isDirectory()) {
                kmlDir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // create current month
        monthList = new ArrayList();
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH)+1;
        // The current month always gets an entry, even when it has no files.
        DateBatchStore monthData = new DateBatchStore(new SimpleDateID(currentYear, currentMonth));
        monthList.add(monthData);

        // Runs after kmlDirPath and the fresh month list are set up.
        convertLegacyFiles(context);

        int result = 0;
        try {
            File dir = context.getDir("jse", Context.MODE_PRIVATE);
            if (!dir.exists() || !dir.isDirectory()) {
                Log.e("jo.SimpleDataCenter", "init() - -1");
                result = -1;
            }
            else {
                // Names are expected to begin with "year.month", as loadMonth builds them. Sorting
                // ascending and then walking backwards lists the newest months first.
                File[] fileList = dir.listFiles(new JseFileFilter());
                Arrays.sort(fileList);

                ArrayList fileList2 = new ArrayList();
                for (int i=fileList.length-1;i>=0;i--) {
                    if (fileList[i] != null) {
                        String[] idStrs = null;
                        int fileYear = 0;
                        int fileMonth = 0;
                        try {
                            // For example, "2023.05.x.jse" splits into "2023", "05", …, giving
                            // year 2023 and month 5.
                            idStrs = fileList[i].getName().split("\\.");
                            fileYear = Integer.parseInt(idStrs[0]);
                            fileMonth = Integer.parseInt(idStrs[1]);

                            // The current month is skipped because it already sits at index 0.
                            if ( !(currentYear==fileYear && currentMonth==fileMonth) ) { // exclude current
                                fileList2.add(fileList[i].getName());
                            }
                       } catch (Exception e) {
                            // A name that does not parse is left out of the month list.
                            e.printStackTrace();
                        }
                    }
                }

                // Adds one store per name and then removes later names with the same year/month,
                // so each month appears once. For example, with ["2023.05.a", "2023.05.b",
                // "2023.04.c"], i=0 adds 2023/5 and removes index 1, and then i=1 adds 2023/4.
                for (int i=0;i<fileList2.size();i++) {
                     String[] idStrs = null;
                     int fileYear = 0;
                     int fileMonth = 0;
                    try {
                        idStrs = ((String)fileList2.get(i)).split("\\.");
                        fileYear = Integer.parseInt(idStrs[0]);
                        fileMonth = Integer.parseInt(idStrs[1]);

                        DateBatchStore monthData2 = new DateBatchStore(new SimpleDateID(fileYear, fileMonth));
                        monthList.add(monthData2);

                        // remove duplicated
                        for (int x=fileList2.size()-1;x>i;x--) {
                            int fileYear2 = 0;
                            int fileMonth2 = 0;
                            idStrs = ((String) fileList2.get(x)).split("\\.");
                            fileYear2 = Integer.parseInt(idStrs[0]);
                            fileMonth2 = Integer.parseInt(idStrs[1]);

                            if ( fileYear==fileYear2 && fileMonth==fileMonth2 ) {
                                fileList2.remove(x);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (monthList != null) {
            Log.d("jo.SimpleDataCenter", "init - list: "+monthList.size());
        }
        // Loads the current month's batches from disk right away.
        loadMonth(context, 0, 0);

        return result;
    }

    /**
     * Reads one month's batch files into its store on first use. A year of 0 selects the current
     * month, whatever month is passed. Returns -1 for a null context or a missing directory.
     * Returns -2 for a past month that is not listed, or for one that was listed but has no files
     * (its entry is removed). Returns 0 when the month is already loaded, and otherwise the number
     * of items read.
     */
    private int loadMonth(Context context, int year, int month) {
        int trackCount = 0;
        Log.d("jo.SimpleDataCenter", "loadData - "+year +", "+ month);
        if (context == null) {
            Log.d("jo.SimpleDataCenter", "loadMonthData() - context is null");
            return -1;
        }

        // Refreshing the clock values here means a month change since init is picked up.
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH)+1;
        if (year==0) {
            year = currentYear;
            month = currentMonth;
        }

        // search month have list
        DateBatchStore monthData = null;
        for (int i=0;i<monthList.size();i++) {
            if (((DateBatchStore)monthList.get(i)).dateId.year==year && ((DateBatchStore)monthList.get(i)).dateId.month==month) {
                monthData = ((DateBatchStore)monthList.get(i));
                // A store with at least one batch counts as loaded; an empty store is read again
                // on each call.
                if (monthData != null && monthData.getBatches().size()>0) {
                    Log.d("jo.SimpleDataCenter", "loadMonthData() - already loaded. return 0");
                    return 0;
                }
                break;
            }
        }

        // Only the current month may be created here. Other months must already be listed by
        // init.
        if (monthData == null) {
            if (!(year == currentYear && month == currentMonth)) {
                Log.d("jo.SimpleDataCenter", "loadMonthData() - return -2");
                return -2;
            }
            monthData = new DateBatchStore(new SimpleDateID(currentYear, currentMonth));
            // A newly created current month goes to the front of the list.
            monthList.add(0, monthData);
        }

        // read files and add
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append(".");
        // For year 2024 and month 3 this builds the prefix "2024.03".
        sb.append(String.format("%02d", month) );
        String datePrefix = sb.toString();
        File dir = null;
        try {
            dir = context.getDir("jse", Context.MODE_PRIVATE);

            if (!dir.exists() || !dir.isDirectory()) {
                Log.e("jo.SimpleDataCenter", "loadData() - -1");
                return -1;
            }

            File[] fileList = dir.listFiles(new PrefixJseFileFilter(datePrefix));
            Arrays.sort(fileList);
            Log.e("jo.SimpleDataCenter", "loadData() - fileList "+ fileList.length);

            if (fileList.length == 0) {
                Log.e("jo.SimpleDataCenter", "loadData() - fileList 0");
                // With no files, the current month keeps its empty store and the method returns 0
                // after the empty loop below.
                if (!(year == currentYear && month == currentMonth)) {
                    // no files for this past month: drop its entry
                    for (int i=0;i<monthList.size();i++) {
                        if (((DateBatchStore) monthList.get(i)).dateId.year == year && ((DateBatchStore) monthList.get(i)).dateId.month == month) {
                            monthList.remove(i);
                            return -2;
                        }
                    }
                    return 0;
                }
            }

            for (int i=0; i< fileList.length; i++) {
              InputStream file = null;
              ObjectInput input = null;

              File fi = fileList[i];

              try {
                  Log.d("jo.SimpleDataCenter", "loadData() - fn: "+fi.getName());
                  file = new FileInputStream(fi);
                  input = new ObjectInputStream(file);
                  SimpleDataDeptV2 dept = null;

                  // Each file holds exactly one serialized SimpleDataDeptV2 batch.
                  dept = (SimpleDataDeptV2)input.readObject();
                  input.close();

                 if (dept != null) {
                     Log.d("jo.SimpleDataCenter", "jo.DEPT: "+dept.getBatchId()+" / "+dept.getItems().size());
                     // Items are counted before the empty check, so batches that are deleted below
                     // still add to the total.
                     trackCount += dept.getItems().size();
                 }
                  // A batch with no items is removed from disk instead of being kept in memory.
                  if (dept.itemCount() == 0) {
                      Log.d("jo.SimpleDataCenter", "jo.DEPT: 0.delete file");
                      // wrong batch data - skip
                      // and delete
                      fi.delete();
                  }
                 else {
                     // Items are restamped with the requested month, so the file name decides
                     // which month a batch belongs to.
                     for (int t = 0; t < dept.getItems().size(); t++) {
                         ((SimpleData) dept.getItems().get(t)).setDateId(new SimpleDateID(year, month));
                     }
                     monthData.getBatches().add(dept);
                 }

              } catch (InvalidClassException ice) {
                  ice.printStackTrace();
                  if (fi != null) {
                      Log.d("jo.SimpleDataCenter", "jo.DEPT: InvalidClass - delete file");
                      fi.delete();
                  }
              } catch (EOFException eofe) {
                  Log.e("jo.SimpleDataCenter", "EOFException#"+i);
              } catch (Exception e) {
                  e.printStackTrace();
              } finally {
                  // Also closes the file when reading it failed.
                  try {
                      if (file != null) file.close();
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trackCount;
    }

    /**
     * Works on monthList only and does not call loadMonth. Returns -2 for a null trackId, -1 when
     * the month is not listed, and otherwise the result of the store's deleteItem. If the list
     * holds the same month twice, the last one wins.
     */
    public int deleteDataListItem(int year, int month, long batchId, String trackId) {
        Log.d("jo.SimpleDataCenter", "deleteDataListItem() - " +year +", "+ month+", "+ batchId +", "+ trackId);
        if (trackId == null) {
            return -2;
        }

        int deleteCount = -1;
        DateBatchStore monthData = null;
        for (int i=0;i<monthList.size();i++) {
            if (((DateBatchStore) monthList.get(i)).dateId.year==year && ((DateBatchStore) monthList.get(i)).dateId.month==month) {
                monthData = ((DateBatchStore) monthList.get(i));
            }
        }
        if (monthData != null) {
            // now, do searching trackData and delete it
            deleteCount = monthData.deleteItem(batchId, trackId);
        }

        return deleteCount;
    }

    /**
     * Counts every listed month, including ones whose files have not been read yet.
     */
    public int getMonthCount() {
        return monthList.size();
    }

    /**
     * Tries each month in list order and stops at the first store that returns 0. Otherwise it
     * returns the last store's result, or -1 when the list is empty; a null trackId gives -2.
     */
    public int deleteDataItem(long batchId, String trackId) {
        if (trackId != null) {
            int result = -1;
            for (int i=0; i< monthList.size(); i++) {
                result = ((DateBatchStore)monthList.get(i)).deleteItem(batchId, trackId);
                if (result==0) {
                    return result;
                }
            }
            return result;
        }
        else {
            return -2;
        }
    }

    /**
     * The lock is on the class, not the instance. Writes the batch to "<fileKey>.jse" and deletes
     * that file when the batch is empty. Returns -3 for null, -1 after an I/O error and 0
     * otherwise.
     */
    public static synchronized int saveDept(SimpleDataDeptV2 dept) {
        // A missing activity is only logged, and the method falls back to the fixed directory
        // below.
        if(MainActivity.currentActivity==null) {
            Log.e("jo.SimpleDataCenter", "save() - context is null");
        }

        if (dept == null) {
            return -3;
        }
        // The file name comes from the batch key, so saving a batch with the same key replaces its
        // earlier file.
        String fileName = dept.getBatchKey()+".jse";

        try {
            FileOutputStream fileOut = null;
            ObjectOutputStream output = null;

            // Used only when MainActivity.currentActivity is null.
            File filesDir = new File("/data/data/com.ex.jo.jogpstracking.track/app_jse");
            try {
                if(MainActivity.currentActivity!=null)
                    filesDir = MainActivity.currentActivity.getDir("jse", MainActivity.currentActivity.MODE_PRIVATE);
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }

            // mkdir creates only the last level and does nothing when the directory is already
            // there.
            if(!filesDir.exists() || !filesDir.isDirectory()) {
                filesDir.mkdir();
            }
            File file = new File(filesDir, fileName);

            Log.e("jo.SimpleDataCenter", "save() - dept size : "+dept.itemCount());
            // Saving an empty batch removes its file instead of writing one.
            if (dept.itemCount() == 0) {
                if (file != null) {
                    file.delete();
                }
                Log.e("jo.SimpleDataCenter", "save() - delete ok");
            }
            else {
                SimpleDataDeptV2 newSaveDept = new SimpleDataDeptV2(dept);
                GpsTracks item = null;
                ArrayList ts = newSaveDept.getItems();
                // Each item is rebuilt as a new GpsTracks that copies the summary fields and sets
                // the tracks to null, so the point lists are not written.
                for (int i = 0; i < dept.itemCount(); i++) {
                    // change SimpleData to GpsTracks
                    item = (GpsTracks)dept.getItems().get(i);
                    GpsTracks gpsTrack = new GpsTracks();

                    gpsTrack.setTracks(null);

                    gpsTrack.calendar = item.calendar;
                    gpsTrack.setTitle(item.getTitle());
                    gpsTrack.setTimestamp(item.getTimestamp());
                    gpsTrack.setLabel(item.getLabel());
                    gpsTrack.setStartKey(item.getStartKey());
                    gpsTrack.setStartTime(item.getStartTime());
                    gpsTrack.setStartLabel(item.getStartLabel());
                    gpsTrack.setEndTime(item.getEndTime());
                    gpsTrack.setEndLabel(item.getEndLabel());
                    gpsTrack.setDuration(item.getDuration());
                    gpsTrack.setDistance(item.getDistance());
                    gpsTrack.setStartBucket(item.getStartBucket());
                    gpsTrack.setEndBucket(item.getEndBucket());
                    gpsTrack.setStartId(item.getStartId());
                    gpsTrack.setEndDateKey(item.getEndDateKey());
                    gpsTrack.count = item.count;
                    gpsTrack.weight = item.weight;

                    gpsTrack.filePath = item.filePath;

                    // The copied item is renumbered under the new batch's id.
                    gpsTrack.assignSequence(newSaveDept.getBatchId());

                    ts.add(gpsTrack);
                }
                Log.e("jo.SimpleDataCenter", "save() - v2.newSaveDept.getDeptCodeID(): "+newSaveDept.getBatchId());

                // This does nothing if the file already exists; the FileOutputStream below then
                // replaces its contents.
                file.createNewFile();

                fileOut = new FileOutputStream(file);
                try {
                    output = new ObjectOutputStream(fileOut);

                    output.writeObject(newSaveDept);
                    output.close();
                } finally {
                    // Also closes the file when writing it failed.
                    fileOut.close();
                }
                Log.e("jo.SimpleDataCenter", "save() - ok");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Loads the month first and then searches it. Returns null when the context is null, the
     * trackId is null, or nothing matches. A year of 0 means the current month.
     */
    public SimpleData getDataListItem(Context context, int year, int month, long batchId, String trackId) {
        // check init
        SimpleData item = null;

        if (context == null) {
            Log.e("jo.SimpleDataCenter", "getDataListItem() - context is null");
        }
        else {

            // check empty and from storage
            loadMonth(context, year, month);

            // The defaulting is repeated here because loadMonth changed only its own copies of
            // year and month.
            if (year == 0) {
                year = currentYear;
                month = currentMonth;
            }

            if (trackId != null) {
                for (int i=0; i< monthList.size(); i++) {
                    if (((DateBatchStore)monthList.get(i)).dateId.year==year && ((DateBatchStore)monthList.get(i)).dateId.month==month) {
                        item = ((DateBatchStore)monthList.get(i)).findItem(batchId, trackId);
                    }
                }
            }
        }

        return item;
    }

    /**
     * Always files the item into the current month, creating that month's store if needed. Returns
     * whatever the store's addItem returns, or null when the context is null.
     */
    public SimpleData addDataListItem(Context context, SimpleData data) {
        SimpleData addedTrack = null;
        // check init
        if (context == null) {
            Log.e("jo.SimpleDataCenter", "addDataListItem() - context is null");
        }
        else {
           // if loaded month is not (current - now) then reset now

            long currentTime = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(currentTime);

            int nowYear = cal.get(Calendar.YEAR);
            int nowMonth = cal.get(Calendar.MONTH) + 1;

            // This call refreshes currentYear and currentMonth from the clock and loads the
            // current month's files.
            loadMonth(context, 0, 0);

            // The two values differ only if the month changed between the clock reads above; the
            // timestamp is then read again.
            if (!(currentYear==nowYear && currentMonth==nowMonth)) {
                Log.e("jo.SimpleDataCenter", "addDataListItem() - diff y|m: "+currentMonth+", "+nowMonth);
                // set small diff
                currentTime = System.currentTimeMillis();
            }

            int year = currentYear;
            int month = currentMonth;

           // search
            DateBatchStore monthData = null;
            for (int i = 0; i < monthList.size(); i++) {
                if (((DateBatchStore) monthList.get(i)).dateId.year == year && ((DateBatchStore) monthList.get(i)).dateId.month == month) {
                    monthData = ((DateBatchStore) monthList.get(i));
                }
            }

            // if month list is not exist, then create
            if (monthData == null) {
                monthData = new DateBatchStore(new SimpleDateID(year, month));
                monthList.add(0, monthData);
            }
            // The item is stamped with the month it is filed under before it is added.
            data.setDateId(new SimpleDateID(monthData.dateId.year, monthData.dateId.month));
            addedTrack = monthData.addItem(data, currentTime);
        }

        return addedTrack;
    }

	/**
	 * Loads the month and returns all its items. Returns null when the context is null, or when
	 * the month is not listed, such as a past month that loadMonth dropped for having no files.
	 */
	public ArrayList getAllDataListMonth(Context context, int year, int month) {
        // check init
        if (context == null) {
            Log.e("jo.SimpleDataCenter", "getAllDataListMonth() - context is null");
            return null;
        }
        loadMonth(context, year, month);

        if (year==0) {
            year = currentYear;
            month = currentMonth;
        }

        DateBatchStore monthData = null;
        for (int i=0;i<monthList.size();i++) {
            if (((DateBatchStore) monthList.get(i)).dateId.year==year && ((DateBatchStore) monthList.get(i)).dateId.month==month) {
                monthData = ((DateBatchStore) monthList.get(i));
                break;
            }
        }
        if( monthData != null) {
            return monthData.getAllItems();
        }
        else {
            return null;
        }
    }

	/**
	 * Returns the SimpleDateID of each store in list order, so the current month usually comes
	 * first.
	 */
	public ArrayList getMonthIds() {
        ArrayList monthIds = new ArrayList();
        for (int i=0;i<monthList.size();i++) {
            monthIds.add(((DateBatchStore) monthList.get(i)).dateId);
        }
        return monthIds;
    }

}
