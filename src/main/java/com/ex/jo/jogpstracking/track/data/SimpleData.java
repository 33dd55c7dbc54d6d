/*
 * Base for stored items. It holds a title, a label, an optional SimpleDateID, and a timestamp
 * taken from the clock at construction that SimpleDataDeptV2 matches as the item's key. It also
 * holds a sequence number that can be set only once.
 */
package com.ex.jo.jogpstracking.track.data;

import java.io.Serializable;
import java.util.Calendar;

public class SimpleData implements Serializable {
  private long sequenceNumber = -1;
  private String title = "";
  private String label = "";
  private String timestamp = null;
  private SimpleDateID dateId = null;
  public Calendar calendar;
  
  public SimpleData(String title, String label) {
    this.title = title;
    this.label = label;
    this.calendar = Calendar.getInstance();
    
    // Fourteen digits of year, month, day, hour, minute and second, then a dot and three-digit
    // milliseconds, 18 characters in all; MONTH is 0-based, hence the +1. Two items made in the
    // same millisecond get equal timestamps.
    this.timestamp = String.format("%04d%02d%02d%02d%02d%02d.%03d",
        this.calendar.get(Calendar.YEAR),
        this.calendar.get(Calendar.MONTH)+1,
        this.calendar.get(Calendar.DAY_OF_MONTH),
        this.calendar.get(Calendar.HOUR_OF_DAY),
        this.calendar.get(Calendar.MINUTE),
        this.calendar.get(Calendar.SECOND),
        this.calendar.get(Calendar.MILLISECOND)
        );
  }
  
  // the sequence can only be assigned once
  public int assignSequence(long sequence) {
    // Returns 0 when the value is stored and -1 when one is already set. Example: assigning 5
    // gives 0, then assigning 7 gives -1 and 5 stays. Assigning a negative value leaves the slot
    // open, because only values below 0 count as unset.
    int result = -1;
    if (this.sequenceNumber < 0) {
      this.sequenceNumber = sequence;
      result = 0;
    }
    return result;
  }
  
  public long getSequenceNumber() {
    return sequenceNumber;
  }
  
  public String getTitle() {
    return title;
  }
  
  public void setTitle(String title) {
    this.title = title;
  }
  
  public String getLabel() {
    return label;
  }
  
  public void setLabel(String label) {
    this.label = label;
  }
  
  public SimpleDateID getDateId() {
    return this.dateId;
  }
  
  public void setDateId(SimpleDateID dateId) {
    this.dateId = dateId;
  }
  
  public String getTimestamp() {
    return this.timestamp;
  }
  
  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
}
