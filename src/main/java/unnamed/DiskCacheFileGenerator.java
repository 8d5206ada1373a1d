/*
 * Looks up transformed resources in the disk cache by walking every pair of source key and
 * registered resource class, building a ResourceCacheKey for each and asking the disk cache for a
 * file. When a file is found, its file model loaders are tried in turn until one builds load data
 * whose data class has a load path, and that fetcher is started with this object as its callback.
 * The indices are fields, so each call to startNext resumes where the last one stopped, and the
 * fetcher's results are forwarded to the generator callback tagged as RESOURCE_DISK_CACHE.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.util.List;

/** Generates data from cache files. */
public class DiskCacheFileGenerator implements DataGenerator, DataFetcher.DataCallback<Object> {

  public final ModelRegistry<?> registry;
  public final DataGenerator.GeneratorCallback callback;
  /**
   * Starts at -1 so the first pass of the outer loop advances it to 0.
   */
  public int resourceClassIndex = -1;
  public int sourceIndex;
  public List<ModelLoader<File, ?>> modelLoaders;
  public int modelLoaderIndex;
  public volatile ModelLoader.LoadData<?> loadData;
  public File cacheFile;
  public ResourceCacheKey cacheKey;
  public Key sourceKey;

  public DiskCacheFileGenerator(ModelRegistry<?> registry, DataGenerator.GeneratorCallback cb) {
    this.registry = registry;
    this.callback = cb;
  }

  @Override
  public boolean startNext() {
    List<Key> keys = registry.getCacheKeys();
    if (keys.isEmpty()) {
      return false;
    }
    List<Class<?>> resourceClasses = registry.getRegisteredResourceClasses();
    // With no resource classes a File transcode simply yields no cache hit, while any other
    // transcode class has no load path and is reported as an error.
    if (resourceClasses.isEmpty()) {
      if (File.class.equals(registry.getTranscodeClass())) {
        return false;
      } else {
        throw new IllegalStateException("Failed to find any load path from " + registry.getModelClass() + " to " + registry.getTranscodeClass());
      }
    }

    // With 2 keys and 3 classes the pairs go (0,0), (0,1), (0,2), (1,0) and so on, and the method
    // returns false after (1,2); a hit whose file has no loaders leaves the list empty, so the
    // search continues.
    while (modelLoaders == null || !hasNextModelLoader()) {
      resourceClassIndex++;
      if (resourceClassIndex >= resourceClasses.size()) {
        sourceIndex++;
        if (sourceIndex >= keys.size()) {
          return false;
        }
        resourceClassIndex = 0;
      }

      Key sourceId = keys.get(sourceIndex);
      Class<?> resourceClass = resourceClasses.get(resourceClassIndex);
      Transformation<?> transformation = registry.getTransformation(resourceClass);
      cacheKey = new ResourceCacheKey(registry.getArrayPool(), sourceId, registry.getSignature(), registry.getWidth(), registry.getHeight(), transformation, resourceClass, registry.getOptions());
      cacheFile = registry.getDiskCache().get(cacheKey);
      if (cacheFile != null) {
        this.sourceKey = sourceId;
        modelLoaders = registry.getModelLoaders(cacheFile);
        modelLoaderIndex = 0;
      }
    }

    // Cleared first so that, when no loader builds usable data, the field doesn't keep the
    // previous attempt's fetcher.
    loadData = null;
    boolean started = false;
    // modelLoaderIndex advances even for skipped loaders, so a later call never retries them and
    // goes on to the next cache key.
    while (!started && hasNextModelLoader()) {
      ModelLoader<File, ?> modelLoader = modelLoaders.get(modelLoaderIndex++);
      loadData = modelLoader.buildLoadData(cacheFile, registry.getWidth(), registry.getHeight(), registry.getOptions());
      if (loadData != null && registry.hasLoadPath(loadData.fetcher.getDataClass())) {
        started = true;
        loadData.fetcher.loadData(registry.getPriority(), this);
      }
    }
    return started;
  }

  /**
   * Needs modelLoaders set; the outer loop condition checks it for null first.
   */
  public final boolean hasNextModelLoader() {
    return modelLoaderIndex < modelLoaders.size();
  }

  @Override
  public void cancel() {
    // Reads the volatile field once so the null check and the cancel act on the same value.
    ModelLoader.LoadData<?> local = loadData;
    if (local != null) {
      local.fetcher.cancel();
    }
  }

  @Override
  public void onDataReady(Object data) {
    // Reports the source key as the data's key and the cache key as the key attempted.
    callback.onDataFetcherReady(sourceKey, data, loadData.fetcher, DataSource.RESOURCE_DISK_CACHE, cacheKey);
  }

  @Override
  public void onLoadFailed(@NonNull Exception e) {
    // The cache key is reported as the key that failed.
    callback.onDataFetcherFailed(cacheKey, e, loadData.fetcher, DataSource.RESOURCE_DISK_CACHE);
  }
}
