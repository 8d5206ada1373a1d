/*
 * Declares one method that turns a ModelRequest into a Glide Resource.
 */
package unnamed;

import com.bumptech.glide.load.engine.Resource;

import org.jetbrains.annotations.NotNull;

public interface FetcherFactory {
   @NotNull
   Resource create(@NotNull ModelRequest request);
}
