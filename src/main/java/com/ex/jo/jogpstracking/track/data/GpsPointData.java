/*
 * Serializable value object for one GPS fix. Position is set at construction, the other readings
 * are filled through setters, and a copy constructor carries every field across. segment and
 * distance are public and are written directly.
 */
package com.ex.jo.jogpstracking.track.data;

import java.io.Serializable;

/**
 * Holds one GPS fix. Only latitude and longitude are set by a constructor. Satellites and sequence
 * have no setters, so they stay 0 unless copied from another point.
 */
public class GpsPointData implements Serializable {
  private double latitude = 0;
  private double longitude = 0;
  private double altitude = 0;
  /**
   * time, speed, bearing, accuracy and altitude stay 0 until their setters run.
   */
  private long time = 0;
  private float speed = 0;
  private float bearing = 0;
  private float accuracy = 0;
  private int satellites = 0;
  private int sequence = 0;
  public int segment = 0;
  public double distance = 0;
  
  public GpsPointData(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }
  
  /**
   * Copies every field, including the two that have no setters and the public segment and
   * distance, so a copy reads the same values as its source.
   */
  public GpsPointData(GpsPointData data) {
    this.latitude = data.getLatitude();
    this.longitude = data.getLongitude();
    this.time = data.getTime();
    this.speed = data.getSpeed();
    this.bearing = data.getBearing();
    this.accuracy = data.getAccuracy();
    this.altitude = data.getAltitude();
    this.satellites = data.getSatellites();
    this.sequence = data.getSequence();
    this.segment = data.segment;
    this.distance = data.distance;
  }
  
  public double getLatitude() {
    return latitude;
  }
  
  public void setAltitude(double altitude) {
    this.altitude = altitude;
  }
  
  public void setSpeed(float speed) {
    this.speed = speed;
  }
  
  public void setAccuracy(float accuracy) {
    this.accuracy = accuracy;
  }
  
  public void setTime(long time) {
    this.time = time;
  }
  
  public double getLongitude() {
    return longitude ;
  }
  
  public void setBearing(float bearing) {
    this.bearing = bearing;
  }
  
  public long getTime() {
    return this.time;
  }
  
  public float getSpeed() {
    return this.speed;
  }
  
  public float getBearing() {
    return this.bearing;
  }
  
  public float getAccuracy() {
    return accuracy;
  }
  
  public double getAltitude() {
    return altitude;
  }

  public int getSatellites() {
    return satellites;
  }

  public int getSequence() {
    return sequence;
  }
}
