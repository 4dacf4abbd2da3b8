/*
 * Blocking client for an HTTP sync service rooted at a base URI from shared preferences. Each
 * method appends a handler path and query parameters (every one adds the fixed patch parameter)
 * and runs the request synchronously on the client from HttpClientFactory. Any status other than
 * 200 becomes ServiceException.fromResponse, and an IOException becomes a wrapping
 * ServiceException. On success a method either parses the JSON body with Gson, streams the body
 * into a caller-supplied file, or ignores it. The body is always closed in finally, and execute()
 * blocks, so calls belong off the main thread.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.google.gson.Gson;
import com.teldaren.android.R;
import com.teldaren.forms.model.Clock;
import com.teldaren.forms.model.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public final class SyncServiceClient {
	/**
	 * Read once in the constructor, so a later change to the sync_service_uri preference only
	 * reaches instances created afterwards.
	 */
	private Uri baseUri;
	private MediaType formContentType = MediaType.parse("application/x-www-form-urlencoded");
	private MediaType binaryContentType = MediaType.parse("application/octet-stream");
	
	public SyncServiceClient(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The string resource is the fallback when the preference has never been set.
		baseUri = Uri.parse(pref.getString("sync_service_uri", context.getString(R.string.libf2butilities_dataservice_defaultUri)));
	}
	
	/**
	 * Posts an empty body and parses the JSON reply into UniqueIdResponse; Gson returns null
	 * instead of throwing when the body is empty.
	 */
	public UniqueIdResponse fetchNextUniqueId(UUID deviceKey, String queue) throws ServiceException {
		Uri uri = baseUri.buildUpon()
				.appendPath("nextuniqueid.ashx")
				.appendQueryParameter("queue", queue)
				.appendQueryParameter("deviceKey", deviceKey.toString())
				.appendQueryParameter("patch", Integer.toString(6508))
				.build();
		Response response = null;
		
		try {
			// The body has zero bytes and no content type; queue and deviceKey travel only in the
			// query string.
			Request request = new Request.Builder()
					.url(uri.toString())
					.post(RequestBody.create(null, new byte[] {}))
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			// Only exactly 200 counts as success, so any other status, 2xx included, raises
			// ServiceException with the server's error code header.
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
			
			// string() buffers the whole reply in memory, which is only suitable for small JSON
			// payloads like this one.
			String s = response.body().string();
			Gson gson = new Gson();
			
			return gson.fromJson(s, UniqueIdResponse.class);
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			// Runs on success and on the thrown ServiceException alike; fromResponse reads only
			// status and headers, so closing the body afterwards loses nothing.
			if (response != null)
				response.body().close();
		}
	}

	/**
	 * Posts the file as raw bytes, tagged with the draft and the version it was edited from, and
	 * returns the draft id and version from the reply.
	 */
	public DraftVersion uploadDraftUpdate(UUID deviceKey, int draftId, int baseVersion, File file) throws ServiceException {
		Uri uri = baseUri.buildUpon()
				.appendPath("saveDraftUpdate.ashx")
				.appendQueryParameter("draftId", Integer.toString(draftId))
				.appendQueryParameter("baseVersion", Integer.toString(baseVersion))
				.appendQueryParameter("deviceKey", deviceKey.toString())
				.appendQueryParameter("patch", Integer.toString(6508))
				.build();
		Response response = null;
		
		try {
			Request request = new Request.Builder()
					.url(uri.toString())
					.post(RequestBody.create(binaryContentType, file))
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
			
			String s = response.body().string();
			Gson gson = new Gson();
			
			return gson.fromJson(s, DraftVersion.class);
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			if (response != null)
				response.body().close();
		}
	}
	
	/**
	 * Posts a new draft's file with its metadata as query parameters. userKey,
	 * formTemplateResourceKey, formTemplateId, title, createTime and lastSaveTime are required,
	 * because toString or formatting on a null one throws NullPointerException.
	 */
	public DraftVersion uploadNewDraft(UUID deviceKey, Draft draft, File file) throws ServiceException {
		Uri.Builder builder = baseUri.buildUpon()
				.appendPath("saveNewDraft.ashx")
				.appendQueryParameter("UserKey", draft.userKey.toString())
				.appendQueryParameter("FormTemplateResourceKey", draft.formTemplateResourceKey.toString())
				.appendQueryParameter("FormTemplateID", draft.formTemplateId.toString())
				.appendQueryParameter("Title", draft.title.toString())
				.appendQueryParameter("CreateTime", Clock.formatTimestamp(draft.createTime))
				.appendQueryParameter("LastSaveTime", Clock.formatTimestamp(draft.lastSaveTime));

		// Each optional key is left out of the query entirely when null rather than sent empty.
		if (draft.preFillResourceKey != null)
			builder.appendQueryParameter("PreFillResourceKey", draft.preFillResourceKey.toString());
		if (draft.smartFillResourceKey != null)
			builder.appendQueryParameter("SmartFillResourceKey", draft.smartFillResourceKey.toString());
		if (draft.projectKey != null)
			builder.appendQueryParameter("ProjectKey", draft.projectKey.toString());
		
		// deviceKey and patch are appended after the optional keys, and the query string keeps the
		// order of the append calls.
		Uri uri = builder
				.appendQueryParameter("deviceKey", deviceKey.toString())
				.appendQueryParameter("patch", Integer.toString(6508))
				.build();
		Response response = null;
		
		try {
			Request request = new Request.Builder()
					.url(uri.toString())
					.post(RequestBody.create(binaryContentType, file))
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
			
			String s = response.body().string();
			Gson gson = new Gson();
			
			return gson.fromJson(s, DraftVersion.class);
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			if (response != null)
				response.body().close();
		}
	}
	
	/**
	 * Downloads a given draft version with GET and writes it over the target file.
	 */
	public void downloadDraft(int draftId, int version, UUID deviceKey, File file) throws ServiceException, IOException {
		Uri uri = baseUri.buildUpon()
				.appendPath("getdraft.ashx")
				.appendQueryParameter("draftId", Integer.toString(draftId))
				.appendQueryParameter("version", Integer.toString(version))
				.appendQueryParameter("deviceKey", deviceKey.toString())
				.appendQueryParameter("patch", Integer.toString(6508))
				.build();

		Response response = null;
		FileOutputStream outputStream = null;
		try {
			Request request = new Request.Builder()
					.url(uri.toString())
					.get()
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
			
			InputStream inputStream = response.body().byteStream();
			outputStream = new FileOutputStream(file);
			StreamUtil.copy(inputStream, outputStream);
			outputStream.flush();
			// Flush pushes buffered bytes to the OS and sync forces them to storage, so the file
			// is complete on disk before the method returns.
			outputStream.getFD().sync();
			outputStream.close();
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			// Closes the file when copy or sync threw; on success it is a repeat close, which
			// FileOutputStream ignores. An IOException here is not wrapped, which is why the
			// method also declares IOException.
			if (outputStream != null)
				outputStream.close();
			if (response != null)
				response.body().close();
		}
	}
	
	/**
	 * Uses GET, and success means only a 200 status; the reply body is not read.
	 */
	public void deleteDraft(int draftId, UUID deviceKey) throws ServiceException {
		Uri uri = baseUri.buildUpon()
				.appendPath("deletedraft.ashx")
				.appendQueryParameter("draftId", Integer.toString(draftId))
				.appendQueryParameter("deviceKey", deviceKey.toString())
				.appendQueryParameter("patch", Integer.toString(6508))
				.build();

		Response response = null;
		try {
			Request request = new Request.Builder()
					.url(uri.toString())
					.get()
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			if (response != null)
				response.body().close();
		}
	}
	
	/**
	 * Sends no deviceKey, only the activation id. It posts an empty form body and saves the reply
	 * into the file without the sync step that the draft downloads use.
	 */
	public void activate(String activationId, File file) throws ServiceException, IOException {
		Uri uri = baseUri.buildUpon()
				.appendPath("activate.ashx")
				.appendQueryParameter("activationID", activationId)
				.appendQueryParameter("patch", Integer.toString(6508))
				.build();

		Response response = null;
		FileOutputStream outputStream = null;
		
		try {
			Request request = new Request.Builder()
					.url(uri.toString())
					.post(RequestBody.create(formContentType, ""))
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
			InputStream inputStream = response.body().byteStream();
			outputStream = new FileOutputStream(file);
			StreamUtil.copy(inputStream, outputStream);
			outputStream.close();
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (response != null)
				response.body().close();
		}
	}

	/**
	 * Uploads the file as raw bytes under the given filename; only the status code of the reply is
	 * checked.
	 */
	public void sendGpsFile(String filename, UUID deviceKey, File sourceFile) throws ServiceException {
		Uri uri = baseUri.buildUpon()
				.appendPath("sendgps.ashx")
				.appendQueryParameter("deviceKey", deviceKey.toString())
				.appendQueryParameter("patch", Integer.toString(6508))
				.appendQueryParameter("filename", filename)
				.build();
		Response response = null;
		
		try {
			Request request = new Request.Builder()
					.url(uri.toString())
					.post(RequestBody.create(binaryContentType, sourceFile))
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			if (response != null)
				response.body().close();
		}
	}

	/**
	 * Same upload as sendGpsFile, with the resourceKey added to the query.
	 */
	public void sendRfiFile(String filename, UUID resourceKey, UUID deviceKey, File sourceFile) throws ServiceException {
		Uri uri = baseUri.buildUpon()
				.appendPath("sendRfi.ashx")
				.appendQueryParameter("deviceKey", deviceKey.toString())
				.appendQueryParameter("resourceKey", resourceKey.toString())
				.appendQueryParameter("patch", Integer.toString(6508))
				.appendQueryParameter("filename", filename)
				.build();
		Response response = null;
		
		try {
			Request request = new Request.Builder()
					.url(uri.toString())
					.post(RequestBody.create(binaryContentType, sourceFile))
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			if (response != null)
				response.body().close();
		}
	}
	
	/**
	 * Posts an empty form with the login in a header and saves the reply body into the file.
	 */
	public void changeUser(UUID deviceKey, int companyId, String username, String password, int lsf, File file) throws ServiceException, IOException {
		Uri uri = baseUri.buildUpon()
				.appendPath("changeuser.ashx")
				.appendQueryParameter("deviceKey", deviceKey.toString())
				.appendQueryParameter("lsf", Integer.toString(lsf))
				.appendQueryParameter("patch", Integer.toString(6508))
				.build();

		Response response = null;
		FileOutputStream outputStream = null;
		
		try {
			// The header joins the values into one string, for example companyId 12, username u
			// and password p give CompanyID=12;Username=u;Password=p.
			Request request = new Request.Builder()
					.url(uri.toString())
					.header("X-F2B-Login", String.format("CompanyID=%d;Username=%s;Password=%s", companyId, username, password))
					.post(RequestBody.create(formContentType, ""))
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
			InputStream inputStream = response.body().byteStream();
			outputStream = new FileOutputStream(file);
			StreamUtil.copy(inputStream, outputStream);
			outputStream.close();
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (response != null)
				response.body().close();
		}
	}

	/**
	 * Works like changeUser, with the replacement password sent in its own X-F2B-NewPassword
	 * header next to the current login.
	 */
	public void changePassword(UUID deviceKey, int companyId, String username, String password, String newPassword, int lsf, File file) throws ServiceException, IOException {
		Uri uri = baseUri.buildUpon()
				.appendPath("changepassword.ashx")
				.appendQueryParameter("deviceKey", deviceKey.toString())
				.appendQueryParameter("lsf", Integer.toString(lsf))
				.appendQueryParameter("patch", Integer.toString(6508))
				.build();

		Response response = null;
		FileOutputStream outputStream = null;
		
		try {
			Request request = new Request.Builder()
					.url(uri.toString())
					.header("X-F2B-Login", String.format("CompanyID=%d;Username=%s;Password=%s", companyId, username, password))
					.header("X-F2B-NewPassword", newPassword)
					.post(RequestBody.create(formContentType, ""))
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
			InputStream inputStream = response.body().byteStream();
			outputStream = new FileOutputStream(file);
			StreamUtil.copy(inputStream, outputStream);
			outputStream.close();
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (response != null)
				response.body().close();
		}
	}

	/**
	 * Downloads into the file; loggedOut true adds loggedOut=true to the query, and false leaves
	 * the parameter out rather than sending false.
	 */
	public void downloadUpdate(UUID deviceKey, int lsf, boolean loggedOut, File file) throws ServiceException, IOException {
		Uri.Builder bldr = baseUri.buildUpon()
				.appendPath("update.ashx")
				.appendQueryParameter("deviceKey", deviceKey.toString())
				.appendQueryParameter("lsf", Integer.toString(lsf))
				.appendQueryParameter("patch", Integer.toString(6508));
		if (loggedOut)
			bldr.appendQueryParameter("loggedOut", "true");
		Uri uri = bldr.build();

		Response response = null;
		FileOutputStream outputStream = null;
		
		try {
			Request request = new Request.Builder()
					.url(uri.toString())
					.get()
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
			InputStream inputStream = response.body().byteStream();
			outputStream = new FileOutputStream(file);
			StreamUtil.copy(inputStream, outputStream);
			outputStream.close();
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (response != null)
				response.body().close();
		}
	}

	/**
	 * Downloads a resource into the file while reporting progress to the listener.
	 */
	public void downloadResource(UUID resourceKey, UUID deviceKey, File file, ProgressListener2 listener) throws ServiceException, IOException {
		Uri uri = baseUri.buildUpon()
				.appendPath("resource.ashx")
				.appendQueryParameter("resourceKey", resourceKey.toString())
				.appendQueryParameter("deviceKey", deviceKey.toString())
				.appendQueryParameter("patch", Integer.toString(6508))
				.build();

		Response response = null;
		FileOutputStream outputStream = null;
		
		try {
			Request request = new Request.Builder()
					.url(uri.toString())
					.get()
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
			
			// The total comes from contentLength, which OkHttp gives as -1 when the server sends
			// no length, so the listener can see -1 as the total.
			DownloadProgressReporter progressReporter = new DownloadProgressReporter(listener, response.body().contentLength());
			InputStream inputStream = response.body().byteStream();
			outputStream = new FileOutputStream(file);
			StreamUtil.copy(inputStream, outputStream, 4000, progressReporter);
			outputStream.flush();
			// Synced like downloadDraft so the whole resource is on disk before the method
			// returns.
			outputStream.getFD().sync();
			outputStream.close();
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (response != null)
				response.body().close();
		}
		
	}
	
	/**
	 * Fetches an update to a draft relative to baseVersion and saves it to the file with the same
	 * flush and sync as downloadDraft.
	 */
	public void downloadDraftUpdate(int draftId, int baseVersion, UUID deviceKey, File file) throws ServiceException, IOException {
		// updateVersion is sent as a present but empty parameter, which appears in the query as
		// updateVersion= with no value.
		Uri uri = baseUri.buildUpon()
				.appendPath("getdraftupdate.ashx")
				.appendQueryParameter("draftId", Integer.toString(draftId))
				.appendQueryParameter("baseVersion", Integer.toString(baseVersion))
				.appendQueryParameter("updateVersion", "")
				.appendQueryParameter("deviceKey", deviceKey.toString())
				.appendQueryParameter("patch", Integer.toString(6508))
				.build();

		Response response = null;
		FileOutputStream outputStream = null;
		
		try {
			Request request = new Request.Builder()
					.url(uri.toString())
					.get()
					.build();
			response = HttpClientFactory.getClient().newCall(request).execute();
			if (response.code() != 200)
				throw ServiceException.fromResponse(response);
			InputStream inputStream = response.body().byteStream();
			outputStream = new FileOutputStream(file);
			StreamUtil.copy(inputStream, outputStream);
			outputStream.flush();
			outputStream.getFD().sync();
			outputStream.close();
		} catch (IOException e) {
			throw new ServiceException(e);
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (response != null)
				response.body().close();
		}
	}
	
}
