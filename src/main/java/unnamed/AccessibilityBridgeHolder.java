package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.view.AccessibilityBridge;

public class AccessibilityBridgeHolder {
  public AccessibilityBridge bridge;

  public boolean requestSendAccessibilityEvent(
      @NonNull View parent, @NonNull View view, @NonNull AccessibilityEvent event) {
    // Read once, so the null check and the call use the same bridge.
    AccessibilityBridge bridge = this.bridge;
    if (bridge == null) {
      // Returns false while no bridge is set, so the event is not delegated.
      return false;
    }
    return bridge.externalViewRequestSendAccessibilityEvent(parent, view, event);
  }

  /**
   * Sets the bridge of this holder to {@code bridge}.
   *
   * <p>From this time, the holder starts delegating the sending events to the given bridge.
   */
  public void setBridge(@Nullable AccessibilityBridge bridge) {
    this.bridge = bridge;
  }
}
