/*
 * Year and month pair used as a date key; getKey gives the year, a dot and a two-digit month, so
 * month 3 gives "03".
 */
package com.ex.jo.jogpstracking.track.data;

import java.io.Serializable;

public class SimpleDateID implements Serializable {
  public int year = 0;
  public int month = 0;
  
  public SimpleDateID(int year, int month) {
    this.year = year;
    this.month = month;
  }
  
  public String getKey() {
    return this.year + "." + String.format("%02d", this.month);
  }
}
