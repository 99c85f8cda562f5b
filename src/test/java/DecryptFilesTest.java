/*
 * Builds AES-encrypted fixtures in a temporary folder and checks DecryptFiles against them.
 * decryptDirectory must mirror the input tree into the output folder and write each decrypted
 * image under a .jpg name. It must skip other file types and files that cannot be decrypted.
 * getDecPhoto1 must return one file's plain bytes, or null.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DecryptFilesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static File encrypt(File file, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(Arrays.copyOf(file.getName().getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec("1234560405060708".getBytes(StandardCharsets.UTF_8)));
        // Needed for nested fixtures such as sub/photo.GIF, whose folder does not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), cipher.doFinal(bytes(plain)));
        return file;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void decryptsTreeIntoMirrorAsJpg() throws Exception {
        File in = temp.newFolder("in");
        File out = temp.newFolder("out");
        encrypt(new File(in, "a.png"), "png bytes");
        encrypt(new File(in, "sub/photo.GIF"), "gif bytes");
        Files.write(new File(in, "notes.txt").toPath(), bytes("text"));
        // Thirteen raw bytes are not a whole number of 16-byte blocks, so decrypting them with
        // AES/CBC/PKCS5Padding fails and no plain.jpg may appear.
        Files.write(new File(in, "plain.bmp").toPath(), bytes("not encrypted"));

        DecryptFiles.decryptDirectory(in, out);

        assertArrayEquals(bytes("png bytes"), Files.readAllBytes(new File(out, "a.jpg").toPath()));
        // An upper-case .GIF extension still counts as an image, and the sub folder is recreated
        // under the output root.
        assertArrayEquals(bytes("gif bytes"), Files.readAllBytes(new File(out, "sub/photo.jpg").toPath()));
        assertFalse(new File(out, "notes.txt").exists() || new File(out, "notes.jpg").exists());
        assertFalse(new File(out, "plain.jpg").exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsFileAsDirectory() throws Exception {
        DecryptFiles.decryptDirectory(temp.newFile("x.png"), temp.newFolder("out"));
    }

    @Test
    public void getDecPhoto1DecryptsOneFile() throws Exception {
        File file = encrypt(new File(temp.getRoot(), "one.jpeg"), "jpeg bytes");
        assertArrayEquals(bytes("jpeg bytes"), DecryptFiles.getDecPhoto1(file.getAbsolutePath()));
        // A blank path and a missing file must both give null rather than an exception.
        assertNull(DecryptFiles.getDecPhoto1(" "));
        assertNull(DecryptFiles.getDecPhoto1(new File(temp.getRoot(), "missing.png").getAbsolutePath()));
    }
}
