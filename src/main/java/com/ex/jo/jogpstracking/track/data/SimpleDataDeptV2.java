/*
 * A batch of SimpleData items sharing one batchId, each cast to GpsTracks. Adding, finding and
 * removing items all lock on one static object shared by every batch. Each add or removal writes
 * the item's KML file and then the batch through SimpleDataCenter.saveDept. findItem also loads
 * the found item's tracks from its file before returning it.
 */
package com.ex.jo.jogpstracking.track.data;

import android.util.Log;

import com.ex.jo.jogpstracking.track.MainActivity;
import com.ex.jo.jogpstracking.track.TrackUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class SimpleDataDeptV2 implements Serializable {
  private static Object lock = null;
  
  private long batchId = 0;
  private String batchKey = null;
  private ArrayList items = null;
  
  public SimpleDataDeptV2(long batchId) {
    // One lock serves every batch, so it is made once and never replaced.
    if (lock == null) {
      lock = new Object();
    }
    this.items = new ArrayList();
    this.batchId = batchId;
    this.batchKey = TrackUtil.formatDotTimestamp(this.batchId);
  }
  
  /**
   * Copies only the id and the key; the new batch starts with no items.
   */
  public SimpleDataDeptV2(SimpleDataDeptV2 another) {
    if (lock == null) {
      lock = new Object();
    }
    this.items = new ArrayList();
    this.batchId = another.getBatchId();
    this.batchKey = another.getBatchKey();
  }
  
  public long getBatchId() {
    return this.batchId;
  }
  
  public String getBatchKey() {
    return this.batchKey;
  }
  
  public int itemCount() {
    return this.items.size();
  }
  
  public ArrayList getItems() {
    return this.items;
  }
  
  /**
   * The item's sequence becomes batchId unless one is already set. The item is saved as GpsTracks,
   * so any other SimpleData type throws ClassCastException after it has already been added to the
   * list.
   */
  public SimpleData addItem(SimpleData data) {
    if (lock == null) {
      lock = new Object();
    }
    synchronized (lock) {
      data.assignSequence(this.batchId);
      
      this.items.add(data);
      
      Log.d("jo.SimpleDataDeptV2", "stx - " + ((GpsTracks)data).save());
      
      this.save2();
      
      return data;
    }
  }
  
  /**
   * Returns the first item whose timestamp equals key, skipping items with a null timestamp.
   */
  public SimpleData findItem(String key) {
    if (lock == null) {
      lock = new Object();
    }
    if (key == null) {
      return null;
    }
    
    synchronized (lock) {
      SimpleData data = null;
    
      for (int i=0; i<this.items.size(); i++) {
        data = (SimpleData)this.items.get(i);
        String t = data.getTimestamp();
        if (t == null) {
          continue;
        }
        if (t.compareTo(key) == 0) {
          Log.d("jo.SimpleDataDeptV2", "lx - " + ((GpsTracks)data).loadTracks());
          return data;
        }
      }
      
      return null;
    }
  }
  
  /**
   * Returns -1 for a null key and otherwise 0, whether or not a match was found. Only the first
   * match is removed, after its file is deleted, and the batch is saved only when something was
   * removed.
   */
  public int removeItem(String key) {
    if (lock == null) {
      lock = new Object();
    }
    if (key == null) {
      return -1;
    }
    
    synchronized (lock) {
      for (int i=0; i<this.items.size(); i++) {
        SimpleData data = (SimpleData)this.items.get(i);
        String t = data.getTimestamp();
        if (t == null) {
          continue;
        }
        if (t.compareTo(key) == 0) {
          Log.d("jo.SimpleDataDeptV2", "dx - " + ((GpsTracks)data).deleteFile());
          this.items.remove(i);
          this.save2();
          break;
        }
      }
      
      return 0;
    }
  }
  
  /**
   * A missing context is only logged, and the save still runs. Returns what saveDept returns.
   */
  public synchronized int save2() {
    Log.d("jo.SimpleDataDeptV2", "save()");
    if (MainActivity.currentActivity == null) {
      Log.e("jo.SimpleDataDeptV2", "save() - context is null");
    }
    return SimpleDataCenter.saveDept(this);
  }
}
