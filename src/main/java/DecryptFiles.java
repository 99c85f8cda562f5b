/*
 * Walks a source directory tree, mirrors its subdirectories under an output directory, and writes
 * a decrypted copy of each file whose name ends in a listed image extension. decryptDirectory
 * recurses into each folder, and for each image decryptAndSaveImage calls getDecPhoto1, which
 * reads the whole file and passes its name, FILL_VECTOR and its bytes to AesHelper.decryptCommon.
 * Any failure inside getDecPhoto1 is logged and yields null, so that file is skipped and the walk
 * goes on.
 */
import com.zkteco.guard.foldex.helper.AesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecryptFiles {

    private static final Logger logger = LoggerFactory.getLogger(DecryptFiles.class);
    /**
     * Passed with the file's own name to decryptCommon, so the same bytes under another name are
     * decrypted with different input.
     */
    private static final String FILL_VECTOR = "1234560405060708";
    private static final int BUFFER_SIZE = 4096;

    /**
     * Decrypts all encrypted image files in a directory recursively.
     */
    public static void decryptDirectory(File directory, File outputDirectory) throws IOException {
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("The provided path is not a directory.");
        }

        File[] files = directory.listFiles();
        // listFiles returns null when the directory can't be read, and then that directory is
        // passed over without a message.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    File outputSubDir = new File(outputDirectory, file.getName());
                    // Created before recursing, so a subdirectory with no images still appears in
                    // the output.
                    outputSubDir.mkdirs();
                    decryptDirectory(file, outputSubDir);  // Recursive call
                } else if (isImageFile(file)) {
                    decryptAndSaveImage(file, outputDirectory);
                }
            }
        }
    }

    /**
     * Checks if the file is a supported image format.
     */
    private static boolean isImageFile(File file) {
        // Lowercasing makes the match case-insensitive, so "A.JPG" is picked up.
        String fileName = file.getName().toLowerCase();
        return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") ||
               fileName.endsWith(".png") || fileName.endsWith(".bmp") ||
               fileName.endsWith(".gif");
    }

    /**
     * Decrypts the encrypted image and saves it in the output directory with its extension replaced by ".jpg".
     */
    private static void decryptAndSaveImage(File inputImage, File outputDirectory) throws IOException {
        byte[] buffer = getDecPhoto1(inputImage.getAbsolutePath());
        // A null or empty result writes no file and logs nothing here.
        if (buffer != null && buffer.length > 0) {
            // Only the last extension is replaced: "a.b.png" becomes "a.b.jpg". "x.png" and
            // "x.bmp" both map to "x.jpg", so the later one overwrites the earlier.
            File outputFile = new File(outputDirectory, inputImage.getName().replaceFirst("[.][^.]+$", ".jpg"));
            writeByteArrayToFile(buffer, outputFile);
            logger.info("Decrypted and saved: {}", outputFile.getAbsolutePath());
        }
    }

    /**
     * Writes a byte array to a file.
     */
    private static void writeByteArrayToFile(byte[] data, File file) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data);
        }
    }

    public static byte[] getDecPhoto1(String encFilePath) {
        byte[] buffer = null;
        try {
            // A null, empty or whitespace-only path returns null at once.
            if (!StringUtils.isNotBlank(encFilePath)) {
                return buffer;
            }

            File encFile = new File(encFilePath);
            if (encFile.exists()) {
                FileInputStream fileInputStream = new FileInputStream(encFile);
                // The whole file is held in memory, sized by its length cast to int.
                byte[] encFileByte = new byte[(int) encFile.length()];
                fileInputStream.read(encFileByte);
                fileInputStream.close();

                buffer = AesHelper.decryptCommon(encFile.getName(), FILL_VECTOR, encFileByte);
            } else {
                logger.info("File does not exist: {}", encFilePath);
            }
        } catch (Exception e) {
            logger.error("Error decoding file: {}", encFilePath, e);
        }
        return buffer;
    }

    public static void main(String[] args) throws IOException {
        File sourceDirectory = new File("G:\\Users\\Administrator\\Desktop\\upload\\upload");
        File outputDirectory = new File("G:\\Users\\Administrator\\Desktop\\upload\\new");
        // Only the top output directory is made here; decryptDirectory creates the nested ones.
        outputDirectory.mkdirs();  // Create output directory if it doesn't exist

        // Decrypt all files in the source directory
        decryptDirectory(sourceDirectory, outputDirectory);
    }
}
