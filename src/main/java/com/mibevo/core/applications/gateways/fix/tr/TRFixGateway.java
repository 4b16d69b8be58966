package com.mibevo.core.applications.gateways.fix.tr;

import com.mibevo.core.oms2.Execution;
import com.mibevo.core.applications.gateways.Order;
import com.mibevo.core.applications.gateways.atdl.ATDLParameters;
import com.mibevo.core.applications.gateways.atdl.TagValuePair;
import com.mibevo.core.applications.gateways.fix.FixGateway;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.FixMsgParser;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;

public class TRFixGateway extends FixGateway
{
	private static final String START_TIME = "StartTime";
	private static final String END_TIME = "EndTime";
	// flag controlling the use of tag 115
	private boolean sendOnBehalfCompId = false;
	
	public static final String DEFAULT_FIXING_STRATEGY = "1003";

	public TRFixGateway(final Multiplexor theMux, final CommandTree theCmds, final String theName)
	{
		super(theMux, theCmds, theName);
	}


	/*
	 * Maps the order to a FIX OrdType (tag 40); core algo orders are sent as 'E'
	 */
	@Override
	protected void translateCoreOrdType(final short fixtag, final Order order, final FixMsgBuilder fb)
	{
		byte ordType = '1';
		// Check order matters: an algo order gets 'E' even when prices are set, and the
		// stop-plus-price case must come before the single-price cases or it would fall into '3'.
		// With no prices the default '1' (Market) is sent.
		if (order.isCoreAlgoOrder())
		{
			ordType = 'E';
		}
		else if (order.stopPrice != null && order.price != null)
		{
			ordType = '4';
		}
		else if (order.stopPrice != null)
		{
			ordType = '3';
		}
		else if (order.price != null)
		{
			ordType = '2';
		}
		fb.putByte((short) 40, ordType);
	}


	/**
	 * Adds tag 115 (OnBehalfOfCompID) to the header when enabled.
	 */
	@Override
	protected void addFIXHeader(final Order order, final FixMsgBuilder fb)
	{
		super.addFIXHeader(order, fb);
		// Tag 115 is off by default and is sent only when switched on by command and the order has
		// a customer name.
		if (sendOnBehalfCompId && order.custName != null)
		{
			fb.putString((short) 115, order.custName);
		}
	}


	/**
	 * Takes the time in force (tag 59) from the ATDL parameters
	 * 
	 * @throws Exception
	 */
	@Override
	protected void initializeOrderFromATDLTags(final Order order, final ATDLParameters atdlTags, final boolean isModification) throws Exception
	{
		final String tif = atdlTags.getValue((short) 59);
		if (tif != null)
		{
			// Only the first character of the ATDL value is kept. An empty value would throw from
			// charAt.
			order.tif = (byte) tif.charAt(0);
		}
	}


	/**
	 * ATDL params are now more dynamic and we need to send them but we have no
	 * control over what is contained in ATDLParam object.
	 * Special handling is needed for StartTime and EndTime: the dates in
	 * tag 916 or 917 are stripped out and combined with the time based on
	 * which parameter they are under...
	 * 
	 * @param isModification
	 * @param order
	 * @param fb
	 * @throws Exception
	 */
	@Override
	protected void processATDLTags(final boolean isModification, final Order order, final FixMsgBuilder fb) throws Exception
	{
		if (order.atdlTags == null)
			return;
		
		ATDLParameters atdl = order.atdlTags;
		// The dates are read up front because the loop below never emits 916/917. They are only
		// used when merged into the matching StartTime/EndTime value.
		String startDate = atdl.getValue((short)916);
		String endDate = atdl.getValue((short)917);
		// Carries across iterations: each 960 is paired with the most recent 958, so a 958 must
		// come before its 960.
		String parameterName = null;
		String tagValue = null;
		
		if(order.isCoreAlgoOrder() && order.isFixingOrder()) {
			boolean isStrategyTagContained = false;
			// The default strategy is added only when the ATDL set has no 847 of its own, since
			// the loop below emits every 847 it holds.
			for (TagValuePair tvp : atdl) {
				if (tvp.getTag() == 847) {
					isStrategyTagContained = true;
					break;
				}
			}
			if (!isStrategyTagContained) {
				fb.putString((short)847, DEFAULT_FIXING_STRATEGY);
			}
		}
		
		for (final TagValuePair tvp : order.atdlTags)
		{
			tagValue = tvp.getValue();
			if (addATDLField(isModification, tvp.getTag(), tagValue) == true)
			{
				if (tvp.getTag() == 958)
				{
					// 958 tells you the parameter name, keep it for comparison and pass to
					// fb
					parameterName = tagValue;
				}
				// 960 holds the parameter value; start/end times get their date combined in
				else if (tvp.getTag() == 960)
				{
					if (START_TIME.equals(parameterName) && startDate != null) {
						tagValue = combineDateAndTimeFromATDL(startDate, tagValue);
					} else if (END_TIME.equals(parameterName) && endDate != null) {
						tagValue = combineDateAndTimeFromATDL(endDate, tagValue);
					}
				}
				// Every tag except 916/917 is written in ATDL order, including the 958 names and
				// the possibly rewritten 960 values.
				fb.putString(tvp.getTag(), tagValue);
			}
		}
	}


