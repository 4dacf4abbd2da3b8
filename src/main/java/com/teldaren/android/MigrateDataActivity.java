/*
 * Copies app data between internal storage and a folder on external storage: the drafts directory
 * tree and the database file, each in either direction. onClick works out the operation by
 * comparing the clicked view with the stored buttons, making sure the external folder exists
 * first. When the checkbox is ticked, importing drafts also registers every draft found in the
 * internal drafts directory as a database record through importDrafts. Any IO, data, app or
 * UUID-parse error ends the operation and shows its message in a dialog.
 */
package com.teldaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.teldaren.app.common.AppException;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.Draft;
import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.XmlFormReader;
import com.teldaren.forms.model.DataException;
import com.teldaren.forms.model.Form;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

public class MigrateDataActivity extends Activity implements View.OnClickListener 
{
    /**
     * Turns a bad directory name into an error whose message names what was being parsed and the
     * value itself, and keeps the cause. onClick shows that message.
     */
    private static UUID parseGuid(String value, String name)
    {
        UUID guid;
        try {
            guid = UUID.fromString(value);
        }
        catch (IllegalArgumentException e) {
            throw new IllegalArgumentException((new StringBuilder("Could not parse guid ")).append(name).append(" for ").append(value).toString(), e);
        }
        return guid;
    }
    
    /**
     * Expects the layout draftRoot/user key/draft key/eform/ with schema.xml and data.xml inside.
     * A directory name that is not a UUID aborts the whole walk, while a missing schema or data
     * file only skips that one draft.
     */
    private void importDrafts(File draftRoot)
        throws DataException, IOException
    {
        DataAccess dataAccess = DataAccess.getInstance(this);
        for (File userDir : draftRoot.listFiles())
        {
            UUID userKey = parseGuid(userDir.getName(), "user key directory name");
            
            for (File draftDir : userDir.listFiles())
            {
                UUID draftKey = parseGuid(draftDir.getName(), "draft key directory name");
                File eformDir = new File(draftDir, "eform");
                File dataFile = new File(eformDir, "data.xml");
                File schemaFile = new File(eformDir, "schema.xml");
                if (! schemaFile.exists())
                {
                    Log.e("Field2Base", (new StringBuilder("Skipping draft with no schema at ")).append(draftDir).toString());
                    continue;
                }
                if (! dataFile.exists())
                {
                    Log.i("Field2Base", (new StringBuilder("Skipping draft with no data at ")).append(draftDir).toString());
                    continue;
                }
                // The schema has to load first, because loadData fills the form built from it.
                // Each reader is closed in finally even if loading throws.
                XmlFormReader schemaReader = null;
                Form form;
                try
                {
                    schemaReader = new XmlFormReader(schemaFile); 
                    form = Form.load(schemaReader, null);
                }
                finally
                {
                    if (schemaReader != null)
                        schemaReader.close();
                }

                XmlFormReader dataReader = null;
                try
                {
                    dataReader = new XmlFormReader(dataFile); 
                    form.loadData(dataReader);
                }
                finally
                {
                    if (dataReader != null)
                        dataReader.close();
                }
                String friendlyName = form.getFriendlyDataName();
                Draft newDraft = new Draft();
                newDraft.draftKey = draftKey;
                newDraft.userKey = userKey;
                newDraft.formTemplateId = form.getFormTemplateId();
                // Falls back to the form name when the friendly name is null or empty. A longer
                // title is then cut, so a 620-character name keeps its first 500 characters.
                newDraft.title = (friendlyName == null || friendlyName.length() <= 0) ? form.getName() : friendlyName;
                if (newDraft.title.length() >= 500)
                	newDraft.title = newDraft.title.substring(0, 500);
                // Both timestamps use the data file's last-modified time.
                newDraft.createTime = new Date(dataFile.lastModified());
                newDraft.lastSaveTime = new Date(dataFile.lastModified());
                // The pre-fill key is copied only when it is present and differs from the all-zero
                // UUID; otherwise Draft keeps its own value.
                if (form.getPreFillResourceId() != null && !form.getPreFillResourceId().equals(new UUID(0, 0)))
                	newDraft.preFillResourceKey = form.getPreFillResourceId();
                newDraft.formTemplateResourceKey = form.getTemplateResourceId();
                newDraft.status = "Available";
                dataAccess.insertRecordInstance(newDraft);
            }
            
        }
        
    }
    
