/*
 * Lets a share act as a session Principal. Equality and hash follow shareId, so shares with equal
 * ids match in an AccountSet, and a share without an id equals nothing, not even itself.
 */
package com.prirevio.farsuite.model;

import com.prirevio.farsuite.login.principal.Principal;

public class BaseShare extends AbstractBaseShare implements Principal {

	@Override
	public boolean equals(Object other) {
		return getShareId() != null && other instanceof BaseShare && getShareId().equals(((BaseShare)other).getShareId());
		}

	@Override
	public int hashCode() {
		if (getShareId() == null) return super.hashCode();
		return getShareId().hashCode();
		}

	@Override
	public String toString() {
		return "Share " + getShareId();
		}

	}
