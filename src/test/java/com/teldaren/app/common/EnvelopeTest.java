/*
 * Builds a v4 envelope from a small cargo folder, then reopens the zip and extracts the cargo
 * again. The metadata and the cargo each get their own AES key, and createEnvelope wraps each key
 * with an RSA public key. The test keeps the raw AES keys and hands the cargo key straight to
 * extractCargo, so the RSA private key is never needed. A second open that uses the metadata key
 * must end in an EnvelopeException.
 */
package com.teldaren.app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPairGenerator;

/** A v4 envelope written the way SendFormTask writes one, opened and unpacked again. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {

    @Test
    public void aesCargoRoundTripsAndNeedsItsKey() throws Exception {
        File temp = Files.createTempDirectory("envelope").toFile();
        File cargo = new File(temp, "Cargo");
        new File(cargo, "data").mkdirs();
        byte[] content = "<FormData>42</FormData>".getBytes("UTF-8");
        Files.write(new File(cargo, "data/form.xml").toPath(), content);

        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        CryptoKey key = new CryptoKey();
        key.keyName = "global";
        key.cryptoKeyType = 1;
        // The key record carries the public key as its X.509 encoding in Base64, without line
        // breaks.
        key.keyData = Base64.encodeToString(rsa.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);

        Envelope envelope = new Envelope(temp);
        byte[] metadataKey = CryptoUtil.generateAesKey();
        byte[] cargoKey = CryptoUtil.generateAesKey();
        envelope.metadataInfo = CryptoUtil.createEnvelope(key, metadataKey);
        envelope.cargoInfo = CryptoUtil.createEnvelope(key, cargoKey);
        // Metadata and cargo are written under separate keys before close packs everything into
        // the zip.
        envelope.saveV4Metadata(new ResourceDetails(), envelope.metadataInfo, metadataKey);
        envelope.saveV4Cargo(cargo, envelope.cargoInfo, cargoKey);
        File zip = new File(temp, "envelope.zip");
        envelope.close(zip);

        Envelope opened = new Envelope(temp);
        opened.open(zip);
        // The test never sets version, so 4.0.0 must come from what was written into the zip.
        assertEquals("4.0.0", opened.version);
        assertEquals("global", opened.cargoInfo.accessKeyName);
        File out = new File(temp, "out");
        opened.extractCargo(out, cargoKey);
        assertArrayEquals(content, Files.readAllBytes(new File(out, "data/form.xml").toPath()));

        try {
            Envelope wrongKey = new Envelope(temp);
            wrongKey.open(zip);
            // The metadata key is a well-formed AES key but not the cargo's, so extraction must
            // throw instead of writing out unreadable data.
            wrongKey.extractCargo(new File(temp, "out2"), metadataKey);
            fail("the cargo must not open with another key");
        } catch (EnvelopeException expected) {
        }
    }
}