    /**
     * Creates only destDir itself with mkdir, so its parent must already exist. The destination is
     * checked before the source, so a missing source can still leave an empty destDir behind. A
     * file that would land on an existing directory throws.
     */
    private static void copyDirectory(File srcDir, File destDir) throws IOException 
    {
    	if (! destDir.exists())
    	{
    		if (! destDir.mkdir())
    			throw new IOException("Could not create dest directory " + destDir.getPath());
    	}
    	else if (destDir.isFile())
    		throw new IOException("Cannot copy a directory to a file at " + destDir.getPath());
    	
    	if (! srcDir.exists())
    		throw new IOException("Source directory " + srcDir.getPath() + " does not exist.");
    	else if (srcDir.isFile())
    		throw new IOException("Source " + srcDir.getPath() + " is a file.");
    	
    	for (File subFile : srcDir.listFiles())
    	{
    		File destSub = new File(destDir, subFile.getName());
    		if (subFile.isDirectory())
    			copyDirectory(subFile, destSub);
    		else
    		{
    			if (destSub.isDirectory())
        			throw new IOException("Destination " + destSub.getPath() + " is a directory when copying a file.");
    			FileUtils.copyFile(subFile, destSub);
    		}
    		
    	}
    }

	@Override
    public void onClick(View v) 
    {
		try
		{
			// keeps the AppException handler below valid for the compiler
			if (false)
				throw (AppException) null;
			// Ensures the external folder exists as a directory before any copy starts.
			File baseDir = new File(Environment.getExternalStorageDirectory(), "Field2Base");
    		if (! baseDir.exists())
    		{
    			if (! baseDir.mkdir())
    				throw new IOException("Could not create dest directory " + baseDir.getPath());
    		}
    		else if (baseDir.isFile())
    			throw new IOException("Cannot copy data to a file at " + baseDir.getPath());
			
			File draftsDir = new File(getFilesDir(), "drafts");
			File sdDraftsDir = new File(baseDir, "drafts");
			File dbFile = getDatabasePath("Field2BaseDB");
			File sdDbFile = new File(baseDir, "Field2BaseDB.sqlite");
			
			// All copying runs synchronously on this thread while the dialog is shown.
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.migratedata_working));
			progress.show();
			
	        // The clicked view selects exactly one operation. A drafts import copies the files
	        // first and only then, if the box is ticked, scans the whole internal drafts
	        // directory.
	        if (v == buttonExportDrafts)
	        	copyDirectory(draftsDir, sdDraftsDir);
	        else if (v == buttonImportDrafts)
	        {
	        	copyDirectory(sdDraftsDir, draftsDir);
	        	if (updateDatabaseCheckBox.isChecked())
	        		importDrafts(draftsDir);
	        }
	        else if (v == buttonExportDatabase)
	        	FileUtils.copyFile(dbFile, sdDbFile);
	        else if (v == buttonImportDatabase)
	        	FileUtils.copyFile(sdDbFile, dbFile);
	        
	        progress.dismiss();
	        new AlertDialog.Builder(this).setMessage(R.string.migratedata_done).show();
		}
		catch (IOException ex)
		{
			// Each failure type is shown in the same way, as its message in a dialog.
			new AlertDialog.Builder(this).setMessage(ex.getMessage()).show();
		}
		catch (AppException ex)
		{
			new AlertDialog.Builder(this).setMessage(ex.getMessage()).show();
		}
		catch (DataException ex)
		{
			new AlertDialog.Builder(this).setMessage(ex.getMessage()).show();
		}
		catch (IllegalArgumentException ex)
		{
			new AlertDialog.Builder(this).setMessage(ex.getMessage()).show();
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Set our custom layout
        setContentView(R.layout.migratedata);
    	setTitle(getString(R.string.migratedata_label, getString(R.string.app_name)));

    	buttonExportDrafts = (Button)findViewById(R.id.migratedata_exportDrafts);
    	buttonExportDrafts.setOnClickListener(this);
    	buttonImportDrafts = (Button)findViewById(R.id.migratedata_importDrafts);
    	buttonImportDrafts.setOnClickListener(this);
    	buttonExportDatabase = (Button)findViewById(R.id.migratedata_exportDatabase);
    	buttonExportDatabase.setOnClickListener(this);
    	buttonImportDatabase = (Button)findViewById(R.id.migratedata_importDatabase);
    	buttonImportDatabase.setOnClickListener(this);
    	// The checkbox is read only when drafts are imported.
    	updateDatabaseCheckBox = (CheckBox)findViewById(R.id.migratedata_updateDatabase);
    }
    private Button buttonExportDrafts;
    private Button buttonImportDrafts;
    private Button buttonExportDatabase;
    private Button buttonImportDatabase;
    
    private CheckBox updateDatabaseCheckBox;

}
