package app.collect;

public final class NullChecks {

    private NullChecks() {
    }

    /**
     * Throws NullPointerException naming the argument when obj is null.
     */
    public static <T> T checkNotNull(T obj, String name) {
        if (obj == null) {
            throw new NullPointerException(name + " == null");
        }
        return obj;
    }
}
