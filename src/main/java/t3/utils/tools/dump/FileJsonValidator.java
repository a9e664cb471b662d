/*
 * Supplies JsonValidator with a file's text, decoded as UTF-8 and read in chunks of up to 64K
 * characters. totalSize is the file length in bytes, while JsonValidator advances bytesRead by
 * characters, so the two differ for multi-byte text.
 */
package t3.utils.tools.dump;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FileJsonValidator extends JsonValidator {
    private String path;
    private InputStream in = null;
    private byte[] buffer = new byte[1024 * 64];
    private Reader reader = null;
    private char[] chars = new char[1024 * 64];

    public FileJsonValidator(String path) throws FileNotFoundException {
        super();
        this.path = path;
        init();
    }

    private void init() throws FileNotFoundException {
        File f = new File(path);
        this.totalSize = f.length();
        this.bytesRead = 0L;
        in = new FileInputStream(f);
        reader = new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    @Override
    protected String readChunk() {
        try {
            int read = reader.read(chars);
            if (read <= 0) return "";
            return new String(chars, 0, read);
        } catch (IOException ex) {
            return "";
        }
    }

    @Override
    public boolean dispose() {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }
}
