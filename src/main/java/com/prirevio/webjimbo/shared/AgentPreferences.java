package com.prirevio.webjimbo.shared;

import com.prirevio.farsuite.serial.gwtshared.SharedSerializable;
import com.prirevio.lang.Keep;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;

/**
 * Collected preferences for our user's agent.
 */
@Keep
public class AgentPreferences implements SharedSerializable, IsSerializable {
	/**
	 * Values for autoFetch. While the field is unset, getAutoFetch returns AUTO_FETCH_ALL.
	 */
	public static final String AUTO_FETCH_NONE = "NONE";
	public static final String AUTO_FETCH_SOME = "SOME";
	public static final String AUTO_FETCH_ALL = "ALL";

	/**
	 * If this is set true, a PDF is created automatically. Default false.
	 */
	private boolean autoPdf = false;

	/**
	 * If this is set true, prompt for confirmation on discard. Default true.
	 */
	private boolean confirmDiscard = true;

	/**
	 * If true, prompts before saving an item that will cause a loss in formatting. Default true.
	 */
	private boolean confirmFormatLoss = true;

	/**
	 * The name of the column for sorting the item list. Default <tt>name</tt>.
	 */
	private String sortColumn;

	/**
	 * True for ascending order by <tt>sortColumn</tt>. Default true.
	 */
	private boolean sortAscending = true;

	/**
	 * UI state. Can be All, Name, Comments, Contents, Label, Tag. Default All.
	 */
	private String searchWhere;

	/**
	 * True to show help. Default true.
	 */
	private boolean showHelp = true;

	/**
	 * Which help has been viewed.
	 */
	private ArrayList<Number> viewedHelp = new ArrayList<Number>();

	/**
	 * One of AUTO_FETCH_NONE, AUTO_FETCH_SOME or AUTO_FETCH_ALL. Default AUTO_FETCH_ALL.
	 */
	private String autoFetch;

	/**
	 * The name of the first modifier key on Mac OS. Default control.
	 */
	private String modifier1Mac;

	/**
	 * The second modifier key on Mac OS. Default none.
	 */
	private String modifier2Mac;

	/**
	 * The name of the first modifier key on other operating systems. Default alt.
	 */
	private String modifier1Other;

	/**
	 * The second modifier key on other operating systems. Default none.
	 */
	private String modifier2Other;

	/**
	 * If true, the date is shown in the iPhone layout item list. Default true.
	 */
	private boolean iphoneShowDate = true;

	public boolean isAutoPdf() {
		return autoPdf;
	}

	public void setAutoPdf(boolean autoPdf) {
		this.autoPdf = autoPdf;
	}

	public boolean isConfirmDiscard() {
		return confirmDiscard;
	}

	public void setConfirmDiscard(boolean confirmDiscard) {
		this.confirmDiscard = confirmDiscard;
	}

	public boolean isConfirmFormatLoss() {
		return confirmFormatLoss;
	}

	public void setConfirmFormatLoss(boolean confirmFormatLoss) {
		this.confirmFormatLoss = confirmFormatLoss;
	}

	public String getSortColumn() {
		// A null field reads as the default. Setting null therefore restores the default, and
		// callers cannot tell it from an explicit "name".
		return sortColumn == null ? "name" : sortColumn;
	}

	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}

	public boolean isSortAscending() {
		return sortAscending;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	public String getSearchWhere() {
		return searchWhere == null ? YojimboService.SEARCH_ALL : searchWhere;
	}

	public void setSearchWhere(String searchWhere) {
		this.searchWhere = searchWhere;
	}

	public boolean isShowHelp() {
		return showHelp;
	}

	public void setShowHelp(boolean showHelp) {
		this.showHelp = showHelp;
	}

	/**
	 * Never returns null. A null list, e.g. after setViewedHelp(null), is replaced by an empty
	 * one.
	 */
	public ArrayList<Number> getViewedHelp() {
		if (viewedHelp == null) {
			synchronized (this) {
				if (viewedHelp == null) {
					viewedHelp = new ArrayList<Number>();
				}
			}
		}
		return viewedHelp;
	}

	public void setViewedHelp(ArrayList<Number> viewedHelp) {
		this.viewedHelp = viewedHelp;
	}

	public String getAutoFetch() {
		return autoFetch == null ? AUTO_FETCH_ALL : autoFetch;
	}

	public void setAutoFetch(String autoFetch) {
		this.autoFetch = autoFetch;
	}

	/**
	 * Defaults to "control" when unset. The second modifier below has no such default.
	 */
	public String getModifier1Mac() {
		return modifier1Mac == null ? "control" : modifier1Mac;
	}

	public void setModifier1Mac(String modifier1Mac) {
		this.modifier1Mac = modifier1Mac;
	}

	/**
	 * Returned as stored. Null stands for no second key.
	 */
	public String getModifier2Mac() {
		return modifier2Mac;
	}

	public void setModifier2Mac(String modifier2Mac) {
		this.modifier2Mac = modifier2Mac;
	}

	/**
	 * Defaults to "alt" when unset.
	 */
	public String getModifier1Other() {
		return modifier1Other == null ? "alt" : modifier1Other;
	}

	public void setModifier1Other(String modifier1Other) {
		this.modifier1Other = modifier1Other;
	}

	public String getModifier2Other() {
		return modifier2Other;
	}

	public void setModifier2Other(String modifier2Other) {
		this.modifier2Other = modifier2Other;
	}

	public boolean isIphoneShowDate() {
		return iphoneShowDate;
	}

	public void setIphoneShowDate(boolean iphoneShowDate) {
		this.iphoneShowDate = iphoneShowDate;
	}

	/**
	 * Has no default, so the getter returns null until it is set.
	 */
	private String routerDetails;

	public String getRouterDetails() {
		return routerDetails;
	}

	public void setRouterDetails(String routerDetails) {
		this.routerDetails = routerDetails;
	}

}
