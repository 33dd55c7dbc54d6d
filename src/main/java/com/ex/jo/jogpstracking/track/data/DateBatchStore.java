/*
 * Groups items under a SimpleDateID in an ordered list of SimpleDataDeptV2 batches. New items
 * always go to the last batch, and a new batch is opened when that batch grows too large. Lookups
 * and deletes scan every batch whose id matches, since ids can repeat across batches. Each stored
 * item is cast to GpsTracks when its points are counted.
 */
package com.ex.jo.jogpstracking.track.data;

import android.util.Log;

import java.util.ArrayList;

public class DateBatchStore {
  public SimpleDateID dateId = null;
  /**
   * Holds SimpleDataDeptV2 objects in creation order; the last one is the batch that receives new
   * items.
   */
  private ArrayList batches = null;
  public boolean changed = false;
  
  public DateBatchStore(SimpleDateID dateId) {
    this.batches = new ArrayList();
    this.dateId = dateId;
  }
  
  /**
   * Searches every batch with this id. Several batches can share an id, because addItem opens new
   * ones with the id it is given.
   */
  public SimpleData findItem(long batchId, String timestamp) {
    if (timestamp == null) {
      return null;
    }
    for (int i=0; i<this.batches.size(); i++) {
      if (((SimpleDataDeptV2)this.batches.get(i)).getBatchId() == batchId) {
        SimpleData item = ((SimpleDataDeptV2)this.batches.get(i)).findItem(timestamp);
        if (item != null) {
          return item;
        }
      }
    }
    return null;
  }
  
  public int deleteItem(long batchId, String timestamp) {
    return deleteItem(batchId, timestamp, true);
  }
  
  /**
   * Returns -2 for a null timestamp, -1 when no batch has batchId, and otherwise 0. The 0 only
   * means a matching batch was searched, because removeItem's own result is not checked.
   */
  public int deleteItem(long batchId, String timestamp, boolean save) {
    // removes the item from every batch with the given id
    int result = -1;
    
    if (timestamp == null) {
      return -2;
    }
    
    for (int i=0; i<this.batches.size(); i++) {
      if (((SimpleDataDeptV2)this.batches.get(i)).getBatchId() == batchId) {
        ((SimpleDataDeptV2)this.batches.get(i)).removeItem(timestamp);
        result = 0;
      }
    }
    
    return result;
  }
  
  public SimpleData addItem(SimpleData data, long batchId) {
    SimpleDataDeptV2 batch = null;
    
    // With no batch yet, the first one is opened with the given id. After that the last batch is
    // reused whatever its id, so batchId matters only when a batch is opened.
    if (this.batches.size() == 0) {
      batch = new SimpleDataDeptV2(batchId);
      this.batches.add(batch);
    } else {
      batch = (SimpleDataDeptV2)this.batches.get(this.batches.size()-1);
    }
    
    // start a new batch once the current one holds more than 3000 points
    int sz = 0;
    for (int i=0; i<batch.itemCount(); i++) {
      GpsTracks tracks = (GpsTracks)batch.getItems().get(i);
      for (int x=0; x<tracks.getTrackCount(); x++) {
        sz = sz + tracks.getTrack(x).getPointCount();
      }
    }
    // The limit is strictly more than 3000: a batch whose tracks sum to 3000 points still takes
    // the item, and one at 3001 does not.
    if (sz > 3000) {
      Log.d("jo.SetSimpleDataDept", "addDataListItem - cpn: " + sz + ", new dept");
      batch = new SimpleDataDeptV2(batchId);
      this.batches.add(batch);
    }
    // or once it holds 10 items
    if (batch.itemCount() >= 10) {
      Log.d("jo.SetSimpleDataDept", "addDataListItem - ctn: " + batch.itemCount() + ", new dept");
      batch = new SimpleDataDeptV2(batchId);
      this.batches.add(batch);
    }
    
    SimpleData item = batch.addItem(data);
    return item;
  }
  
  public ArrayList getBatches() {
    return this.batches;
  }
  
  /**
   * Flattens all batches into a new list in batch order; the list is new, but its elements are the
   * stored item objects themselves.
   */
  public ArrayList getAllItems() {
    ArrayList items = new ArrayList();
    for (int i=0; i<this.batches.size(); i++) {
      items.addAll(((SimpleDataDeptV2)this.batches.get(i)).getItems());
    }
    return items;
  }
}
