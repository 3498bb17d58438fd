package com.prirevio.webjimbo.shared;

import com.prirevio.lang.Keep;
import com.prirevio.webframework.shared.NeedAuthenticationException;
import com.prirevio.webjimbo.model.Collection;
import com.prirevio.webjimbo.model.DatabaseItem;
import com.prirevio.webjimbo.model.FolderCollection;
import com.prirevio.webjimbo.model.Label;
import com.prirevio.webjimbo.model.SearchResult;
import com.google.gwt.user.client.rpc.RemoteService;

import java.util.List;

/**
 * Provides the service interface that our client-side application will use to get data from the remote service. We
 * don't have to do any work here to implement this interface; GWT will handle that for us automatically during compile
 * time.
 * <p>
 * To implement an actual service we'll have to implement a servlet that extends from the {link RemoteServiceServlet}.
 */
@Keep
public interface YojimboService extends RemoteService {

	/**
	 * Values for the by argument of search, and for AgentPreferences.searchWhere, whose getter
	 * returns SEARCH_ALL when unset.
	 */
	final String SEARCH_ALL = "All";
	final String SEARCH_NAME = "Name";
	final String SEARCH_COMMENTS = "Comments";
	final String SEARCH_CONTENTS = "Contents";
	final String SEARCH_LABEL = "Label";
	final String SEARCH_TAG = "Tag";

	/**
	 * Returns information needed before the GUI is instantiated.
	 */
	InitialData getInitialData() throws NeedAuthenticationException;

	/**
	 * startingRow and maxRows select one page of results. sortBy and sortAscending mirror the sort
	 * preferences.
	 */
	SearchResult search(String filter, Collection collection, String by, String sortBy, boolean sortAscending, int startingRow,
			int maxRows) throws NeedAuthenticationException;

	/**
	 * The password and outputDir are passed through to the server along with the item ID.
	 */
	DatabaseItem getItem(String id, String outputDir, String password) throws WebjimboException, NeedAuthenticationException;

	DatabaseItem create(DatabaseItem item) throws WebjimboException, NeedAuthenticationException;

	/**
	 * When exportPdf is true, the update is also asked to export a PDF.
	 */
	DatabaseItem update(DatabaseItem item, boolean exportPdf) throws WebjimboException, NeedAuthenticationException;

	void flagAndLabel(DatabaseItem item) throws NeedAuthenticationException;

	void trash(DatabaseItem item) throws NeedAuthenticationException;

	void untrash(DatabaseItem item) throws NeedAuthenticationException;

	void emptyTrash() throws NeedAuthenticationException;

	List<Collection> getCollections() throws NeedAuthenticationException;

	void addToCollection(DatabaseItem item, FolderCollection folder) throws NeedAuthenticationException;

	void removeFromCollection(DatabaseItem item, FolderCollection folder) throws NeedAuthenticationException;

	void addCollection(String title) throws NeedAuthenticationException;

	void addTagCollection(String title, List<String> labelIds) throws NeedAuthenticationException;

	void renameCollection(Collection folder) throws NeedAuthenticationException;

	void deleteCollection(Collection folder) throws NeedAuthenticationException;

	List<Label> getLabels() throws NeedAuthenticationException;

	/**
	 * Takes a model and returns the loaded preferences, so callers should use the returned object.
	 */
	AgentPreferences loadPreferences(AgentPreferences model) throws NeedAuthenticationException;

	void savePreferences(AgentPreferences model) throws NeedAuthenticationException;

	void sendLogMessage(String message) throws NeedAuthenticationException;

	/**
	 * Throws KeychainLockedException when the password does not unlock the keychain.
	 */
	void unlockKeychain(String password) throws KeychainLockedException, NeedAuthenticationException;

}
