/*
 * One recorded track: an ordered list of GpsPointData plus summary values that addPoint keeps
 * current as points arrive. The summaries are start and end time, their compact buckets from
 * TrackUtil, duration and cumulative distance. The copy constructor deep-copies the points, and
 * the setters write summaries directly without going through addPoint. reset clears the points and
 * sums but keeps the names, labels and keys.
 */
package com.ex.jo.jogpstracking.track.data;

import android.location.Location;

import com.ex.jo.jogpstracking.track.TrackUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class GpsTrackData implements Serializable {
  private String name = "";
  private String startKey = null;
  public Calendar calendar;
  private int status = 0;
  private ArrayList points;
  private String note = "";
  private String remark = null;
  private long startTime = 0;
  private long endTime = 0;
  private String startLabel = null;
  private String endLabel = null;
  private long duration = 0;
  private long startId = 0;
  private String endDateKey = null;
  private long startBucket = 0;
  private long endBucket = 0;
  private double distance = 0;
  
  public int colorIndex = 0;
  public int typeIndex = 0;
  
  public String fileName = null;

  public GpsTrackData(String name) {
    this.name = name;
    this.calendar = Calendar.getInstance();
    // Calendar.MONTH counts from 0, hence the +1. The zero-padded fields give a fixed 14-digit key
    // of year, month, day, 24-hour hour, minute and second, so keys compare in time order as
    // strings.
    this.startKey = String.format("%04d%02d%02d%02d%02d%02d",
        this.calendar.get(Calendar.YEAR),
        this.calendar.get(Calendar.MONTH)+1,
        this.calendar.get(Calendar.DAY_OF_MONTH),
        this.calendar.get(Calendar.HOUR_OF_DAY),
        this.calendar.get(Calendar.MINUTE),
        this.calendar.get(Calendar.SECOND) 
        );
    this.points = new ArrayList();
  }
  
  public GpsTrackData(GpsTrackData data) {
    this.name = data.getName();
    // The Calendar object is shared with the source, not copied, so a change made to it through
    // one track shows in the other.
    this.calendar = data.calendar;
    this.startKey = data.getStartKey();
    this.status = data.getStatus();
    this.points = new ArrayList();
    // Each point is copied with GpsPointData's copy constructor, so later edits to either track's
    // points stay separate. note is not copied and keeps its empty default.
    for (int i=0; i<data.getPointCount(); i++) {
      this.points.add(new GpsPointData(data.getPoint(i)));
    }
    
    this.startTime = data.getStartTime();
    this.endTime = data.getEndTime();
    this.startLabel = data.getStartLabel();
    this.endLabel = data.getEndLabel();
    this.startBucket = data.getStartBucket();
    this.endBucket = data.getEndBucket();
    this.startId = data.getStartId();
    this.endDateKey = data.getEndDateKey();
    this.duration = data.getDuration();
    this.distance = data.getDistance();
    this.colorIndex = data.colorIndex;
    this.typeIndex = data.typeIndex;
    this.fileName = data.fileName;
  }
  
  public int getPointCount() {
    if (this.points == null) {
      return 0;
    }
    return this.points.size();
  }
  
  public GpsPointData getPoint(int idx) {
    if (this.points == null) {
      return null;
    }
    return (GpsPointData)this.points.get(idx);
  }
  
 /**
  * Points must arrive in time order: endTime is overwritten by each point, and duration is end
  * minus start, clamped at 0. Example: a first point at 1000 sets startTime 1000, and a second at
  * 4000 gives endTime 4000 and duration 3000. A later point at 2000 would drop duration to 1000.
  */
 public void addPoint(GpsPointData point) {
   if (this.points != null) {
     this.points.add(point);
     // startTime is taken from the first point whose time is positive; while points carry time 0
     // it is retried on each new point.
     if (this.startTime<=0) {
       this.startTime = point.getTime();
       this.startBucket = TrackUtil.toCompactTimestamp(this.startTime);
     }
     this.endTime = point.getTime();
     this.endBucket = TrackUtil.toCompactTimestamp(this.endTime);
     this.duration = this.endTime - this.startTime;
     if (this.duration<0) {
       this.duration = 0;
     }
     
     try {
       // distanceBetween writes the metres between the previous point and the new one into
       // results[0]. Summing these gives the path length, not the straight line from the first
       // point to the last.
       if (this.points.size() > 1) {
         // add the distance between the last two points
         float[] results = new float[1];
         Location.distanceBetween(
             ((GpsPointData)this.points.get(this.points.size()-2)).getLatitude(),
             ((GpsPointData)this.points.get(this.points.size()-2)).getLongitude(),
             ((GpsPointData)this.points.get(this.points.size()-1)).getLatitude(),
             ((GpsPointData)this.points.get(this.points.size()-1)).getLongitude(),
             results);
         
         this.distance += results[0];
       }
     } catch (Exception e) {
       e.printStackTrace();
     }
   }
 }
 
 public ArrayList getPoints() {
   return this.points;
 }
 
 /**
  * Only points, times, buckets, duration and distance return to empty or 0; names, labels, keys,
  * startId and the public indices stay.
  */
 public void reset() {
   this.points.clear();
   this.duration = 0;
   this.distance = 0;
   this.startTime = 0;
   this.endTime = 0;
   this.startBucket = 0;
   this.endBucket = 0;
 }
 
 public double getDistance() {
   return this.distance;
 }
 
 public void setStartKey(String startKey) {
   this.startKey = startKey;
 }
 
 public void setStartLabel(String startLabel) {
   this.startLabel = startLabel;
 }
 
 public void setEndLabel(String endLabel) {
   this.endLabel = endLabel;
 }
 
 /**
  * Sets the start bucket but leaves duration as it was.
  */
 public void setStartTime(long startTime) {
   this.startTime = startTime;
   this.startBucket = TrackUtil.toCompactTimestamp(this.startTime);
 }
 
 /**
  * Duration uses the startTime already stored, so setStartTime must come first. In the other order
  * the duration is computed against the old start.
  */
 public void setEndTime(long endTime) {
   this.endTime = endTime;
   this.duration = this.endTime - this.startTime;
   if (this.duration<0) {
     this.duration = 0;
   }
   this.endBucket = TrackUtil.toCompactTimestamp(this.endTime);
 }
 
 /**
  * This setter and the bucket setters store their value as given, without checking it against the
  * times.
  */
 public void setDuration(long duration) {
   this.duration = duration;
 }
 
 public void setName(String name) {
   this.name = name;
 }
 
 public void setStartId(long startId) {
   this.startId = startId;
 }
 
 public void setNote(String note) {
   this.note = note;
 }
 
 public void setEndDateKey(String endDateKey) {
   this.endDateKey = endDateKey;
 }
 
 public void setStartBucket(long startBucket) {
   this.startBucket = startBucket;
 }
 
 public void setEndBucket(long endBucket) {
   this.endBucket = endBucket;
 }
 
 public long getStartTime() {
   return startTime;
 }
 
 public long getEndTime() {
   return this.endTime;
 }
 
 public String getStartLabel() {
   return this.startLabel;
 }
 
 public String getEndLabel() {
   return this.endLabel;
 }
 
 public long getDuration() {
   return this.duration;
 }
 
 public String getName() {
   return this.name;
 }
 
 public int getStatus() {
   return this.status;
 }
 
 public String getStartKey() {
   return this.startKey;
 }
 
 public String getNote() {
   return this.note;
 }
 
 public long getStartId() {
   return this.startId;
 }
 
 public String getEndDateKey() {
   return this.endDateKey;
 }
 
 public long getStartBucket() {
   return this.startBucket;
 }
 
 public long getEndBucket() {
   return this.endBucket;
 }
}
