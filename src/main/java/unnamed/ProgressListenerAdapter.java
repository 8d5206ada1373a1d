package unnamed;

/**
 * Forwards each state change to the result callback unchanged.
 */
public final class ProgressListenerAdapter implements StateNotifier.Listener {
    public final ResultChannel.MethodResult callback;

    public ProgressListenerAdapter(ResultChannel.MethodResult methodResult) {
        this.callback = methodResult;
    }

    @Override
    public final void onStateChanged(boolean z) {
        this.callback.onResult(z);
    }
}
