package com.mibevo.core.oms2;

import java.util.Objects;

/**
 * The key of a cash trade record: its GTMS id and amend sequence (0 where trades are not amended
 * by sequence).
 */
public class CashTradePrimaryKey {

	private final String gtmsId;
	private final int amendSeq;

	public CashTradePrimaryKey(String gtmsId, int amendSeq) {
		this.gtmsId = gtmsId;
		this.amendSeq = amendSeq;
	}

	public String getGtmsId() {
		return gtmsId;
	}

	/** The GTMS id as a number, as the numeric trade id columns hold it. */
	public long getGtmsIdLong() {
		return Long.parseLong(gtmsId);
	}

	public int getAmendSeq() {
		return amendSeq;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CashTradePrimaryKey k && amendSeq == k.amendSeq && Objects.equals(gtmsId, k.gtmsId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(gtmsId, amendSeq);
	}

	@Override
	public String toString() {
		return gtmsId + "/" + amendSeq;
	}
}
