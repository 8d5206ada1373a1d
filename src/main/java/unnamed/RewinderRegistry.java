package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.util.Preconditions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps data classes to rewinder factories; all access is synchronized on the instance.
 */
public class RewinderRegistry {
    public static final DataRewinder.Factory<?> DEFAULT_FACTORY = new DataRewinder.Factory<Object>() {
        @Override
        @NonNull
        public Class<Object> getDataClass() {
            // Throws, so this fallback must never be passed to register.
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        @NonNull
        public DataRewinder<Object> build(@NonNull Object t) {
            // The fallback rewinder returns the object unchanged, and its cleanup does nothing.
            return new DefaultRewinder(t);
        }
    };
    public final Map<Class<?>, DataRewinder.Factory<?>> factories = new HashMap<>();

    public static final class DefaultRewinder implements DataRewinder<Object> {
        public final Object data;

        public DefaultRewinder(@NonNull Object obj) {
            this.data = obj;
        }

        @Override
        @NonNull
        public Object rewindAndGet() {
            return this.data;
        }

        @Override
        public void cleanup() {
        }
    }

    @NonNull
    public synchronized <T> DataRewinder<T> rewinder(@NonNull T obj) {
        DataRewinder.Factory aVar;
        Preconditions.checkNotNull(obj);
        // Lookup order: exact class, then the first factory whose data class is a supertype
        // (HashMap order, unspecified), then the default.
        aVar = this.factories.get(obj.getClass());
        if (aVar == null) {
            Iterator<DataRewinder.Factory<?>> it = this.factories.values().iterator();
            while (true) {
                if (it.hasNext()) {
                    DataRewinder.Factory<?> next = it.next();
                    if (next.getDataClass().isAssignableFrom(obj.getClass())) {
                        aVar = next;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (aVar == null) {
            aVar = DEFAULT_FACTORY;
        }
        return aVar.build(obj);
    }

    public synchronized void register(@NonNull DataRewinder.Factory<?> aVar) {
        // A factory for an already registered data class replaces the earlier one.
        this.factories.put(aVar.getDataClass(), aVar);
    }
}
