package app.collect;

/**
 * Checked failure from ThemeSource.load(); create() turns it into a null result.
 */
public final class ThemeException extends Exception {

    /**
     * Constructs a <tt>ThemeException</tt> with no specified detail message.
     */
    public ThemeException() {
    }

    /**
     * Constructs a <tt>ThemeException</tt> with the specified detail message.
     *
     * @param s the detail message.
     */
    public ThemeException(String s) {
        super(s);
    }

    /**
     * Constructs a <tt>ThemeException</tt> with the specified cause.
     *
     * @param throwable the cause.
     */
    public ThemeException(Throwable throwable) {
        super(throwable);
    }
}
