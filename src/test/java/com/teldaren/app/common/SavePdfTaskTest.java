/*
 * Renders a sent form to a PDF through SavePdfTask and checks the file. The test builds an .eform
 * folder from the site inspection template's schema and layout, adds blank page backgrounds, fills
 * one field and writes the form data. It stores the folder as a v3 envelope twice: once under the
 * template key that the data names, and once as the sent resource. SavePdfTask then runs directly
 * on the sent resource's key. The result is checked for the PDF header and for the filled-in text
 * on page one.
 */
package com.teldaren.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.teldaren.forms.model.Form;
import com.teldaren.forms.model.FormValue;
import com.teldaren.forms.model.ScalarRegion;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SavePdfTaskTest {
    /**
     * The path is relative, so it resolves against the working directory of the test run.
     */
    private static final File TEMPLATE = new File("stubs/server/data/templates/site-inspection");

    private static void zip(File folder, File target) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
        // Each regular file below the folder becomes one entry; directories get no entries of
        // their own.
        for (Path file : Files.walk(folder.toPath()).filter(Files::isRegularFile).toArray(Path[]::new)) {
            // Entry names are relative to the folder and always use forward slashes, whatever the
            // platform separator. For example, layout.Tablet\background1 becomes
            // layout.Tablet/background1.
            out.putNextEntry(new ZipEntry(folder.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
            out.write(Files.readAllBytes(file));
            out.closeEntry();
        }
        out.close();
    }

    /** Stores a v3 envelope holding one .eform as the resource, the way the app's own Envelope writes them. */
    static void storeResource(Context ctx, UUID key, File eformFolder) throws Exception {
        File cargo = Files.createTempDirectory("cargo").toFile();
        zip(eformFolder, new File(cargo, "Sent.eform"));
        Envelope envelope = new Envelope(Files.createTempDirectory("env").toFile());
        // Marks the envelope as version 3, to match the v3 metadata and cargo written next.
        envelope.version = "3.0.0";
        envelope.saveV3Metadata(new ResourceDetails());
        // The cargo folder holds only the zipped form, Sent.eform.
        envelope.saveV3Cargo(cargo, false);
        // The envelope is written straight to the file DataAccess uses for this resource key,
        // which is where the task looks it up.
        envelope.close(DataAccess.getInstance(ctx).getResourceFile(key));
    }

    @Test
    public void sentFormIsRenderedToPdf() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        UUID templateKey = UUID.randomUUID();
        UUID sentKey = UUID.randomUUID();

        File eform = Files.createTempDirectory("eform").toFile();
        Files.copy(new File(TEMPLATE, "schema.xml").toPath(), new File(eform, "schema.xml").toPath());
        Files.copy(new File(TEMPLATE, "layout.Tablet.xml").toPath(), new File(eform, "layout.Tablet.xml").toPath());
        new File(eform, "layout.Tablet").mkdir();
        for (int page = 1; page <= 2; page++) {
            // Two blank 80 by 100 pixel PNG images, background1 and background2, give the renderer
            // a background for pages 1 and 2.
            ImageIO.write(new BufferedImage(80, 100, BufferedImage.TYPE_INT_RGB), "png", new File(eform, "layout.Tablet/background" + page));
        }
        XmlFormReader reader = new XmlFormReader(new File(eform, "schema.xml"));
        Form form = Form.load(reader, null);
        reader.close();
        ((ScalarRegion) form.getFieldByName("Page1@Inspector")).setValue(FormValue.ofText("Ann Lee"));
        // The data names the template by key, which is why the same eform is also stored under
        // templateKey.
        form.setTemplateResourceId(templateKey);
        XmlFormWriter writer = new XmlFormWriter(new File(eform, "data.xml"));
        form.saveData(writer);
        writer.close();
        storeResource(ctx, templateKey, eform);
        storeResource(ctx, sentKey, eform);

        PdfTaskParams params = new PdfTaskParams();
        params.draft = new Resource();
        params.draft.resourceKey = sentKey;
        // Only the draft's key is set, and the task runs on the test thread through
        // doInBackground.
        PdfTaskResult result = (PdfTaskResult) new SavePdfTask(ctx).doInBackground(new PdfTaskParams[] {params});

        // Rethrowing the task's own error shows its cause instead of a bare failed assertion.
        if (result.error != null) throw result.error;
        assertTrue(result.success);
        File pdf = new File(Environment.getExternalStorageDirectory(), result.path);
        // The path is relative to external storage and must start with the app's folder; the
        // length check shows that something was written.
        assertTrue(result.path, result.path.startsWith("FormsApp" + File.separator) && pdf.length() > 0);
        byte[] head = new byte[5];
        FileInputStream in = new FileInputStream(pdf);
        in.read(head);
        in.close();
        // The first five bytes must be exactly the header %PDF-.
        assertEquals("%PDF-", new String(head, "US-ASCII"));
        // Finding the field's text on page 1 shows that the value was drawn into the PDF, not just
        // the blank background.
        String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        assertTrue(text, text.contains("Ann Lee"));
    }
}
