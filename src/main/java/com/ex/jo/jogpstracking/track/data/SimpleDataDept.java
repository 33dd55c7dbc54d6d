/*
 * Serializable type with no instance state, holding only a private static lock.
 */
package com.ex.jo.jogpstracking.track.data;

import java.io.Serializable;

public class SimpleDataDept implements Serializable {
  private static Object lock = null;
}
