/*
 * Adapts the FIX gateway to one venue's order flow. Outbound orders get an order type and strategy
 * tag, and a parties block is added to new, replace and cancel requests. ATDL values for price,
 * time in force and end time are read into the Order before sending. Start and end times are moved
 * onto dates taken from tags 916 and 917 in the New York zone. Cancel rejects are reduced to one
 * text built from the reason code and the free text.
 */
package com.mibevo.core.applications.gateways.fix.ubs;

import com.mibevo.core.applications.gateways.Order;
import com.mibevo.core.applications.gateways.atdl.ATDLParameters;
import com.mibevo.core.applications.gateways.fix.FixGateway;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.FixMsgParser;
import com.mibevo.core.fix.values.FixCxlRejReason;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.logging.SupportProductType;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.FXAPrice;

/**
 * Fix Gateway for UBS
 */
public class UBSFixGateway extends FixGateway
{
	private static final short LIMIT_STRATEGY = 31001;
	private static final short STOP_LOSS_STRATEGY = 30001;
	
	public UBSFixGateway(final Multiplexor mux, final CommandTree cmds, final String name)
	{
		super(mux, cmds, name, SupportProductType.RestedOrders);
		// Tells the base gateway that a parties group is used, matching the group that
		// addNumPartiesGroup writes.
		this.isPartyGroup = true;
	}


	@Override
	protected void translateCoreOrdType(final short fixtag, final Order order, final FixMsgBuilder fb)
	{
		// Core algo orders get neither tag 40 nor tag 847 here.
		if (order.isCoreAlgoOrder())
		{
			return;
		}
		// When both price and stop price are set, the limit branch wins. When neither is set,
		// nothing is written.
		if (order.price != null)
		{
			fb.putByte((short) 40, (byte) '2');
			fb.putShort((short)847, LIMIT_STRATEGY);
		}
		else if (order.stopPrice != null)
		{
			fb.putByte((short) 40, (byte) '3');
			fb.putShort((short)847, STOP_LOSS_STRATEGY);
		}
	}


	@Override
	protected void initializeOrderFromATDLTags(final Order order, final ATDLParameters atdlTags, final boolean isModification) throws Exception
	{
		String tif = atdlTags.getValue((short) 59);
		if (tif != null)
		{
			order.tif = (byte) tif.charAt(0);
		}
		String price = atdlTags.getValue((short) 44);
		if (price != null)
		{
			order.price = new FXAPrice(price);
		}
		else
		{
			// Clearing the price stops a price from an earlier version of the order from surviving
			// a modification that omits tag 44.
			order.price = null;
		}
		String endTime = atdlTags.getValue((short) 126);
		if (endTime != null)
		{
			long time = atdlTS.parse(endTime);
			String endDate = atdlTags.getValue((short) 917);
			if (endDate != null)
			{
				time = changeDateFromTime(atdlTS.parseDate(endDate), time, nyTimeZone);
			}
			// A missing end time gives -1, the no-expiry marker.
			order.expireTime = time;
		}
		else
			order.expireTime = -1;
	}


	@Override
	protected void processATDLTags(final boolean isModification, final Order order, final FixMsgBuilder fb) throws Exception
	{
		if (order.atdlTags == null)
			return;

		// The base pass runs first; the start time is then written on its own.
		super.processATDLTags(isModification, order, fb);
		String startTime = order.atdlTags.getValue((short) 168);
		if (startTime != null)
		{
			long time = atdlTS.parse(startTime);
			String startDate = order.atdlTags.getValue((short) 916);
			if (startDate != null)
			{
				time = changeDateFromTime(atdlTS.parseDate(startDate), time, nyTimeZone);
			}
			long now = System.currentTimeMillis();
			// A start time that is now or already past is dropped, so the order starts at once.
			if (time > now)
				fb.putTime((short) 168, time);
		}
	}


	@Override
	protected boolean addATDLField(final boolean isModification, final short atdlFixTag, final String atdlFixValue)
	{
		// These tags are kept out of the plain ATDL pass-through. Tags 44, 59 and 126 are copied
		// into the order, and 168 and 916 are rebuilt in processATDLTags; 917 is folded into the
		// end time.
		switch (atdlFixTag)
		{
			case 44:
			case 59:
				return false;
			case 126:
			case 917:
				return false;
			case 168:
			case 916:
				return false;
			default:
				return true;
		}
	}


	@Override
	protected void makeNewOrderSingle(final Order order, final MessageParser parser, final FixMsgBuilder fb)
	{
		addNumPartiesGroup(order, parser, fb);
		super.makeNewOrderSingle(order, parser, fb);
	}


	@Override
	protected void makeReplaceRequest(final Order order, final MessageParser parser, final FixMsgBuilder fb)
	{
		addNumPartiesGroup(order, parser, fb);
		super.makeReplaceRequest(order, parser, fb);
	}


	@Override
	protected void makeCancelRequest(final Order order, final MessageParser parser, final FixMsgBuilder fb)
	{
		addNumPartiesGroup(order, parser, fb);
		super.makeCancelRequest(order, parser, fb);
	}


	@Override
	protected void processCancelRejectReason(final FixMsgParser fmp, final MessageBuilder mb) throws Exception
	{
		int rejectCode = -1;
		String rejectText = null;
		while (fmp.hasNext())
		{
			short tag = fmp.tag();
			switch (tag)
			{
				case 58:
					rejectText = fmp.valueAsString();
					break;
				case 102:
					rejectCode = fmp.valueAsInt();
					break;
				default:
					fmp.skipValue();
					break;
			}
		}
		// The shared builder is reused, so it must be emptied before each reject.
		this.sb.setLength(0);

		if (rejectCode != -1)
		{
			FixCxlRejReason reason = FixCxlRejReason.get(rejectCode);
			if (reason == null)
			{
				Logger.event(getName(), "Unsupported FIX Cancel Reject code", rejectCode);
			}
			else
			{
				sb.append(reason.getText()).append(" ");
			}
		}
		if (rejectText != null && rejectText.trim().isEmpty() == false)
		{
			sb.append(rejectText.trim());
		}
		// For example, a known code with text " late " gives the reason text, a space and "late".
		// With neither code nor text, an empty string is sent.
		mb.put((short) 102, sb.toString().trim());
	}


	private void addNumPartiesGroup(final Order order, final MessageParser parser, final FixMsgBuilder fb)
	{
		enrichFixWithTagsForPartyGroup(order, fb, 2);

		// A provider customer mnemonic, when present, replaces custName as the originating firm.
		String originatingFirm = order.custName;
		if (order.provCustMnemonic != null)
		{
			originatingFirm = order.provCustMnemonic;
		}
		fb.putString((short) 448, originatingFirm);
		fb.putByte((short) 447, (byte) 'D');
		// Party role 13 is the standard FIX role for the order origination firm.
		fb.putShort((short) 452, (short) 13);

		// add a group for the trader
		fb.putString((short) 448, order.userMnemonic);
		fb.putByte((short) 447, (byte) 'D');
		// Role 11 marks the entry as the order origination trader.
		fb.putShort((short) 452, (short) 11);
	}
}
