/*
 * Holds the identifiers of one persisted option order version. The five numeric ids are fixed at
 * construction, either copied from an OptionOrder or passed in, while the client order id,
 * off-core id and order book id can be set afterwards. Root id and version answer the
 * RootOrderIdAndVersion interface.
 */
package com.mibevo.core.applications.options.database.pojo;

import com.mibevo.core.options.OptionOrder;

/**
 * The ids of one version of a persisted option order.
 */
public class OptionOrderVersion implements RootOrderIdAndVersion {

	private final long rootOrderId;
	private final long persistentOrderId;
	private final long version;
	private final long mibevoId;
	private final long mibevoRequestId;
	private String clientOrderId;
	private String offCoreId;
	/**
	 * Zero until setOrderBookId is called, since neither constructor sets it.
	 */
	private long orderBookId;

	/**
	 * Copies the order's ids at this moment; later changes to the order do not reach this object.
	 */
	public OptionOrderVersion(OptionOrder order) {
		this(order.getRootOrderId(), order.getPersistentOrderId(), order.getVersion(), order.getMibevoId(),
				order.getMibevoRequestId());
		clientOrderId = order.getClientOrderId();
		offCoreId = order.getOffCoreId();
	}

	/**
	 * Leaves the client order id and off-core id null.
	 */
	public OptionOrderVersion(long rootOrderId, long persistentOrderId, long version, long mibevoId, long mibevoRequestId) {
		this.rootOrderId = rootOrderId;
		this.persistentOrderId = persistentOrderId;
		this.version = version;
		this.mibevoId = mibevoId;
		this.mibevoRequestId = mibevoRequestId;
	}

	@Override
	public long getRootOrderId() {
		return rootOrderId;
	}

	public long getPersistentOrderId() {
		return persistentOrderId;
	}

	@Override
	public long getVersion() {
		return version;
	}

	public long getMibevoId() {
		return mibevoId;
	}

	public long getMibevoRequestId() {
		return mibevoRequestId;
	}

	public String getClientOrderId() {
		return clientOrderId;
	}

	public void setClientOrderId(String clientOrderId) {
		this.clientOrderId = clientOrderId;
	}

	public String getOffCoreId() {
		return offCoreId;
	}

	public void setOffCoreId(String offCoreId) {
		this.offCoreId = offCoreId;
	}

	public long getOrderBookId() {
		return orderBookId;
	}

	public void setOrderBookId(long orderBookId) {
		this.orderBookId = orderBookId;
	}

	@Override
	public String toString() {
		// The order book id is not printed.
		return "root " + rootOrderId + " persistent " + persistentOrderId + " version " + version + " mibevoId "
				+ mibevoId + " request " + mibevoRequestId + " client order " + clientOrderId + " off core " + offCoreId;
	}
}
