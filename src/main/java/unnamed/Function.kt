package unnamed

/**
 * Common supertype for function interfaces, covariant in the result R.
 */
public interface Function<out R>
