/*
 * Adapts a fixed RenderersFactory to Guava's raw Supplier, so get returns the object given to the
 * constructor on every call.
 */
package unnamed;

import com.google.android.exoplayer2.RenderersFactory;
import com.google.common.base.Supplier;

public final class RenderersFactorySupplier implements Supplier {
  public final RenderersFactory renderersFactory;

  public RenderersFactorySupplier(RenderersFactory renderersFactory) {
    this.renderersFactory = renderersFactory;
  }

  @Override
  public final Object get() {
    return this.renderersFactory;
  }
}
