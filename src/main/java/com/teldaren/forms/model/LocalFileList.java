package com.teldaren.forms.model;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Datasource type that reads a list of lines stored in an external file.
 */
public class LocalFileList extends Datasource {

    /**
     * This path is used until readFields replaces it.
     */
    private String filePath = "C:\\data.txt";

    public LocalFileList(String name) {
        super(name);
    }

    /**
     * Returns null and sets errorMessage on failure; an empty file gives an empty list.
     */
    private List readLines(Form form) {
        // load data from file
        InputStream streamToLoad = null;
        InputStreamReader reader = null;
        BufferedReader streamReader = null;

        List list = null;
        try {
            // The path goes through the form's resource resolver, not straight to the file system.
            streamToLoad = form.getResourceResolver().openStream(filePath);
            reader = new InputStreamReader(streamToLoad);
            streamReader = new BufferedReader(reader);

            // used array list to initialize list for the first time
            list = new ArrayList();
            String line;

            while ((line = streamReader.readLine()) != null) {
                list.add(line);
            }
        } catch (FileNotFoundException ex) {
            this.errorMessage = String.format(Messages.getMessage("LocalFileList.dataFileNotFound"), filePath);
            return null;
        } catch (IOException ex) {
            errorMessage = ex.getMessage();
            return null;
        } finally {
            try {
                // closing the outer reader also closes the wrapped ones
                if (streamReader != null) {
                    streamReader.close();
                    // Closing the outermost reader closes the ones it wraps, so they are nulled to
                    // avoid a second close. A close failure returns null even after every line was
                    // read.
                    reader = null;
                    streamToLoad = null;
                }
                if (reader != null) {
                    reader.close();
                    streamToLoad = null;
                }
                if (streamToLoad != null) {
                    streamToLoad.close();
                }
            } catch (FileNotFoundException ex) {
                this.errorMessage = String.format(Messages.getMessage("LocalFileList.dataFileNotFound"), filePath);
                return null;
            } catch (IOException ex) {
                errorMessage = ex.getMessage();
                return null;
            }
        }

        return list;
    }

    /**
     * Gets an enumeration that corresponds to the correct data source type.
     *
     * @return The type of the data source.
     */
    @Override
    public final DatasourceType getType() {
        return DatasourceType.LOCAL_FILE_LIST;
    }

    /**
     * Loads list from external data file. The loaded list is cached on the form.
     * <p>
     * The list argument is not used for this datasource type.
     * </p>
     *
     * @param list
     *            Unused.
     * @param form
     *            Reference back to form that this datasource belongs.
     * @return The list of values or null.
     */
    @Override
    protected final List lookupValues(List list, Form form) {
        if (this.filePath == null) {
            this.errorMessage = Messages.getMessage("LocalFileList.filePathIsNull");
            return null;
        }

        // The cache key is the class name plus the path, so instances with the same path share one
        // list per form. Failures are not cached and are retried on the next call.
        String addr = LocalFileList.class.getCanonicalName() + " " + this.filePath;
        // The list argument is overwritten.
        list = (List) form.getAttribute(addr);

        if (list == null) {
            list = readLines(form);

            if (list != null)
                form.setAttribute(addr, list);
        }

        return list;
    }

    /**
     * Reads subclass data from a value reader.
     * <p>
     * For this datasource type, the FilePath value is read.
     * </p>
     *
     * @param reader
     *            Reader to read from.
     * @throws DataException
     *             Thrown if the serialization format does not support this data type.
     * @throws IOException
     *             Normally thrown by the reader object.
     */
    @Override
    protected final void readState(ValueReader reader) throws DataException, IOException {
        // A null path read here is reported later by loadList.
        this.filePath = reader.readString("FilePath");
    }

    /**
     * Writes subclass data to a form writer.
     * <p>
     * For this datasource type, the FilePath value is written.
     * </p>
     *
     * @param writer
     *            Writer to write to.
     * @throws DataException
     *             Thrown if the serialization format does not support this data type.
     * @throws IOException
     *             Normally thrown by the writer object.
     */
    @Override
    protected final void writeState(ValueWriter writer) throws DataException, IOException {
        writer.writeString("FilePath", this.filePath);
    }
}