	/**
	 * Moves the ATDL time onto the given date (New York time zone)
	 */
	private String combineDateAndTimeFromATDL(final String date, final String timestamp) throws Exception {
		// Keeps the parsed time of day, moves it onto the given date in nyTimeZone, then formats
		// it back with the same atdlTS format.
		long time = atdlTS.parse(timestamp);
		time = changeDateFromTime(atdlTS.parseDate(date), time, nyTimeZone);
		return atdlTS.format(time);
	}


	/**
	 * Dates 916/917 are merged into the start/end times and not sent on their own
	 */
	@Override
	protected boolean addATDLField(final boolean isModification, final short atdlFixTag, final String atdlFixValue)
	{
		switch (atdlFixTag)
		{
			case 916:
			case 917:
				return false;
			default:
				return true;
		}
	}


	/**
	 * ER field tags
	 */
	@Override
	protected boolean processOptionalExecReportField(final short tag, final FixMsgParser fmp, final Execution exec) throws Exception
	{
		boolean processedField = true;
		switch (tag)
		{
			case 119:
				exec.setCumulativeContraQty(fmp.valueAsFXAPrice());
				break;
			case 155:
				exec.setAvgRate(fmp.valueAsFXAPrice());
				break;
			case 437: // cum contra amt
				exec.setContraTradeAmount(fmp.valueAsFXAPrice());
				break;
			default:
				// Tags not handled here go to the base class, whose result decides whether the
				// field counts as processed.
				processedField = super.processOptionalExecReportField(tag, fmp, exec);
		}
		return processedField;
	}


	/**
	 * Reads AvgSpotRate from tag 6.
	 */
	@Override
	protected void gatewayOveride(final FixMsgParser theFmp, final Execution theExe) throws Exception
	{
		// Rewinds to scan the whole message. Every other tag must be skipped to advance the
		// parser. If tag 6 repeats, the last one wins.
		theFmp.reset();
		while (theFmp.hasNext())
		{
			switch (theFmp.tag())
			{
				case 6:
					theExe.setAvgSpotRate(theFmp.valueAsFXAPrice());
					break;
				default:
					theFmp.skipValue();
			}
		}
	}


	/**
	 * FIXING Orders need a date; and 4 parameters
	 * 
	 * @param order
	 * @return warning or null if okay
	 */
	@Override
	protected String validateOrder(final Order order)
	{
		if (order.isFixingOrder())
		{
			if (order.atdlTags == null)
			{
				return "Missing Fixing Order Details";
			}
			short tag;
			String parameterName = null;
			int parameterCounter = 0;
			for (final TagValuePair tvp : order.atdlTags)
			{
				tag = tvp.getTag();
				if (tag == 958)
				{
					// Counts every 958, so duplicate parameter names count toward the four.
					parameterCounter++;
					parameterName = tvp.getValue();
				}
				else if (tag == 960 && "FixingDate".equals(parameterName))
				{
					// FXA formats a date to be yyyyMMdd
					if (tvp.getValue().length() != 8 || !tvp.getValue().matches("\\d{4}\\d{2}\\d{2}"))
					{
						return "Fixing Date not formatted as yyyyMMdd";
					}
				}
			}
			// fixing order needs 4 params
			if (parameterCounter < 4)
				return "Expect 4 parameters for Fixing Order";
		}
		// Non-fixing orders, and fixing orders that pass, still go through the base checks.
		return super.validateOrder(order);
	}


	@Override
	protected void makeNewOrderSingle(final Order order, final MessageParser parser, final FixMsgBuilder fb)
	{
		super.makeNewOrderSingle(order, parser, fb);
	}


	@Override
	protected void makeReplaceRequest(final Order order, final MessageParser parser, final FixMsgBuilder fb)
	{
		super.makeReplaceRequest(order, parser, fb);
		// MiFID tags are added to replace requests only when MTF is enabled.
		if (isMtfEnabled())
		{
			this.enrichFixWithTags(order, fb, this.mifidMap);
		}
	}


	public void setSendOnBehalfCompID(final boolean b)
	{
		this.sendOnBehalfCompId = b;
	}


	/* (non-Javadoc) 
	 * @see com.mibevo.core.applications.gateways.fix.FixGateway#addCommands(com.mibevo.core.ops.CommandTree) 
	 */
	@Override
	public void addCommands(CommandTree cmds)
	{
		super.addCommands(cmds);
		cmds.addCommand(new Command("setSendOnBehalfCompId")
		{
			public String execute(final String[] args)
			{
				try
				{
					// Any value other than "true" (case-insensitive) turns the flag off. A missing
					// argument throws and returns the usage text.
					if (Boolean.parseBoolean(args[0]))
						TRFixGateway.this.setSendOnBehalfCompID(true);
					else
						TRFixGateway.this.setSendOnBehalfCompID(false);
				}
				catch (Exception ex)
				{
					return "ERROR: usage setSendOnBehalfCompId <true|false>";
				}
				return getName() + " has sendOnBehalfCompId set to " + sendOnBehalfCompId;
			}
		});
	}
}
