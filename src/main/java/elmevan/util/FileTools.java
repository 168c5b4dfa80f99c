/*
 * Static file-system helpers that create, delete, copy, download, hash, read, write and extract
 * files, and list a file tree. Byte copying goes through copyStream, which copyFile and unzip both
 * call, and streams are released through close or closeSilently, which ignore close errors. unzip
 * clears its target with deleteAllFiles and checks each computed target with isInsideDirectory
 * before writing it. It then retries missing files once and returns whether all of them exist. The
 * only shared state is the constant buffer size, and each method handles failure its own way: some
 * return false or null after printing, others let IOException propagate.
 */
package elmevan.util;

import android.text.TextUtils;

import elmevan.system.ELog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class FileTools {

    /**
     * Private, so the class is never instantiated and every member is reached through the class
     * name.
     */
    private FileTools() {
    }

    /**
     * Makes missing parent folders first. An existing file is removed only when isDeleteExists is
     * true, so false keeps its content and true leaves a new empty file. An IOException from
     * createNewFile reaches the caller.
     */
    public static void createFile(File file, boolean isDeleteExists) throws IOException {

        File directory = file.getParentFile();
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (file.exists() && isDeleteExists) {
            file.delete();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /**
     * Returns a count of entries it tried to delete, not of confirmed deletions: 1 for path itself
     * plus one per child handled. With deleteFolder true every level is walked, so a folder
     * holding two files and a subfolder with one file gives 1 + 1 + 1 + (1 + 1) = 5.
     */
    public static int delete(File path, boolean deleteFolder) {
        int fileCount = 1;

        if (path.isFile()) {
            path.delete();
        } else {
            File[] files = path.listFiles();
            // With deleteFolder false, only the files directly in path are removed and counted,
            // and subfolders are left alone.
            if (deleteFolder) {
                if (files != null) {
                    for (File child : files) {
                        fileCount += delete(child, deleteFolder);
                    }
                }
            } else if (files != null) {
                for (File child : files) {
                    if (child.isFile()) {
                        child.delete();
                        fileCount++;
                    }
                }
            }
            // File.delete removes a directory only when it is empty, so in the non-recursive mode
            // a path that still holds subfolders stays.
            path.delete();
        }
        return fileCount;
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        copyStream(input, output, false);
    }

    /**
     * Reads BUFFER_SIZE chunks until read returns -1, then flushes. Any exception is printed and
     * rethrown unchanged; Java accepts this under the declared IOException because the try body
     * throws only IOException or unchecked exceptions. With autoCloaseStream true both streams are
     * closed in every case, including on failure; with false the caller owns them.
     */
    public static void copyStream(InputStream input, OutputStream output,
                                  boolean autoCloaseStream) throws IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
                int count = input.read(buffer, 0, BUFFER_SIZE);
                if (count == -1) {
                    break;
                }
                output.write(buffer, 0, count);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (autoCloaseStream) {
                close(input, output);
            }
        }
    }

    /**
     * 32 * 1024 = 32768 bytes. As a compile-time constant it can be used in copyStream even though
     * it is declared after it.
     */
    private static final int BUFFER_SIZE = 32 * 1024;

    /**
     * Drops any exception from close, including the NullPointerException a null argument raises
     * inside the try, so this never throws.
     */
    public static void closeSilently(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when the whole copy finished; any failure is printed and gives false. An
     * existing target is overwritten because FileOutputStream truncates it. Errors while closing
     * are printed but leave the result unchanged.
     */
    public static boolean copyFile(File from, File to) {
        ELog.i("copy file : " + from.getAbsolutePath() + " => " + to.getAbsolutePath());
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean result = false;
        try {
            // Creating the file first also makes its missing parent folders, which
            // FileOutputStream would not do.
            if (!to.exists()) {
                createFile(to, false);
            }
            inputStream = new FileInputStream(from);
            outputStream = new FileOutputStream(to);
            copyStream(inputStream, outputStream);
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns true or throws, with no false path: MalformedURLException comes from a bad url, and
     * IOException from connecting, creating the file or writing.
     */
    public static boolean download(String url, File savePath)
            throws MalformedURLException, IOException {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL urlObj = new URL(url);
            is = urlObj.openStream();
            if (!savePath.getParentFile().exists()) {
                savePath.getParentFile().mkdirs();
            }
            // The connection is opened before the old file is removed, so a bad url or failed
            // connection leaves an earlier file at savePath untouched.
            if (savePath.exists()) {
                savePath.delete();
            }
            savePath.createNewFile();
            fos = new FileOutputStream(savePath);
            // 1024-byte buffer. A failure inside the loop throws and leaves the partly written
            // file in place.
            byte[] buf = new byte[1024 * 1];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            return true;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * 将文件夹下的文件按修改时间降序排序
     */
    public static File[] sortByDesc(File folder) {
        // Returns null when listFiles does, which happens when folder is not a directory or cannot
        // be read.
        File[] foldersFiles = folder.listFiles();
        if (foldersFiles == null) {
            foldersFiles = null;
        } else {
            Arrays.sort(foldersFiles, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Compares the long times directly instead of subtracting them, so large
                    // differences cannot overflow an int. Newer files come first, and equal times
                    // keep listFiles order because Arrays.sort on objects is stable.
                    return lhs.lastModified() > rhs.lastModified() ? -1
                            : lhs.lastModified() < rhs.lastModified() ? 1
                            : 0;
                }
            });
        }
        return foldersFiles;
    }

    /**
     * 将文件夹下的文件按修改时间升序排序
     */
    public static File[] sortByAsc(File folder) {
        // Same as sortByDesc with the comparison reversed, so the oldest file comes first; null
        // when listFiles returns null.
        File[] foldersFiles = folder.listFiles();
        if (foldersFiles == null) {
            foldersFiles = null;
        } else {
            Arrays.sort(foldersFiles, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return lhs.lastModified() > rhs.lastModified() ? 1
                            : lhs.lastModified() < rhs.lastModified() ? -1
                            : 0;
                }
            });
        }
        return foldersFiles;
    }

    /**
     * Removes root and everything under it by an external "rm -f -r" process, waited for, so that
     * what is written there next (unzip) stays. The Java walk below runs only if starting that
     * process throws IOException, or the wait is interrupted.
     */
    public static void deleteAllFiles(File root) {
        if (root.exists()) {
            try {
                Runtime.getRuntime().exec(new String[]{"rm", "-f", "-r", root.getAbsolutePath()}).waitFor();
            } catch (IOException | InterruptedException e) {
                // In this fallback walk, subfolders are emptied by a recursive call, which again
                // tries rm first, and then removed. Files are removed directly, and root goes last
                // once it is empty.
                File files[] = root.listFiles();
                if (files != null)
                    for (File f : files) {
                        if (f.isDirectory()) { // 判断是否为文件夹
                            deleteAllFiles(f);
                            f.delete();
                        } else {
                            if (f.isFile()) {
                                f.delete();
                            }
                        }
                    }
                root.delete();
            }
        }
    }

    /**
     * Removes everything under filePath depth first; filePath itself goes only when deleteThisPath
     * is true, and children are always called with true. A null or empty path does nothing.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath(), true);
                }
            }
            if (deleteThisPath) {
                if (!file.isDirectory()) {
                    file.delete();
                } else {
                    // A directory is removed only when nothing is left in it, so one undeletable
                    // child keeps every folder above it.
                    if (file.listFiles().length == 0) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 计算一个文件的MD5.
     *
     * @return failed to get result return null
     */
    public static String md5(File fileToBeCheck) {
        // Returns 32 lowercase hex characters, or null when the file cannot be opened or read.
        MessageDigest messagedigest = null;
        String s = null;
        if (fileToBeCheck.exists() || fileToBeCheck.isFile()) {
            byte[] buffer = new byte[1024];
            int len;
            FileInputStream in = null;
            try {
                // The stream is closed on the success path below, and by closeSilently in the
                // catch, which then returns null.
                messagedigest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(fileToBeCheck);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    messagedigest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                closeSilently(in);
                return s;
            }
            char hexChar[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            byte[] bt = messagedigest.digest();
            StringBuilder sb = new StringBuilder(bt.length * 2);
            for (int i = 0; i < bt.length; i++) {
                byte b = bt[i];
                // Each byte becomes two hex digits, high nibble first, and the masks undo sign
                // extension. Byte -1 (0xff) gives (0xf0) >> 4 = 15 and 0x0f = 15, so "ff"; byte
                // 0x3a gives "3a".
                sb.append(hexChar[(b & 0xf0) >> 4]).append(
                        hexChar[(b & 0x0f) >> 0]);
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Returns the SHA-1 of the whole file as 40 lowercase hex characters, or null after logging
     * when opening or reading fails. The stream is closed in finally in every case.
     */
    public static String sha1(File file) {
        String s = null;
        if (file.exists() || file.isFile()) {
            FileInputStream fis = null;

            try {
                // 1 MiB read buffer, allocated on each call.
                byte[] buffer = new byte[1024 * 1024];
                MessageDigest md5 = null;
                fis = new FileInputStream(file);

                md5 = MessageDigest.getInstance("SHA-1");
                while (true) {
                    int length = fis.read(buffer);
                    if (length == -1)
                        break;
                    md5.update(buffer, 0, length);
                }

                byte[] md5Bytes = md5.digest();
                int bathLength = md5Bytes.length;
                StringBuilder builder = new StringBuilder();
                for (int k = 0; k < bathLength; k++) {
                    // toHexString drops the leading zero, so values below 16 are padded: 0x0a
                    // gives "a" and is written as "0a".
                    String hex = Integer.toHexString(md5Bytes[k] & 0xff);
                    if (hex.length() < 2) {
                        builder.append(0);
                    }
                    builder.append(hex);
                }
                s = builder.toString();
            } catch (Exception e) {
                ELog.e(e);
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return s;
    }

    public static String readString(String path) {
        return readString(path, false);
    }

    /**
     * Never returns null: on any failure it logs and returns the text read so far, possibly empty.
     * readLine strips \n, \r\n or \r, so lines are joined with nothing between them unless
     * lineBreak is true, which ends every line, the last one included, with "\n".
     */
    public static String readString(String path, boolean lineBreak) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            // FileReader decodes with the platform default charset.
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                if (lineBreak) {
                    builder.append(line + "\n");
                } else {
                    builder.append(line);
                }
            }
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    public static boolean writeFile(String path, String content) {
        return writeFile(path, content, false);
    }

    /**
     * Returns false when creating folders, opening or writing throws, and true otherwise; errors
     * on close are ignored. append true adds to the end, false replaces the content, and text is
     * encoded as UTF-8.
     */
    public static boolean writeFile(String path, String content,
                                    boolean append) {
        boolean result = true;
        BufferedWriter writer = null;
        try {
            // Missing parent folders are created so that FileOutputStream can open the path.
            File father = new File(path).getParentFile();
            if (!father.exists()) {
                father.mkdirs();
            }
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(path, append), "utf-8"));
            writer.append(content);
        } catch (Exception e) {
            result = false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Extracts every file entry of the zip at filepath into tarPath, clearing tarPath first.
     * Directory entries are skipped, because each file's folders are created from its own path:
     * "a/b/c.txt" lands at tarPath/a/b/c.txt. An entry resolving outside tarPath throws
     * IOException and stops the extraction. A copy error on one entry is swallowed, and false is
     * returned when a file is still missing after the second attempt.
     */
    public static boolean unzip(String filepath, String tarPath,
                                boolean deleteZipFile) throws IOException {
        ZipFile _zipZile = null;
        InputStream is = null;
        OutputStream os = null;
        // tar is the extraction root. It is removed before the zip is opened, so a zip that cannot
        // be opened still leaves tarPath cleared.
        File tar = new File(tarPath);
        boolean complete = true;
        try {
            if (tar.exists()) {
                deleteAllFiles(tar);
            }
            _zipZile = new ZipFile(filepath);
            String rootName = null;
            Enumeration<?> files = _zipZile.entries();
            // fileMap maps each target path to its entry name, fv lists target paths in entry
            // order, and zipv collects the entry names whose file is missing, so the second pass
            // can select entries by name.
            Map<String, String> fileMap = new LinkedHashMap<>();
            List<String> zipv = new ArrayList<>();
            List<String> fv = new ArrayList<>();
            String rootPath = tar.getAbsolutePath();
            while (files.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) files.nextElement();
                if (ze.isDirectory()) {
                    continue;
                }
                String name = ze.getName();
                ELog.i("unzip : " + name);
                String fatherPath = rootPath;
                // Splits at the last '/': entry "lib/x.so" with rootPath "/d/out" gives fatherPath
                // "/d/out/lib" and name "x.so". An entry without '/' goes straight into rootPath.
                int lastIndexOf = name.lastIndexOf('/');
                if (lastIndexOf != -1) {
                    fatherPath = rootPath + '/' + name.substring(0, lastIndexOf);
                    if (rootName == null) {
                        rootName = name.substring(0, name.indexOf('/'));
                    }
                    name = name.substring(lastIndexOf + 1);
                }
                String tarFile = fatherPath + "/" + name;
                File file = new File(tarFile);
                // The check works on canonical paths, so ".." is resolved: entry "../x.so" becomes
                // "/d/x.so", lies outside "/d/out" and throws. Files written for earlier entries
                // stay.
                if (!isInsideDirectory(tar, file)) {
                    throw new IOException("zip entry outside target directory: " + ze.getName());
                }
                File fff = file.getParentFile();
                if (!fff.exists()) {
                    fff.mkdirs();
                }
                ELog.i("unzip to : " + file.getAbsolutePath());
                // Only entries whose target file does not exist afterwards get a second attempt. A
                // file whose copy fails is deleted, so it counts as missing.
                try {
                    os = new BufferedOutputStream(new FileOutputStream(file));
                    is = new BufferedInputStream(_zipZile.getInputStream(ze));
                    copyStream(is, os);
                } catch (Exception e) {
                    // a failed entry is retried in the second pass below
                    close(is, os);
                    // The streams are closed before the delete so the partial file is released;
                    // the finally closes them again, and close ignores any IOException from that.
                    file.delete();
                } finally {
                    close(is, os);
                }
                // Every file entry is recorded here, whether its copy worked or not; the check
                // below decides what to retry.
                fv.add(tarFile);
                fileMap.put(tarFile, ze.getName());
            }
            // First check: targets missing now are mapped back to entry names through fileMap.
            for (String fff : fv) {
                File tmp = new File(fff);
                if (!tmp.exists()) {
                    System.out.println("unzip to check 1 : " + tmp.getAbsolutePath() + " - not found ");
                    zipv.add(fileMap.get(fff));
                }
            }
            // second pass: extract again the entries whose files are missing
            files = _zipZile.entries();
            while (files.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) files.nextElement();
                // Only entries named in zipv are extracted again. The path split and the outside
                // check repeat exactly as in the first pass.
                if (ze.isDirectory() || !zipv.contains(ze.getName())) {
                    continue;
                }
                String name = ze.getName();
                ELog.i("unzip : " + name);
                String fatherPath = rootPath;
                int lastIndexOf = name.lastIndexOf('/');
                if (lastIndexOf != -1) {
                    fatherPath = rootPath + '/' + name.substring(0, lastIndexOf);
                    if (rootName == null) {
                        rootName = name.substring(0, name.indexOf('/'));
                    }
                    name = name.substring(lastIndexOf + 1);
                }
                String tarFile = fatherPath + "/" + name;
                File file = new File(tarFile);
                if (!isInsideDirectory(tar, file)) {
                    throw new IOException("zip entry outside target directory: " + ze.getName());
                }
                File fff = file.getParentFile();
                if (!fff.exists()) {
                    fff.mkdirs();
                }
                ELog.i("unzip to : " + file.getAbsolutePath());
                try {
                    os = new BufferedOutputStream(new FileOutputStream(file));
                    is = new BufferedInputStream(_zipZile.getInputStream(ze));
                    copyStream(is, os);
                } catch (Exception e) {
                    // failures are reported by the check below
                    close(is, os);
                    file.delete();
                } finally {
                    close(is, os);
                }
            }
            // Logs the targets still missing after the retry and makes the returned value false.
            // It does not throw.
            for (String fff : fv) {
                File tmp = new File(fff);
                if (!tmp.exists()) {
                    System.out.println("unzip to check 2 : " + tmp.getAbsolutePath() + " - not found ");
                    zipv.add(fileMap.get(fff));
                    complete = false;
                }
            }
        } finally {
            if (_zipZile != null) {
                try {
                    _zipZile.close();
                    _zipZile = null;
                } catch (Exception e2) {
                }
            }
        }
        // True only when every target existed after the retry. Exceptions from the outside check
        // or from ZipFile still propagate, after the zip has been closed.
        return complete;
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. The separator added to
     * base stops a sibling with a longer name from passing: with base "/d/out", "/d/out2/a" fails
     * while "/d/out/a" passes.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private static void unzipEntry() {
    }

    /**
     * Copies the contents of srcPath into desPath recursively, skipping files named ignererFile at
     * every level. Does nothing when srcPath is not a directory, when desPath cannot be made a
     * directory, when srcPath's path contains desPath's, e.g. src "/sd/app/data" with des
     * "/sd/app", or when desPath lies inside srcPath.
     */
    public static void copyDir(File srcPath, File desPath, String ignererFile) {
        // The trailing "/" in the last test keeps a sibling such as "/sd/app2" from counting as
        // inside "/sd/app". Excluding a destination inside the source keeps the walk from copying
        // its own output.
        if (srcPath.exists() && srcPath.isDirectory()
                && (desPath.exists() || desPath.mkdirs())
                && desPath.isDirectory()
                && !srcPath.getAbsolutePath().contains(desPath.getAbsolutePath())
                && !(desPath.getAbsolutePath() + "/").startsWith(srcPath.getAbsolutePath() + "/")) {
            ELog.i("copy directory : " + srcPath.getAbsolutePath() + " => " + desPath.getAbsolutePath());
            for (File f : srcPath.listFiles()) {
                if (f.isFile()) {
                    if (!f.getName().equals(ignererFile)) {
                        // Files go through copyFile, which overwrites an existing target of the
                        // same name.
                        copyFile(f, new File(desPath.getAbsolutePath() + "/" + f.getName()));
                    }
                } else if (f.isDirectory()) {
                    File fff = new File(desPath.getAbsolutePath() + "/" + f.getName());
                    if (!fff.exists()) {
                        // A subfolder that cannot be created, or a file already standing at its
                        // name in desPath, aborts the whole copy with a RuntimeException; files
                        // copied so far remain.
                        if (!fff.mkdirs()) {
                            throw new RuntimeException("mkdir " + fff.getAbsolutePath() + " error");
                        }
                    }
                    if (fff.isFile()) {
                        throw new RuntimeException(fff.getAbsolutePath() + " is not directory");
                    } else {
                        // The recursive call repeats the guard checks for the subfolder pair and
                        // passes ignererFile down.
                        copyDir(f, fff, ignererFile);
                    }
                }
            }
        }
    }

    /**
     * Closes each argument that is an InputStream or OutputStream; nulls and objects of other
     * types are skipped. IOException is ignored, so every later argument is still closed.
     */
    public static void close(Object... closes) {
        for (Object o : closes) {
            if (o != null) {
                try {
                    if (o instanceof InputStream) {
                        ((InputStream) o).close();
                    }
                    if (o instanceof OutputStream) {
                        ((OutputStream) o).close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Appends one line "absolutePath - length" per regular file, walking folders depth first in
     * listFiles order. Folders get no line of their own, and a folder whose listing is null adds
     * nothing. Example: a 120-byte file at /d/a.txt adds "/d/a.txt - 120\n".
     */
    public static void tree(File file, StringBuffer result) {
        if (file.isFile()) {
            result.append(file.getAbsolutePath() + " - " + file.length() + '\n');
        } else {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    tree(f, result);
                } else if (f.isFile()) {
                    result.append(f.getAbsolutePath() + " - " + f.length() + '\n');
                }
            }
        }
    }

}
