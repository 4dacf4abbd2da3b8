/*
 * Packs a folder into an envelope zip and unpacks it again. The cargo is zipped and run through a
 * CryptoAlgorithm cipher stream into Cargo/cargo.bin, next to XML metadata for postage, security,
 * routes, logs and recipients. A writer sets version, calls the matching v3 or v4 metadata and
 * cargo save methods, then calls close(), which writes that version's header and zips the Envelope
 * folder. A reader calls open() to unzip and parse the header, then extractCargo() to decrypt the
 * cargo. metadataVersion and cargoVersion record what has been saved or opened, and close() and
 * extractCargo() check them first.
 */
package com.teldaren.app.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import com.teldaren.forms.model.Base64Codec;

public final class Envelope {

    /**
     * Its getBytes() output is the IV whenever cargo takes the signatureAlgorithm path, both in
     * saveV3Cargo and in extractCargo.
     */
    private static String cargoKeyMaterial = "PLACEHOLDER_IV16";
    private static String VERSION_3 = "3.0.0";
    private static String VERSION_4 = "4.0.0";
    /**
     * This is the name of CryptoAlgorithm.NULL_ALGORITHM, recorded for v3 metadata and for cargo
     * saved or opened without a signature.
     */
    private static final String defaultAlgorithm = CryptoAlgorithm.NULL_ALGORITHM.algorithmName;
    /**
     * A marker kept in cargoInfo.algorithm and never passed to forName. extractCargo turns it into
     * AES keyed from KeyTable with postmark and signature.
     */
    private final String signatureAlgorithm = "F2BSignature";
    /**
     * workDir is a fresh UUID-named folder under the caller's temp dir, so separate instances use
     * separate folders. envelopeDir beneath it is what open() unzips into and close() zips.
     */
    private File workDir;
    private File envelopeDir;
    /**
     * These hold the algorithm, key, IV and access key names for metadata and cargo. For non-v3
     * versions, close() writes both into envelope.xml and open() reads them back from it.
     */
    public ResourceRecord metadataInfo;
    public ResourceRecord cargoInfo;
    /**
     * Both are null until a save method or open() sets them. close() requires both to equal
     * version, and extractCargo() requires cargoVersion.
     */
    private String cargoVersion;
    private String metadataVersion;
    private String derivedSecret;
    /**
     * Set only by open() from a v3 Postage element, written back by close() for v3, and passed to
     * KeyTable to derive the signature-path key.
     */
    private long postmark;
    private long signature;
    /**
     * Each save method throws unless version matches its own format, so callers set 3.0.0 before a
     * v3 save.
     */
    public String version = Envelope.VERSION_4;

    private Envelope() {
    }

    /**
     * The constructor only computes paths. Nothing is created on disk until prepareDirectories
     * runs.
     */
    public Envelope(File tempDir) {

        this();
        UUID tempUUID = UUID.randomUUID();
        workDir = new File(tempDir, tempUUID.toString());
        envelopeDir = new File(workDir, "Envelope");
    }

    /**
     * Reads Algorithm, Key, IV, AccessKeyContainer and AccessKeyName from the node,
     * Base64-decoding key and IV. All five attributes are required. A missing attribute, or a null
     * node, ends in NullPointerException.
     */
    private static ResourceRecord readCryptoInfo(Node node) {

        ResourceRecord info = new ResourceRecord();
        info.algorithm = node.getAttributes().getNamedItem("Algorithm").getNodeValue();
        info.key = Base64Codec.decode(node.getAttributes().getNamedItem("Key").getNodeValue());
        info.iv = Base64Codec.decode(node.getAttributes().getNamedItem("IV").getNodeValue());
        info.accessKeyContainer = node.getAttributes().getNamedItem("AccessKeyContainer").getNodeValue();
        info.accessKeyName = node.getAttributes().getNamedItem("AccessKeyName").getNodeValue();
        return info;
    }

    /**
     * The key comes from the caller's argument, not info.key, so a key stored in the record is not
     * used here. Only info.iv is taken from the record.
     */
    private static CipherParams createCipherParams(ResourceRecord info, byte[] key) {

        CipherParams aesParams = new CipherParams();
        aesParams.iv = info.iv;
        aesParams.key = key;
        return aesParams;
    }

