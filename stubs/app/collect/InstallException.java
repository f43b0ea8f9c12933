// Stand-in for the analytics SDK's error thrown when install runs before init.
package app.collect;

public class InstallException extends RuntimeException {

    public InstallException(String message) {
        super(message);
    }
}
