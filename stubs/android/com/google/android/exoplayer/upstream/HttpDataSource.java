// Stand-in for ExoPlayer's HttpDataSource, which is not served here: only its failure types.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

/**
 * Declares no methods, unlike ExoPlayer's HttpDataSource, which opens, reads and closes HTTP
 * sources.
 */
public interface HttpDataSource {

    class HttpDataSourceException extends IOException {
        public HttpDataSourceException(String message) {
            super(message);
        }
    }

    class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }

    class InvalidContentTypeException extends HttpDataSourceException {
        public final String contentType;

        public InvalidContentTypeException(String contentType) {
            super("Invalid content type: " + contentType);
            this.contentType = contentType;
        }
    }
}