    /**
     * Creates envelopeDir and its Cargo subfolder if they are missing. Every save method and
     * open() call this first, so later file creation and unzipping have a parent folder. Repeat
     * calls leave existing folders alone.
     */
    private void prepareDirectories() {

        if (!envelopeDir.exists()) {
            envelopeDir.mkdirs();
        }

        File cargoDir = new File(envelopeDir, "Cargo");
        if (!cargoDir.exists()) {
            cargoDir.mkdirs();
        }
    }

    /**
     * Zips sourceDir into Cargo/cargo.zip, streams that zip through the cipher into a newly
     * created Cargo/cargo.bin, then deletes the zip, so only cargo.bin is left for close() to
     * package. Any earlier cargo.bin is replaced. Checked I/O and cipher failures are rethrown as
     * EnvelopeException.
     */
    private void encryptCargoZip(File sourceDir, CryptoAlgorithm algorithm, CipherParams cipherParams) throws EnvelopeException {

        try {
            File tempZipFile = new File(envelopeDir, "Cargo/cargo.zip");
            FileUtils.zipDirectory(sourceDir, tempZipFile);

            File cargoBinFile = new File(envelopeDir, "Cargo/cargo.bin");
            if (cargoBinFile.exists()) {
                cargoBinFile.delete();
            }
            cargoBinFile.createNewFile();

            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(tempZipFile));
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(cargoBinFile));
            CipherOutputStream cipherOutputStream = algorithm.wrapOutput(bufferedOutputStream, cipherParams);
            org.apache.commons.compress.utils.IOUtils.copy(bufferedInputStream, cipherOutputStream);
            cipherOutputStream.flush();
            bufferedOutputStream.flush();
            // Closing the CipherOutputStream runs the cipher's final step and writes any last
            // padded block, which flush alone does not do. It also closes the buffered stream
            // beneath it.
            cipherOutputStream.close();
            bufferedOutputStream.close();
            bufferedInputStream.close();

