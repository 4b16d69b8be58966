package com.mibevo.core.options.messaging;

/**
 * The answer to an order sent in from outside: accepted (with the platform's id) or refused (with
 * the reason), for the client's order id and the id in the system it came from.
 */
public class GenericAckNack {

	private String clientOrderId;
	private String sourceOrderId;
	private String mibevoId;
	private boolean success;
	private String reason;
	private String sourceSystem;

	public static GenericAckNack createAck(String clientOrderId, String sourceOrderId, String mibevoId) {
		GenericAckNack ack = new GenericAckNack();
		ack.clientOrderId = clientOrderId;
		ack.sourceOrderId = sourceOrderId;
		ack.mibevoId = mibevoId;
		ack.success = true;
		return ack;
	}

	public static GenericAckNack createNack(String clientOrderId, String sourceOrderId, String reason) {
		GenericAckNack nack = new GenericAckNack();
		nack.clientOrderId = clientOrderId;
		nack.sourceOrderId = sourceOrderId;
		nack.reason = reason;
		return nack;
	}

	public String getClientOrderId() {
		return clientOrderId;
	}

	public String getSourceOrderId() {
		return sourceOrderId;
	}

	public String getMibevoId() {
		return mibevoId;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getReason() {
		return reason;
	}

	public String getSourceSystem() {
		return sourceSystem;
	}

	public void setSourceSystem(String sourceSystem) {
		this.sourceSystem = sourceSystem;
	}

	@Override
	public String toString() {
		return (success ? "ACK " : "NACK ") + clientOrderId + " source " + sourceOrderId + " (" + sourceSystem + ") "
				+ (success ? "mibevoId " + mibevoId : reason);
	}
}
