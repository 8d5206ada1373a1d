/*
 * Forwards each boolean state change from a StateNotifier listener straight to the ResultChannel
 * method result given at construction.
 */
package unnamed;

public final class StateResultAdapter implements StateNotifier.Listener {
    public final ResultChannel.MethodResult callback;

    public StateResultAdapter(ResultChannel.MethodResult methodResult) {
        this.callback = methodResult;
    }

    @Override
    public final void onStateChanged(boolean state) {
        this.callback.onResult(state);
    }
}
