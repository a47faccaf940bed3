/*
 * Robolectric tests for the helpers behind the document and text jobs. They cover MIME lookup by
 * file name, naming a downloaded file, saving and reading documents over HTTP, and both StringUtil
 * classes. Each test reuses the local server from JobsTest, which gives known bodies, a named
 * download, GBK text and a cut transfer. The server is started before each test and stopped after
 * it.
 */
package org.apache.cordova;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.calbetor.FileManager;
import com.calbetor.FileOpenUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;

/** The rules the document and text jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private HttpServer server;

    @Before
    public void start() throws IOException {
        // The posts queue is never read here; it is passed only because serve needs one.
        server = JobsTest.serve(new LinkedBlockingQueue<>());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void fileTypeIsTheFirstMatchInTheLowerCasedName() {
        FileOpenUtil files = new FileOpenUtil();
        Context context = RuntimeEnvironment.getApplication();
        // "a.docx" also contains ".doc", so this checks that it still gets the docx type.
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", files.getFileType(context, "a.docx"));
        // The upper-case name still matches, since the lookup lower-cases it.
        assertEquals("application/msword", files.getFileType(context, "A.DOC"));
        // No match gives an empty string, not null.
        assertEquals("", files.getFileType(context, "page.html"));
    }

    @Test
    public void filenameIsTheDispositionNameElseTheLastSegment() {
        // The name comes from the Content-Disposition header when one is sent.
        assertEquals("report.pdf", FileManager.getFilenameFromUrl(JobsTest.url(server, "/docs/a.pdf")));
        // Without that header, the name is the last path segment.
        assertEquals("b.txt", FileManager.getFilenameFromUrl(JobsTest.url(server, "/docs/b.txt")));
    }

    @Test
    public void saveUrlDocumentAsMakesItsFolderAndGivesNullWhenCut() throws IOException {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "new/dir/b.txt");
        // Missing parent folders are created, and the returned file equals the target.
        assertEquals(target, FileManager.saveUrlDocumentAs(JobsTest.url(server, "/docs/b.txt"), target.getPath()));
        assertEquals("doc /docs/b.txt\r\nend", new String(Files.readAllBytes(target.toPath()), UTF_8));
        // A cut transfer gives null.
        assertNull(FileManager.saveUrlDocumentAs(JobsTest.url(server, "/docs/cut.pdf"), target.getPath()));
    }

    @Test
    public void documentLinesEndInNewlineInTheGivenEncoding() {
        // Every line, the last one included, ends in "\n", and CRLF becomes "\n".
        assertEquals("doc /docs/b.txt\nend\n", FileManager.getDocumentAtUrl(JobsTest.url(server, "/docs/b.txt")));
        assertEquals("一\n二\n", FileManager.getDocumentAtUrl(JobsTest.url(server, "/gbk"), "GBK"));
        // An unknown charset gives an empty string and does not throw.
        assertEquals("", FileManager.getDocumentAtUrl(JobsTest.url(server, "/docs/b.txt"), "no-such-charset"));
    }

    @Test
    public void bothStringUtilsTreatNullAndHexAlike() {
        // -1 checks that a negative byte becomes "ff", and 0x0a checks that the leading zero is
        // kept.
        byte[] bytes = {0x0a, -1, 0};
        // The literal string "null" is treated like null.
        assertEquals("", com.calbetor.StringUtil.null2str("null"));
        assertEquals("7", com.calbetor.StringUtil.null2str(7));
        assertEquals("0aff00", com.calbetor.StringUtil.byteArrayToHexString(bytes));
        assertEquals("", org.apache.cordova.plugins.StringUtil.null2str(null));
        assertEquals("7", org.apache.cordova.plugins.StringUtil.null2str(7));
        assertEquals("0aff00", org.apache.cordova.plugins.StringUtil.byteArrayToHexString(bytes));
    }
}
