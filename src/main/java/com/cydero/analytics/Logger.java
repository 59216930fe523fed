package com.cydero.analytics;

/**
 * Receives the analytics library's log output. NONE discards everything.
 */
public interface Logger {

    Logger NONE = new Logger() {
        @Override
        public void log(String message) {
        }

        @Override
        public void logException(Throwable throwable) {
        }

        @Override
        public void visibleLog(String message) {
        }
    };

    void log(String message);

    void logException(Throwable throwable);

    /**
     * A message meant to be seen by the developer on the device, not only in the log.
     */
    void visibleLog(String message);
}