            tempZipFile.delete();

        } catch (IOException ex) {
            throw new EnvelopeException(ex);

        } catch (InvalidKeyException ex) {
            throw new EnvelopeException(ex);

        } catch (NoSuchAlgorithmException ex) {
            throw new EnvelopeException(ex);

        } catch (NoSuchPaddingException ex) {
            throw new EnvelopeException(ex);

        } catch (InvalidAlgorithmParameterException ex) {
            throw new EnvelopeException(ex);
        }
    }

    /**
     * Writes an Envelope root with Version and a Postage element whose optional IDs and names are
     * skipped when null. It adds a Security level and, only when version is not 3.0.0, a Form
     * element. Routes, Logs and Recipients sections appear only for non-empty arrays.
     * deliveryPriority, cargoContentType, securityLevel and the three arrays must be non-null.
     * Postmark and Signature are not written here.
     */
    private static void writeEnvelopeXml(XmlSerializer writer, ResourceDetails docMetaData, String version) throws IOException {

        writer.startTag("", "Envelope");
        writer.attribute("", "Version", version);
        writer.startTag("", "Postage");
        writer.attribute("", "DeliveryPriority", docMetaData.deliveryPriority.toString());

        if (docMetaData.fromId != null) {
            writer.attribute("", "FromID", docMetaData.fromId.toString());
        }
        if (docMetaData.tabletId != null) {
            writer.attribute("", "TabletID", docMetaData.tabletId.toString());
        }
        if (docMetaData.projectKey != null) {
            writer.attribute("", "ProjectID", docMetaData.projectKey.toString());
        }
        if (docMetaData.companyId != null) {
            writer.attribute("", "CompanyID", docMetaData.companyId.toString());
        }
        if (docMetaData.cargoId != null) {
            writer.attribute("", "CargoID", docMetaData.cargoId.toString());
        }
        if (docMetaData.cargoName != null) {
            writer.attribute("", "CargoName", docMetaData.cargoName);
        }

        writer.attribute("", "CargoContentType", docMetaData.cargoContentType.toString());

        if (docMetaData.cargoDocumentName != null) {
            writer.attribute("", "CargoDocumentName", docMetaData.cargoDocumentName);
        }

        writer.endTag("", "Postage");

        writer.startTag("", "Security");
        writer.attribute("", "Level", docMetaData.securityLevel.toString());
        writer.endTag("", "Security");

        if (!version.equals(Envelope.VERSION_3)) {
            writer.startTag("", "Form");
            if (docMetaData.templateId != null) {
                writer.attribute("", "TemplateId", docMetaData.templateId.toString());
            }
            if (docMetaData.dataId != null) {
                writer.attribute("", "DataId", docMetaData.dataId.toString());
            }
            if (docMetaData.preFillResourceId != null) {
                writer.attribute("", "PreFillResourceId", docMetaData.preFillResourceId.toString());
            }
            if (docMetaData.resendMode != null) {
                writer.attribute("", "ResendMode", docMetaData.resendMode);
            }
            if (docMetaData.resendOfFormDataId != null) {
                writer.attribute("", "ResendOfFormDataId", docMetaData.resendOfFormDataId.toString());
            }
            if (docMetaData.smartFillResourceId != null) {
                writer.attribute("", "SmartFillResourceId", docMetaData.smartFillResourceId.toString());
            }
            writer.endTag("", "Form");
        }


        if (docMetaData.routes.length > 0) {
            writer.startTag("", "Routes");

            for (int i = 0; i < docMetaData.routes.length; i++) {
                writer.startTag("", "Route");
                // For example, a route timestamp of 1000 ms gives 621355968000000000 + 1000 ×
                // 10000 = 621355968010000000, and a timestamp of 0 gives the offset alone.
                writer.attribute("", "Type", docMetaData.routes[i].getType().toString());
                // Unix milliseconds converted to .NET ticks
                writer.attribute("", "Timestamp", Long.toString(621355968000000000L + (docMetaData.routes[i].timestamp * 10000)));
                writer.endTag("", "Route");
            }
            writer.endTag("", "Routes");
        }

        if (docMetaData.logs.length > 0) {
            writer.startTag("", "Logs");

            for (int i = 0; i < docMetaData.logs.length; i++) {
                writer.startTag("", "Log");
                writer.attribute("", "Entry", docMetaData.logs[i].getEntry());
                writer.attribute("", "Type", docMetaData.logs[i].getType().toString());
                // Log timestamps are written as stored, with none of the tick conversion applied
                // to route timestamps.
                writer.attribute("", "Timestamp", Long.toString(docMetaData.logs[i].getTimestamp()));
                writer.endTag("", "Log");
            }

            writer.endTag("", "Logs");
        }

        if (docMetaData.recipients.length > 0) {
            writer.startTag("", "Recipients");

            for (int i = 0; i < docMetaData.recipients.length; i++) {
                writer.startTag("", "Recipient");
                writer.attribute("", "To", docMetaData.recipients[i].getTo());
                writer.attribute("", "Type", docMetaData.recipients[i].getType().toString());
                writer.endTag("", "Recipient");
            }

            writer.endTag("", "Recipients");
        }

        writer.endTag("", "Envelope");
        writer.endDocument();
    }

    /**
     * Counterpart of readCryptoInfo: writes the same five attributes under the given element name,
     * Base64-encoding key and IV, so open() can read back what close() wrote.
     */
    private static void writeCryptoInfo(XmlSerializer writer, String name, ResourceRecord info) throws IOException {

        writer.startTag("", name);
        writer.attribute("", "Algorithm", info.algorithm);
        writer.attribute("", "Key", Base64Codec.encode(info.key));
        writer.attribute("", "IV", Base64Codec.encode(info.iv));
        writer.attribute("", "AccessKeyContainer", info.accessKeyContainer);
        writer.attribute("", "AccessKeyName", info.accessKeyName);
        writer.endTag("", name);
    }

    /**
     * Throws before touching disk unless version is 3.0.0. v3 metadata is plain XML in
     * metadata.xml, recorded with the null algorithm. Any earlier metadata.bin or metadata.xml is
     * deleted first, so only this copy remains. close() adds Postmark and Signature later.
     */
    public final void saveV3Metadata(ResourceDetails docMetaData) throws EnvelopeException {

        if (!version.equals(Envelope.VERSION_3)) {
            throw new EnvelopeException("This overload only works for v3 envelopes.");
        }

        try {
            // Get or create the metadata files.
            File binFile = new File(envelopeDir, "metadata.bin");
            File xmlFile = new File(envelopeDir, "metadata.xml");
            prepareDirectories();
            metadataVersion = version;
            metadataInfo = new ResourceRecord();
            metadataInfo.algorithm = defaultAlgorithm;

            // Always overwrite whatever was written.
            if (binFile.exists()) {
                binFile.delete();
            }

            if (xmlFile.exists()) {
                xmlFile.delete();
            }

            // Save the metadata in the file.
            xmlFile.createNewFile();
            FileOutputStream output2 = new FileOutputStream(xmlFile);
            BufferedOutputStream output3 = new BufferedOutputStream(output2);
            XmlSerializer writer = android.util.Xml.newSerializer();
            writer.setOutput(output3, "UTF-8");
            writer.startDocument("UTF-8", true);
            writeEnvelopeXml(writer, docMetaData, metadataVersion);
            output3.flush();
            output2.flush();
            output2.getFD().sync();
            output3.close();
            output2.close();
        } catch (IOException ex) {
            throw new EnvelopeException(ex);
        }
    }

    /**
     * v4 metadata is the same XML, encrypted with info's algorithm and IV under licenseKey and
     * written to metadata.bin. Any metadata.xml is deleted. info is kept as metadataInfo so that
     * close() can write it into envelope.xml.
     */
    public final void saveV4Metadata(ResourceDetails docMetaData, ResourceRecord info, byte[] licenseKey) throws EnvelopeException {

        if (!version.equals(Envelope.VERSION_4)) {
            throw new EnvelopeException("This overload only works for v4 envelopes.");
        }

        try {
            File binFile = new File(envelopeDir, "metadata.bin");
            File xmlFile = new File(envelopeDir, "metadata.xml");
            CryptoAlgorithm algorithm = CryptoAlgorithm.forName(info.algorithm);
            CipherParams params = createCipherParams(info, licenseKey);
            prepareDirectories();
            metadataVersion = version;
            metadataInfo = info;

            if (xmlFile.exists()) {
                xmlFile.delete();
            }

            if (binFile.exists()) {
                binFile.delete();
            }

            binFile.createNewFile();
            FileOutputStream output2 = new FileOutputStream(binFile);
            BufferedOutputStream output3 = new BufferedOutputStream(output2);
            CipherOutputStream output4 = algorithm.wrapOutput(output3, params);
            XmlSerializer writer = android.util.Xml.newSerializer();
            writer.setOutput(output4, "UTF-8");
            writer.startDocument("UTF-8", true);
            Envelope.writeEnvelopeXml(writer, docMetaData, metadataVersion);
            output4.flush();
            output3.flush();
            output2.getFD().sync();
            output4.close();
            output3.close();
            output2.close();
        } catch (IOException ex) {
            throw new EnvelopeException(ex);

        } catch (InvalidKeyException ex) {
            throw new EnvelopeException(ex);

        } catch (NoSuchAlgorithmException ex) {
            throw new EnvelopeException(ex);

        } catch (NoSuchPaddingException ex) {
            throw new EnvelopeException(ex);

        } catch (InvalidAlgorithmParameterException ex) {
            throw new EnvelopeException(ex);
        }
    }

    /**
     * Unzips zipFile into envelopeDir and reads the header. When envelope.xml is present, it
     * supplies version and the first Metadata and Cargo crypto records. Otherwise metadata.xml
     * must exist and is read as a v3 header. XML and I/O failures become EnvelopeException, while
     * a missing attribute or a non-numeric Postmark or Signature comes out as an unchecked
     * exception.
     */
    public final void open(File zipFile) throws EnvelopeException {

        try {
            prepareDirectories();
            FileUtils.unzip(zipFile, envelopeDir, true);
            File envelope = new File(envelopeDir, "envelope.xml");

            if (envelope.exists()) {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
                Document document = docBuilder.parse(envelope);
                Element rootElement = document.getDocumentElement();

                version = rootElement.getAttributes().getNamedItem("Version").getNodeValue();

                NodeList nodeList = rootElement.getElementsByTagName("Metadata");
                Node metadataNode = nodeList.item(0);
                metadataInfo = readCryptoInfo(metadataNode);
                NodeList cargoNodeList = rootElement.getElementsByTagName("Cargo");
                Node cargoNode = cargoNodeList.item(0);
                cargoInfo = readCryptoInfo(cargoNode);

            } else {
                File file = new File(envelopeDir, "metadata.xml");
                if (!file.exists()) {
                    throw new EnvelopeException("Could not find envelope.xml or metadata.xml");
                }

                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
                Document document = docBuilder.parse(file);
                Element rootElement = document.getDocumentElement();
                NodeList nodeList = rootElement.getElementsByTagName("Postage");
                Node postage = nodeList.item(0);
                version = rootElement.getAttributes().getNamedItem("Version").getNodeValue();
                this.metadataInfo = new ResourceRecord();
                metadataInfo.algorithm = defaultAlgorithm;

                postmark = Long.parseLong(postage.getAttributes().getNamedItem("Postmark").getNodeValue());
                signature = Long.parseLong(postage.getAttributes().getNamedItem("Signature").getNodeValue());
                ResourceRecord info = new ResourceRecord();
                // Any non-zero signature selects signatureAlgorithm. For example, Signature 0
                // gives the null algorithm, while Signature 42 gives the marker that extractCargo
                // decrypts with AES.
                info.algorithm = (signature != 0 ? signatureAlgorithm : defaultAlgorithm);
                cargoInfo = info;
            }

            // Both versions take the version just read, which lets extractCargo run and lets
            // close() repackage without another save.
            cargoVersion = version;
            metadataVersion = version;

        } catch (SAXException ex) {
            throw new EnvelopeException(ex);

        } catch (IOException ex) {
            throw new EnvelopeException(ex);

        } catch (ParserConfigurationException ex) {
            throw new EnvelopeException(ex);
        }
    }

    /**
     * Encrypts sourceDir with info's algorithm and IV under accessKey. info is kept as cargoInfo,
     * so close() writes it into envelope.xml and a later open() restores the same algorithm and
     * IV.
     */
    public final void saveV4Cargo(File sourceDir, ResourceRecord info, byte[] accessKey) throws EnvelopeException {

        if (!version.equals(Envelope.VERSION_4)) {
            throw new EnvelopeException("This overload only works for v4 envelopes.");
        }

        prepareDirectories();
        cargoVersion = version;
        cargoInfo = info;
        CryptoAlgorithm algorithm = CryptoAlgorithm.forName(info.algorithm);
        CipherParams cipherParams = createCipherParams(info, accessKey);
        encryptCargoZip(sourceDir, algorithm, cipherParams);
    }

    /**
     * isF2BFormOrTemplate is unboxed at the branch, so null throws NullPointerException there.
     */
    public final void saveV3Cargo(File sourceDir, Boolean isF2BFormOrTemplate) throws EnvelopeException {

        if (!version.equals(Envelope.VERSION_3)) {
            throw new EnvelopeException("This overload only works for v3 Envelopes.");
        }

        prepareDirectories();
        cargoVersion = version;
        CryptoAlgorithm algorithm;
        CipherParams cipherParams = new CipherParams();

        // The true branch uses AES with the IV from cargoKeyMaterial. The key is the bytes of the
        // first 16 characters of the KeyTable result for postmark and signature, so that result
        // must have at least 16 characters or substring throws.
        if (isF2BFormOrTemplate) {
            ResourceRecord info = new ResourceRecord();
            info.algorithm = signatureAlgorithm;
            algorithm = CryptoAlgorithm.AES_ALGORITHM;
            algorithm = CryptoAlgorithm.AES_ALGORITHM;
            KeyTable lookupKey = new KeyTable();
            derivedSecret = lookupKey.lookupKey(postmark, signature);
            cipherParams.iv = cargoKeyMaterial.getBytes();
            cipherParams.key = derivedSecret.substring(0, 16).getBytes();

        } else {
            // The false branch records the null algorithm in cargoInfo and passes no cipher
            // parameters.
            cargoInfo = new ResourceRecord();
            cargoInfo.algorithm = defaultAlgorithm;
            algorithm = CryptoAlgorithm.NULL_ALGORITHM;
            cipherParams = null;
        }

        encryptCargoZip(sourceDir, algorithm, cipherParams);
    }

    /**
     * Requires cargoVersion, which open() or a cargo save sets, and creates destDir when it is
     * missing. Decrypts Cargo/cargo.bin into tempZip.zip inside destDir, unzips that with
     * overwrite, then deletes it.
     */
    public final void extractCargo(File destDir, byte[] accessKey) throws EnvelopeException {

        if (cargoVersion == null) {
            throw new EnvelopeException("Cargo has not been saved in this envelope.");
        }

        try {
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            File sourceFile = new File(envelopeDir, "Cargo/cargo.bin");
            CipherParams params = new CipherParams();
            CryptoAlgorithm algorithm;

            // Cargo marked with signatureAlgorithm rebuilds the same AES key and IV as saveV3Cargo
            // from postmark and signature, and ignores accessKey. Other algorithms use accessKey
            // with the IV stored in cargoInfo.
            if (cargoInfo.algorithm.equals(signatureAlgorithm)) {
                algorithm = CryptoAlgorithm.AES_ALGORITHM;
                KeyTable lookupKey = new KeyTable();
                derivedSecret = lookupKey.lookupKey(postmark, signature);
                params.iv = cargoKeyMaterial.getBytes();
                params.key = derivedSecret.substring(0, 16).getBytes();

            } else {
                algorithm = CryptoAlgorithm.forName(cargoInfo.algorithm);
                params = createCipherParams(cargoInfo, accessKey);
            }

            BufferedInputStream stream1 = new BufferedInputStream(new FileInputStream(sourceFile));
            CipherInputStream cipherInputStream = algorithm.wrapInput(stream1, params);
            File tempZipFile = new File(destDir, "tempZip.zip");
            tempZipFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(tempZipFile);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            org.apache.commons.compress.utils.IOUtils.copy(cipherInputStream, bufferedOutputStream);
            bufferedOutputStream.flush();
            fileOutputStream.flush();
            bufferedOutputStream.close();
            fileOutputStream.close();
            cipherInputStream.close();
            stream1.close();
            FileUtils.unzipOverwrite(tempZipFile, destDir);
            tempZipFile.delete();

        } catch (IOException ex) {
            throw new EnvelopeException(ex);

        } catch (InvalidKeyException ex) {
            throw new EnvelopeException(ex);

        } catch (NoSuchAlgorithmException ex) {
            throw new EnvelopeException(ex);

        } catch (NoSuchPaddingException ex) {
            throw new EnvelopeException(ex);

        } catch (InvalidAlgorithmParameterException ex) {
            throw new EnvelopeException(ex);
        }
    }

    /**
     * Finalizes and zips the envelope. It throws unless metadata and cargo were both saved or
     * opened at the current version, so changing version after saving v3 metadata makes close()
     * refuse.
     */
    public final void close(File destFile) throws EnvelopeException {

        if (metadataVersion == null) {
            throw new EnvelopeException("Metadata has not been saved to the envelope.");
        }

        if (!metadataVersion.equals(version)) {
            throw new EnvelopeException("Cannot close to version " + version + " while metadata is at version " + metadataVersion);
        }

        if (cargoVersion == null) {
            throw new EnvelopeException("Cargo has not been saved to the envelope.");
        }

        if (!cargoVersion.equals(version)) {
            throw new EnvelopeException("Cannot close to version " + version + " while cargo is at version " + cargoVersion);
        }

        try {
            // v3 rewrites metadata.xml in place through DOM, adding Postmark and Signature to the
            // first Postage element. On a fresh writer both long fields are still 0, so the
            // attributes read 0, and a later open() picks the null cargo algorithm.
            if (version.equals(VERSION_3)) {
                File metadataFile = new File(envelopeDir, "metadata.xml");
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = docFactory.newDocumentBuilder();
                Document document = documentBuilder.parse(metadataFile);
                Element postageElement = (Element) document.getElementsByTagName("Postage").item(0);
                postageElement.setAttribute("Postmark", String.valueOf(postmark));
                postageElement.setAttribute("Signature", String.valueOf(signature));
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                StreamResult result = new StreamResult(metadataFile);
                DOMSource source = new DOMSource(document);
                transformer.transform(source, result);

            } else {
                // Other versions write envelope.xml with the version and both crypto records.
                // open() checks for this file first, so its presence marks a non-v3 envelope.
                File envelopeXmlFile = new File(envelopeDir, "envelope.xml");
                envelopeXmlFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(envelopeXmlFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                XmlSerializer writer = android.util.Xml.newSerializer();
                writer.setOutput(bufferedOutputStream, "UTF-8");
                writer.startDocument("UTF-8", true);
                writer.startTag("", "Envelope");
                writer.attribute("", "Version", version);
                writeCryptoInfo(writer, "Metadata", metadataInfo);
                writeCryptoInfo(writer, "Cargo", cargoInfo);
                writer.endTag("", "Envelope");
                writer.endDocument();
                bufferedOutputStream.flush();
                fileOutputStream.flush();
                fileOutputStream.getFD().sync();
                bufferedOutputStream.close();
                fileOutputStream.close();
            }
        } catch (SAXException ex) {
            throw new EnvelopeException(ex);

        } catch (IOException ex) {
            throw new EnvelopeException(ex);

        } catch (ParserConfigurationException ex) {
            throw new EnvelopeException(ex);

        } catch (TransformerException ex) {
            throw new EnvelopeException(ex);
        }

        // Zipping starts only after the header is written. Any existing destFile is deleted, then
        // envelopeDir, not workDir, is zipped into it.
        try {
            if (destFile.exists()) {
                destFile.delete();
            }

            FileUtils.zipDirectory(envelopeDir, destFile);

        } catch (IOException ex) {
            throw new EnvelopeException(ex);
        }
    }
}
