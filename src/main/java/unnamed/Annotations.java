/*
 * Models a read-only, iterable set of annotation descriptors that can be searched by fully
 * qualified name. DefaultImpls holds shared method bodies that implementations delegate to:
 * findAnnotation walks the iterator and returns the first descriptor whose name equals the query,
 * and hasAnnotation only tests findAnnotation's result for null. Companion supplies the EMPTY
 * singleton and a create factory that returns EMPTY for an empty list and wraps any other list in
 * AnnotationsImpl.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor;
import kotlin.reflect.jvm.internal.impl.name.FqName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Annotations extends Iterable<AnnotationDescriptor>, KMappedMarker {
    /**
     * Exposes the Companion singleton as a field, so callers can reach EMPTY and create through
     * the interface itself.
     */
    @NotNull
    Companion INSTANCE = Companion.INSTANCE;

    @Nullable
    AnnotationDescriptor findAnnotation(@NotNull FqName fqName);

    boolean hasAnnotation(@NotNull FqName fqName);

    boolean isEmpty();

    final class DefaultImpls {
        @Nullable
        public static AnnotationDescriptor findAnnotation(@NotNull Annotations annotations, @NotNull FqName fqName) {
            Intrinsics.checkNotNullParameter(annotations, "this");
            Intrinsics.checkNotNullParameter(fqName, "fqName");
            Iterator<AnnotationDescriptor> it = annotations.iterator();
            while (it.hasNext()) {
                AnnotationDescriptor annotation = it.next();
                if (Intrinsics.areEqual(annotation.getFqName(), fqName)) {
                    return annotation;
                }
            }
            return null;
        }

        public static boolean hasAnnotation(@NotNull Annotations annotations, @NotNull FqName fqName) {
            Intrinsics.checkNotNullParameter(annotations, "this");
            Intrinsics.checkNotNullParameter(fqName, "fqName");
            // Calls the instance's own findAnnotation, so an override such as the one in EMPTY
            // decides the answer.
            return annotations.findAnnotation(fqName) != null;
        }
    }

    final class Companion {

        public static final Companion INSTANCE = new Companion();
        @NotNull
        public static final Annotations EMPTY = new Annotations() {
            @Override
            public boolean hasAnnotation(@NotNull FqName fqName) {
                return DefaultImpls.hasAnnotation(this, fqName);
            }

            @Override
            @NotNull
            public Iterator<AnnotationDescriptor> iterator() {
                return CollectionsKt.<AnnotationDescriptor>emptyList().iterator();
            }

            @Override
            @Nullable
            public AnnotationDescriptor findAnnotation(@NotNull FqName fqName) {
                Intrinsics.checkNotNullParameter(fqName, "fqName");
                return null;
            }

            @Override
            public boolean isEmpty() {
                return true;
            }

            @Override
            @NotNull
            public String toString() {
                return "EMPTY";
            }
        };

        @NotNull
        public final Annotations create(@NotNull List<? extends AnnotationDescriptor> annotations) {
            Intrinsics.checkNotNullParameter(annotations, "annotations");
            // An empty list maps to the singleton rather than a new wrapper, so
            // create(emptyList()) is the same object as getEmpty().
            return annotations.isEmpty() ? EMPTY : new AnnotationsImpl(annotations);
        }

        @NotNull
        public final Annotations getEmpty() {
            return EMPTY;
        }
    }
}
