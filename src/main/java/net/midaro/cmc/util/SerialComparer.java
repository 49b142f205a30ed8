/*
 * Compares two objects by the XML strings that XStreamIOController produces for them, using
 * String.equals, instead of their equals methods.
 */
package net.midaro.cmc.util;

import java.io.IOException;
import java.io.Serializable;

import net.midaro.cmc.dao.XStreamIOController;

public class SerialComparer {

  public boolean areSeriallyEqual(Serializable object1, Serializable object2) throws IOException {
    String data1 = getObjectData(object1);
    String data2 = getObjectData(object2);
    return data1.equals(data2);
  }

  /**
   * A new controller is created on each call.
   */
  public static String getObjectData(Serializable object) throws IOException {
    XStreamIOController xstream = new XStreamIOController();
    return xstream.getOutputXml(object);
  }
}
