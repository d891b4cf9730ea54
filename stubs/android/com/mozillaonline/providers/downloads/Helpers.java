// Stand-in for the mozillaonline download provider's helpers, which are not served here: only the
// unique file name choice that the app calls.
package com.mozillaonline.providers.downloads;

import java.io.File;

public class Helpers {

    public static class GenerateSaveFileError extends Exception {
        public GenerateSaveFileError(String message) {
            super(message);
        }
    }

    /**
     * Returns filename + extension, or filename-n + extension with the first n from 1 that names
     * no existing file. destination and recoveryDir are not used.
     */
    public static String chooseUniqueFilename(int destination, String filename, String extension,
                                              boolean recoveryDir) throws GenerateSaveFileError {
        String name = filename + extension;
        // n counts up from 1 in order, whereas the real helper tries random numbers of growing
        // size after the separator.
        for (int n = 1; new File(name).exists(); n++) {
            if (n > 1000) {
                throw new GenerateSaveFileError("no unique name for " + filename);
            }
            name = filename + "-" + n + extension;
        }
        return name;
    }
}
