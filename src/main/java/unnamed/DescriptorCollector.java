/*
 * Fragment provider that appends the fragments of one package into a collection the caller
 * supplies.
 */
package unnamed;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.name.FqName;

import org.jetbrains.annotations.NotNull;

public interface DescriptorCollector extends FragmentProvider {
    void collectPackageFragments(@NotNull FqName fqName, @NotNull Collection<PackageFragment> packageFragments);
}
