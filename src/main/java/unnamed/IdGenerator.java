/*
 * Declares one operation, next, which produces a long value for callers.
 */
package unnamed;

public interface IdGenerator
{
    long next();
}
