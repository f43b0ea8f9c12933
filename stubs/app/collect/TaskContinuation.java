// Stand-in for the SDK's task library: the work run after a DelayedTask completes.
package app.collect;

public interface TaskContinuation {
    Object then(DelayedTask task);
}
