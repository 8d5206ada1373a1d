/*
 * Contract for taking an AccessibilityBridge, then checking, clearing or fetching views by virtual
 * view id.
 */
package unnamed;

import android.view.View;

import io.flutter.view.AccessibilityBridge;

public interface AccessibilityHandler {
  void setAccessibilityBridge(AccessibilityBridge bridge);

  boolean hasNode(Integer virtualViewId);

  void clear();

  View getView(Integer virtualViewId);
}
