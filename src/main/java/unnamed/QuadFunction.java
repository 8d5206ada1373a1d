package unnamed;

public interface QuadFunction<T1, T2, T3, T4, R> {
    /**
     * Takes four arguments and may throw any exception, checked ones included.
     */
    R apply(T1 t1, T2 t2, T3 t3, T4 t4) throws Exception;
}
