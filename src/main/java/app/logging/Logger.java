/*
 * Sends each logging call on to whatever LogTree sinks are planted in trees. Planting means
 * assigning a whole new array. tag and FOREST read that field again on every call, so a swap
 * applies to later calls without locking. tag records a per-thread tag in every tree and returns
 * FOREST, so tag("x").debug(...) reaches each tree with its tag set.
 */
package app.logging;

public final class Logger {

    public static final LogTree[] EMPTY_TREES = new LogTree[0];

    /**
     * Volatile so every thread sees a newly assigned array. A for-each reads the field once, so a
     * swap mid-loop leaves the running loop on the old array.
     */
    public static volatile LogTree[] trees = EMPTY_TREES;

    public static LogTree tag(String tag) {
        for (LogTree tree: trees) {
            tree.tag.set(tag);
        }
        return FOREST;
    }

    // Forwards every call to all currently planted trees.
    public static final LogTree FOREST = new LogTree() {
        @Override
        public void verbose(String message, Object... args) {
            for (LogTree tree: trees) {
                tree.verbose(message, args);
            }
        }

        @Override
        public void debug(String message, Object... args) {
            for (LogTree tree: trees) {
                tree.debug(message, args);
            }
        }

        @Override
        public void logThrowable(Throwable throwable) {
            for (LogTree tree: trees) {
                tree.logThrowable(throwable);
            }
        }

        @Override
        public void logThrowableMessage(Throwable throwable, String message, Object... args) {
            for (LogTree tree: trees) {
                tree.logThrowableMessage(throwable, message, args);
            }
        }

        @Override
        public void info(String message, Object... args) {
            for (LogTree tree: trees) {
                tree.info(message, args);
            }
        }
    };

    public static abstract class LogTree {
        /**
         * One slot per thread, so tags set on different threads never overwrite each other.
         */
        public final ThreadLocal<String> tag = new ThreadLocal<>();

        public abstract void verbose(String message, Object... args);

        public abstract void debug(String message, Object... args);

        public abstract void logThrowable(Throwable throwable);

        public abstract void logThrowableMessage(Throwable throwable, String message, Object... args);

        public abstract void info(String message, Object... args);
    }

}
