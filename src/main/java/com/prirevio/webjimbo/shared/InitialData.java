/*
 * Holds startup data as a plain bean: the collections and labels, both preference objects, the
 * remaining trial days and two URLs. Each getter returns exactly the reference its setter stored.
 */
package com.prirevio.webjimbo.shared;

import com.prirevio.farsuite.serial.gwtshared.SharedSerializable;
import com.prirevio.webjimbo.model.Collection;
import com.prirevio.webjimbo.model.Label;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * Bundles a set of initial data sent to the client during startup.
 */
public class InitialData implements SharedSerializable, IsSerializable {

	/**
	 * Left null until set, because no getter here substitutes a default.
	 */
	private List<Collection> collections;

	private List<Label> labels;

	private AgentPreferences agentPreferences;

	private ServerPreferences serverPreferences;

	/**
	 * Integer rather than int, so this can stay null when no value has been set.
	 */
	private Integer trialDaysRemaining;

	private String helpUrl;

	private String diagnosisUrl;

	public String getDiagnosisUrl() {
		return diagnosisUrl;
	}

	public void setDiagnosisUrl(String diagnosisUrl) {
		this.diagnosisUrl = diagnosisUrl;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	public Integer getTrialDaysRemaining() {
		return trialDaysRemaining;
	}

	public void setTrialDaysRemaining(Integer trialDaysRemaining) {
		this.trialDaysRemaining = trialDaysRemaining;
	}

	public List<Collection> getCollections() {
		return collections;
	}

	public void setCollections(List<Collection> collections) {
		this.collections = collections;
	}

	public List<Label> getLabels() {
		return labels;
	}

	public void setLabels(List<Label> labels) {
		this.labels = labels;
	}

	public AgentPreferences getAgentPreferences() {
		return agentPreferences;
	}

	public void setAgentPreferences(AgentPreferences agentPreferences) {
		this.agentPreferences = agentPreferences;
	}

	/**
	 * The server preferences are read and written through getConfiguration and setConfiguration,
	 * not accessors named after the field.
	 */
	public ServerPreferences getConfiguration() {
		return serverPreferences;
	}

	public void setConfiguration(ServerPreferences serverPreferences) {
		this.serverPreferences = serverPreferences;
	}

}
