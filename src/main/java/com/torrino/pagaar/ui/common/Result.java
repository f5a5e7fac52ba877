package com.torrino.pagaar.ui.common;

/**
 * Outcome of a request helper: Success with its data, or Error with its exception.
 */
public class Result<T> {
    // Only the two nested classes below extend Result.
    private Result() {
    }

    public final static class Success<T> extends Result<T> {
        private T data;

        public Success(T data) {
            this.data = data;
        }
    }

    public final static class Error extends Result {
        private Exception error;

        public Error(Exception error) {
            this.error = error;
        }
    }
}
