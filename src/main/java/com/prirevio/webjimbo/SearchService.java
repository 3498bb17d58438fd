package com.prirevio.webjimbo;

import com.prirevio.cocoa.SBObject;
import com.prirevio.webjimbo.model.Collection;
import com.prirevio.webjimbo.model.DatabaseItem;
import com.prirevio.webjimbo.model.NoteItem;
import com.prirevio.webjimbo.model.SearchResult;
import com.prirevio.webjimbo.shared.YojimboService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.stereotype.Component;

/**
 * Searches the items of the item database.
 */
@Component
public class SearchService {

	@Inject
	DatabaseGateway gateway;

	/**
	 * @param text the text to find, ignoring case; null or empty finds every item
	 * @param collection only its items are searched; null searches all
	 * @param sortField the item property to sort by; null sorts by name
	 * @param searchField one of the YojimboService.SEARCH_ values; null searches everywhere
	 * @param page the number of the page to return, from 0
	 * @param pageSize the number of items on a page
	 * @return the items of the page and the number of items found
	 */
	public SearchResult search(String text, Collection collection, String sortField, String searchField,
			boolean ascending, int page, int pageSize) throws Exception {
		List<DatabaseItem> found = new ArrayList<DatabaseItem>();
		for (SBObject reference : gateway.getApplication().databaseItems()) {
			DatabaseItem item = (DatabaseItem) reference.get();
			if ((collection == null || collection.getItemIds().contains(item.getId()))
					&& matches(item, text, searchField == null ? YojimboService.SEARCH_ALL : searchField)) {
				found.add(item);
			}
		}
		final String column = sortField == null ? "name" : sortField;
		Comparator<DatabaseItem> order = Comparator.comparing(item -> property(item, column),
				Comparator.nullsFirst(Comparator.naturalOrder()));
		found.sort(ascending ? order : order.reversed());
		int from = Math.min(page * pageSize, found.size());
		SearchResult result = new SearchResult();
		result.setItems(new ArrayList<DatabaseItem>(found.subList(from, Math.min(from + pageSize, found.size()))));
		result.setTotalCount(found.size());
		return result;
	}

	private boolean matches(DatabaseItem item, String text, String where) {
		if (text == null || text.isEmpty()) {
			return true;
		}
		boolean all = where.equals(YojimboService.SEARCH_ALL);
		List<String> fields = new ArrayList<String>();
		if (all || where.equals(YojimboService.SEARCH_NAME)) {
			fields.add(item.getName());
		}
		if (all || where.equals(YojimboService.SEARCH_COMMENTS)) {
			fields.add(item.getComments());
		}
		if ((all || where.equals(YojimboService.SEARCH_CONTENTS)) && item instanceof NoteItem) {
			fields.add(((NoteItem) item).getContents());
		}
		if (all || where.equals(YojimboService.SEARCH_LABEL)) {
			fields.add(item.getLabel());
		}
		if (all || where.equals(YojimboService.SEARCH_TAG)) {
			fields.addAll(item.getTagNames());
		}
		for (String field : fields) {
			if (field != null && field.toLowerCase().contains(text.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the value of the item's property, lower case if it is text; null if the item's kind has no such property
	 */
	private static Comparable property(DatabaseItem item, String column) {
		Object value;
		try {
			value = PropertyUtils.getProperty(item, column);
		} catch (NoSuchMethodException ex) {
			return null;
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException(column, ex);
		}
		return value instanceof String ? ((String) value).toLowerCase() : (Comparable) value;
	}

}
