/*
 * Exposes form-host actions and user and project details to form scripts. Every call goes through
 * the ScriptHost. Actions are forwarded to its current FormHost view, and values read from the
 * view's context or the database are wrapped with wrapValue before being returned. The project
 * lookups load the draft by this form's draft id and then that draft's project.
 */
package com.teldaren.app.common;

import android.content.Context;

import com.teldaren.forms.model.FormException;
import com.teldaren.forms.model.FormHost;
import com.teldaren.forms.model.ScriptHost;

public final class FormScriptBridge {

	public FormScriptBridge(
			ScriptHost formController, 
			FormDraft document, 
			Context context) {
		super();
		this.formController = formController;
		this.document = document;
		this.context = context;
	}

	private ScriptHost formController;
	
	private FormDraft document;
	
	private Context context;
	
	public Object sentFormSearchResults;
	
		
	public final void send() throws FormException {
		// send is the one method here that checks for a missing view and throws FormException. The
		// other methods call getView() directly.
		if (this.formController.getView() == null) {
			throw new FormException("The form app controller has not been set.");
		}
		this.formController.getView().sendForm();
	}


	public final void claimWorkflow(int index, String groupId) {
		FormHost formHost = this.formController.getView();
		formHost.claimWorkflow(index, groupId);
	}
	
	public final void showChildDocument(Object draftId) {
	}
	
	/**
	 * Same as the two-argument form with no callback.
	 */
	public final void showSentForm(Object draftId) {
		this.showSentForm(draftId, null);
	}
	
	public final void showSentForm(Object draftId, String callback) {
		// The script value is turned into a string id through the host before it reaches the view.
		String id = this.formController.toStringValue(draftId);			
		FormHost formHost = this.formController.getView();
		formHost.showSentForm(id, callback);
	}

	public final FormHandle openChildDocument() {
		return null;
	}
	
	public final Object getUserFirstName() {
		// Each user getter reads one field of the view's context and wraps it for the script.
		return this.formController.wrapValue(this.formController.getView().getContext().firstName);
	}

	public final Object getUserLastName() {
		return this.formController.wrapValue(this.formController.getView().getContext().lastName);
	}
	
	public final Object getUsername() {
		return this.formController.wrapValue(this.formController.getView().getContext().userName);
	}
	
	public final Object getUserEmail() {
		return this.formController.wrapValue(this.formController.getView().getContext().email);
	}
	
	public final Object getUserPhoneNumber() {
		return this.formController.wrapValue(this.formController.getView().getContext().phone);
	}
	
	public final Object getProjectId() {
		Project curProject = findCurrentProject();
		// When the draft has no project key or no project is found, an empty string is wrapped
		// instead of a key.
		String resultValue = curProject != null ? curProject.projectKey.toString() : "";
		return this.formController.wrapValue(resultValue);
	}
		
	public final Object getProjectName() {
		Project curProject = findCurrentProject();
		// Falls back to an empty string in the same cases as getProjectId.
		String resultValue = curProject != null ? curProject.name : "";
		return this.formController.wrapValue(resultValue);
	}
	
	private Project findCurrentProject() {
		DataAccess dataAccess = DataAccess.getInstance(this.context);
		// The draft returned here is dereferenced directly, so it must exist for this form's draft
		// id.
		Draft draft = dataAccess.getDraft(this.document.getDraftId());		
		if (draft.projectKey != null) {
			return dataAccess.getProject(draft.projectKey);
		} else {
			return null;
		}
	}
}
