/*
 * A SimpleData item that groups GpsTrackData tracks and keeps totals over them: earliest start,
 * latest end, summed duration and summed distance. addTrack updates these totals one track at a
 * time, and removeTrack subtracts and then rebuilds start and end from the tracks that remain. The
 * tracks are stored in a KML file under SimpleDataCenter.kmlDirPath, named from the item's date id
 * and timestamp. save writes that file, loadTracks fills an empty list from it, and deleteFile
 * removes it.
 */
package com.ex.jo.jogpstracking.track.data;

import com.ex.jo.jogpstracking.track.TrackUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class GpsTracks extends SimpleData implements Serializable {
  private ArrayList tracks = null;
  private long startTime = 0;
  private long endTime = 0;
  private long startId = 0;
  private String endDateKey = null;
  private long startBucket = 0;
  private long endBucket = 0;
  private double distance = 0;
  private String startLabel = null;
  private String endLabel = null;
  private long duration = 0;
  public int count = 0;
  public double weight = 0;
  private String startKey;
  public String filePath = null;
  
  /**
   * The title comes from TrackUtil.currentTimeLabel and the label is null. The timestamp that
   * names the KML file is the one SimpleData builds at construction.
   */
  public GpsTracks() {
    super(TrackUtil.currentTimeLabel(null), null);
    this.tracks = new ArrayList();
  }
  
  public int getTrackCount() {
    if (this.tracks == null) {
      return 0;
    } else {
      return this.tracks.size();
    }
  }
  
  public GpsTrackData getTrack(int idx) {
    if (this.tracks == null) {
      return null;
    } else {
      return (GpsTrackData)this.tracks.get(idx);
    }
  }
  
  public void addTrack(GpsTrackData track) {
    if (this.tracks != null) {
      // A track without a startKey takes this item's timestamp, so removeTrack can match it later.
      // Two such tracks get the same key, and removeTrack then takes the first.
      if (track.getStartKey() == null) {
        track.setStartKey(getTimestamp());
      }
      this.tracks.add(track);
      // A total that removeTrack's subtractions left below 0 is set to 0 before the new track
      // counts.
      if (this.distance<0) {
        this.distance = 0;
      }
      if (this.duration<0) {
        this.duration = 0;
      }
      // The first track sets every summary, including startKey, startId and endDateKey, which
      // later tracks never change.
      if (this.tracks.size() == 1) {
        this.startKey = track.getStartKey();
        this.startTime = track.getStartTime();
        this.endTime = track.getEndTime();
        this.startBucket = track.getStartBucket();
        this.endBucket = track.getEndBucket();
        this.startId = track.getStartId();
        this.endDateKey = track.getEndDateKey();
        this.startLabel = track.getStartLabel();
        this.endLabel = track.getEndLabel();
        this.duration = track.getDuration();
        this.distance = track.getDistance();
      } else {
        // Later tracks only widen the span, and duration is a sum of track durations, not end
        // minus start. Example: tracks 0–100 and 50–200 give startTime 0, endTime 200 and duration
        // 100+150=250.
        if (this.startTime > track.getStartTime()) {
          this.startTime = track.getStartTime();
          this.startBucket = track.getStartBucket();
          this.startLabel = track.getStartLabel();
        }
        if (this.endTime < track.getEndTime()) {
          this.endTime = track.getEndTime();
          this.endBucket = track.getEndBucket();
          this.endLabel = track.getEndLabel();
        }
        this.duration += track.getDuration();
        this.distance += track.getDistance();
      }
      
      if (this.distance<0) {
        this.distance = 0;
      }
      if (this.duration<0) {
        this.duration = 0;
      }
    }
  }
  
  /**
   * startKey must not be null, and every stored track must have one, since compareTo is called on
   * both. Only the first match is removed, and its duration and distance are subtracted from the
   * totals.
   */
  public int removeTrack(String startKey) {
    int result = -1;
    if (this.tracks != null) {
      for (int i=0; i<this.tracks.size(); i++) {
        if (((GpsTrackData)this.tracks.get(i)).getStartKey().compareTo(startKey) == 0) {
          this.duration -= ((GpsTrackData)this.tracks.get(i)).getDuration();
          this.distance -= ((GpsTrackData)this.tracks.get(i)).getDistance();
          ((GpsTrackData)this.tracks.get(i)).reset();
          this.tracks.remove(i);
          result = 0;
          break;
        }
      }
    }
    
    if (result == 0) {
      // reset start and end
      if (this.tracks.size() > 1) {
        GpsTrackData track = (GpsTrackData)this.tracks.get(0);
        this.startTime = track.getStartTime();
        this.startBucket = track.getStartBucket();
        this.startLabel = track.getStartLabel();
        this.endTime = track.getEndTime();
        this.endBucket = track.getEndBucket();
        this.endLabel = track.getEndLabel();
        for (int i=1; i<this.tracks.size(); i++) {
          track = (GpsTrackData)this.tracks.get(i);
          if (this.startTime > track.getStartTime()) {
            this.startTime = track.getStartTime();
            this.startBucket = track.getStartBucket();
            this.startLabel = track.getStartLabel();
          }
          if (this.endTime < track.getEndTime()) {
            this.endTime = track.getEndTime();
            this.endBucket = track.getEndBucket();
            this.endLabel = track.getEndLabel();
          }
        }
      } else if (this.tracks.size() == 1) {
        // A single remaining track's values are taken as they are. With none left they stay.
        GpsTrackData track = (GpsTrackData)this.tracks.get(0);
        this.startTime = track.getStartTime();
        this.startBucket = track.getStartBucket();
        this.endTime = track.getEndTime();
        this.endBucket = track.getEndBucket();
        this.startLabel = track.getStartLabel();
        this.endLabel = track.getEndLabel();
      }
      
    }
    
    return result;
  }
  
  public double getDistance() {
    return this.distance;
  }
  
  public void setDistance(double distance) {
    this.distance = distance;
  }
  
  /**
   * Sums the point counts of all tracks in the list.
   */
  public int sumTrackSizes() {
    int sum = 0;
    for (int i=0; i<this.tracks.size(); i++) {
      sum += ((GpsTrackData) this.tracks.get(i)).getPointCount();
    }
    return sum;
  }
  
  /**
   * Updates only this item's start time and bucket; duration is left as it was.
   */
  public void setStartTime(long startTime) {
    this.startTime = startTime;
    this.startBucket = TrackUtil.toCompactTimestamp(this.startTime);
  }
  
  public long getStartTime() {
    return this.startTime;
  }
  
  public void setEndTime(long endTime) {
    this.endTime = endTime;
    this.endBucket = TrackUtil.toCompactTimestamp(this.endTime);
  }
  
  public long getEndTime() {
    return this.endTime;
  }
  
  public void setStartLabel(String startLabel) {
    this.startLabel = startLabel;
  }
  
  public String getStartLabel() {
    return this.startLabel;
  }
  
  public void setEndLabel(String endLabel) {
    this.endLabel = endLabel;
  }
  
  public String getEndLabel() {
    return this.endLabel;
  }
  
  public void setDuration(long duration) {
    this.duration = duration;
  }
  
  public long getDuration() {
    return this.duration;
  }
  
  public String getStartKey() {
    return this.startKey;
  }
  
  public void setStartKey(String startKey) {
    this.startKey = startKey;
  }
  
  /**
   * The list is kept by reference, so later changes made by the caller show here. The totals are
   * not recomputed.
   */
  public void setTracks(ArrayList array) {
    this.tracks = array;
  }
  
  public ArrayList getTracks() {
    return this.tracks;
  }
  
  /**
   * Returns 1 when tracks are already present, -2 when TrackUtil.loadKmlFileInDir gives null, and
   * 0 after the loaded tracks are copied in. Each track is copied with GpsTrackData's copy
   * constructor, and the summary fields are not touched.
   */
  public int loadTracks() {
    int result = 0;
    if (this.tracks != null && this.tracks.size()>0) {
      // already loaded
      result = 1;
    } else {
      GpsTracks newTracks = TrackUtil.loadKmlFileInDir(null, SimpleDataCenter.kmlDirPath, buildFileName());
      if (newTracks == null) {
        // failed
        result = -2;
      } else {
        if (this.tracks == null) {
          this.tracks = new ArrayList();
        }
        for (int i=0; i<newTracks.getTrackCount(); i++) {
          this.tracks.add(new GpsTrackData(newTracks.getTrack(i)));
        }
      }
    }
    return result;
  }
  
  /**
   * Returns 0 when TrackUtil.saveKmlFile gives a file, -2 when it gives null, and -1 when it
   * throws.
   */
  public int save() {
    int result = -1;
    
    try {
      File file = TrackUtil.saveKmlFile(SimpleDataCenter.kmlDirPath, buildFileName(), this);
      if (file == null) {
        result = -2;
      } else {
        result = 0;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return result;
  }
  
  public void setStartId(long startId) {
    this.startId = startId;
  }
  
  public long getStartId() {
    return this.startId;
  }
  
  public void setEndDateKey(String endDateKey) {
    this.endDateKey = endDateKey;
  }
  
  public String getEndDateKey() {
    return this.endDateKey;
  }
  
  public void setStartBucket(long startBucket) {
    this.startBucket = startBucket;
  }
  
  public long getStartBucket() {
    return startBucket;
  }
  
  public void setEndBucket(long endBucket) {
    this.endBucket = endBucket;
  }
  
  public long getEndBucket() {
    return endBucket;
  }
  
  /**
   * Builds the year, a dot, the two-digit month (month 3 gives "03"), a dot, the 18-character
   * timestamp, then ".kml". With no date id set, the call throws inside the try and null is
   * returned.
   */
  public String buildFileName() {
    String key = null;
    
    try {
      key = "" + this.getDateId().year + "." + String.format("%02d", this.getDateId().month) + "." + this.getTimestamp() + ".kml";
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return key;
  }
  
  /**
   * Returns -2 when the file is absent and 0 once delete has been called. It returns -1 on an
   * exception, which includes a null name from buildFileName because File rejects a null child.
   */
  public int deleteFile() {
    int result = -1;
    
    try {
      File file = new File(SimpleDataCenter.kmlDirPath, buildFileName());
      if (file.exists() == false) {
        result = -2;
      } else {
        file.delete();
        result = 0;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return result;
  }
}
