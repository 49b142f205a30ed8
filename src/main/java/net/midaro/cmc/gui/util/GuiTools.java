/*
 * Walks up the Swing parent chain from a child and returns the nearest ancestor whose class is the
 * given type or a subtype, or null once a parent is missing or not a JComponent.
 */
package net.midaro.cmc.gui.util;

import javax.swing.JComponent;

public class GuiTools {
  public static JComponent getParent(JComponent childComponent, Class<?> parentClass) {
    if (!(childComponent.getParent() instanceof JComponent)) {
      return null;
    }
    JComponent parent = (JComponent) childComponent.getParent();
    if (parentClass.isAssignableFrom(parent.getClass())) {
      return parent;
    } else {
      return getParent(parent, parentClass);
    }
  }
}
