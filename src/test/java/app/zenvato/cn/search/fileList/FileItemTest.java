/*
 * Checks FileItem and MyFileManager on real files in a JUnit temporary folder. FileItem is
 * expected to take its type from the last extension, ignoring case, to print sizes floored to
 * whole units of 1024, and to sort by name ignoring case. MyFileManager.searchFile is expected to
 * collect matching paths across the tree, hidden names included.
 */
package app.zenvato.cn.search.fileList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileItemTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void typeComesFromTheLastExtensionInAnyCase() throws IOException {
        assertEquals(FileItem.FileType.DOCUMENT, item("Report.PDF", 0).getType());
        // Only the text after the last dot counts, so "a.tar.gz" is judged by "gz".
        assertEquals(FileItem.FileType.COMPRESSION, item("a.tar.gz", 0).getType());
        assertEquals(FileItem.FileType.MUSIC, item("x.ram", 0).getType());
        assertEquals(FileItem.FileType.VIDEO, item("x.mkv", 0).getType());
        assertEquals(FileItem.FileType.IMAGE, item("x.heif", 0).getType());
        assertEquals(FileItem.FileType.APK, item("x.apk", 0).getType());
        assertEquals(FileItem.FileType.OTHER, item("README", 0).getType());
        // A trailing dot leaves an empty extension, which falls to OTHER.
        assertEquals(FileItem.FileType.OTHER, item("dot.", 0).getType());
        // A folder is a directory even when its name ends in a known extension, so the directory
        // check must come before the extension lookup.
        assertEquals(FileItem.FileType.DIRECTORY, new FileItem(folder.newFolder("x.zip")).getType());
    }

    @Test
    public void sizeIsFlooredInStepsOf1024() throws IOException {
        assertEquals("1023B", item("a", 1023).getSize());
        // 2047 / 1024 is about 1.999, floored to "1KB"; the unit never rounds up.
        assertEquals("1KB", item("b", 2047).getSize());
        assertEquals("3MB", item("c", 3 * 1024 * 1024 + 5).getSize());
        // The long literal is needed because 2 * 1024 * 1024 * 1024 is 2^31, one past
        // Integer.MAX_VALUE, and would overflow as an int.
        assertEquals("2GB", item("d", 2L * 1024 * 1024 * 1024).getSize());
    }

    @Test
    public void sortIgnoresCase() throws IOException {
        List<FileItem> items = new ArrayList<>();
        items.add(item("b", 0));
        items.add(item("C", 0));
        items.add(item("A", 0));
        Collections.sort(items);
        assertEquals("A", items.get(0).getName());
        assertEquals("C", items.get(2).getName());
    }

    @Test
    public void searchAddsAMatchingFolderWithoutItsContentsAndKeepsHiddenNames() throws IOException {
        File music = folder.newFolder("music");
        // A file inside a matching folder that is itself named music.mp3 must not be reported;
        // only two results are expected.
        new File(music, "music.mp3").createNewFile();
        File other = folder.newFolder("other");
        new File(other, ".music").createNewFile();
        MyFileManager manager = new MyFileManager();
        manager.searchFile(folder.getRoot().getAbsolutePath(), "music");
        List<String> names = new ArrayList<>();
        for (FileItem item : manager.getFileList()) {
            names.add(item.getPath());
        }
        // Sorting the paths fixes their order, whatever order the search walked the folders in.
        Collections.sort(names);
        assertEquals(2, names.size());
        assertTrue(names.get(0).endsWith("/music"));
        assertTrue(names.get(1).endsWith("/other/.music"));
    }

    /**
     * folder.newFile throws if the name already exists, so each name is used once per test;
     * setLength gives the size without writing any bytes.
     */
    private FileItem item(String name, long size) throws IOException {
        File file = folder.newFile(name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return new FileItem(file);
    }
}
